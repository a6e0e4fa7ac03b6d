/*
 * Rewrites an Apache httpd configuration file to add or strip a JRun connector block.
 * readApacheFile must run first: it loads the kept lines into the shared filedata vector and drops
 * existing JRun lines. In ColdFusion mode it also comments out CF5 module lines, takes index.cfm
 * out of DirectoryIndex, drops CFIDE/cfdocs aliases and remembers the first Alias line. insert
 * then splices a fresh JRun block and CF directives into that vector, while remove leaves it as
 * read; both finish by overwriting the file through writeApacheFile.
 */
package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;

class ApacheConfEditor {
   private File httpdFile;
   /**
    * Lines kept from the file, in order; filled by readApacheFile, edited by insert and written
    * back by writeApacheFile.
    */
   private Vector filedata;
   /**
    * Holds the very String stored in filedata for the rewritten DirectoryIndex line, so insert can
    * find it with indexOf; stays null when there is no such line or CF mode is off.
    */
   private String dirIndexDirective = null;
   private String dirIndexList;
   /**
    * Recorded before the CFIDE/cfdocs skip, so if the first alias is one of those it is absent
    * from filedata, indexOf returns -1 and insert falls back to moduleIndex.
    */
   private String firstAliasDirective = null;
   /**
    * Directory holding the connector module named on a LoadModule jrun_module line; null if none
    * was read.
    */
   private File jrunDir; 
   private boolean bIsCF;
   /**
    * Set when a CF5 module line was commented out; used only for a log message on write.
    */
   private boolean bRemoveCF5;

   /**
    * filedata starts empty, so readApacheFile must run before insert or remove, or the rewrite
    * would drop the file's own lines.
    */
   public ApacheConfEditor(File httpdFile, boolean isCF) throws ConnectorInstallerException {
      if (httpdFile==null || !httpdFile.exists()) 
         throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.FileNotFound", httpdFile));
      this.httpdFile = httpdFile;
      filedata = new Vector(50, 25);
      bIsCF = isCF;
   }

   /**
    * Writes back the lines readApacheFile kept, which already exclude JRun settings, and returns
    * the module directory found while reading.
    */
   public File remove() throws IOException, ConnectorInstallerException {
      writeApacheFile();
      CIUtil.logDebug(RB.getString(this, "CI.RemoveConfig", "Apache", httpdFile));
      return jrunDir;
   }
  
   public void insert(OrderedProperties properties) throws IOException, ConnectorInstallerException {
      Vector jrunData;
      String shlib;
      String serverstore;
      String map;
      int moduleIndex;
      jrunData = new Vector(20);
      jrunData.addElement("# JRun Settings");

      shlib = properties.getProperty("shlib");
      serverstore = properties.getProperty("serverstore");
      // With Windows separators, paths are quoted so a path containing spaces stays one Apache
      // argument.
      if(File.separatorChar=='\\') {
         shlib = FileUtils.normalizeSeparator('"'+shlib+'"');
         serverstore = FileUtils.normalizeSeparator('"'+serverstore+'"');
      }
      // Defaults to empty, so the AddHandler line is left out when no map is given.
      map = properties.getProperty("map", "");
      jrunData.addElement("LoadModule jrun_module "+shlib);
      jrunData.addElement("<IfModule "+properties.getProperty("module")+">");
      jrunData.addElement("    JRunConfig Verbose "+properties.getProperty("verbose"));
      jrunData.addElement("    JRunConfig Apialloc "+properties.getProperty("apialloc"));
      jrunData.addElement("    JRunConfig Ssl "+properties.getProperty("ssl"));
      jrunData.addElement("    JRunConfig Ignoresuffixmap "+properties.getProperty("ignoresuffixmap"));
      jrunData.addElement("    JRunConfig Serverstore "+serverstore);
      jrunData.addElement("    JRunConfig Bootstrap "+properties.getProperty("bootstrap"));
      // These directives are written commented out, present for hand editing but inactive.
      jrunData.addElement("    #JRunConfig Errorurl "+properties.getProperty("errorurl"));
      jrunData.addElement("    #JRunConfig ProxyRetryInterval "+properties.getProperty("proxyretryinterval"));
      jrunData.addElement("    #JRunConfig ConnectTimeout "+properties.getProperty("connecttimeout"));
      jrunData.addElement("    #JRunConfig RecvTimeout "+properties.getProperty("recvtimeout"));
      jrunData.addElement("    #JRunConfig SendTimeout "+properties.getProperty("sendtimeout"));
      if(map.length()>0)
        jrunData.addElement("    AddHandler jrun-handler "+map);
      jrunData.addElement("</IfModule>");

      // insert after last </IfModule>, if exists,
      // and not before a following "# End of" line
      moduleIndex = filedata.lastIndexOf("</IfModule>");
      if (moduleIndex>=0) {
         if (++moduleIndex<filedata.size() && ((String)filedata.get(moduleIndex)).startsWith("# End of"))
            moduleIndex++;
         filedata.addAll(moduleIndex, jrunData);
      } else {
         moduleIndex = filedata.size();
         filedata.addAll(jrunData);
      }

      // update directoryindex
      if (bIsCF) {
        try {
           if (dirIndexDirective != null) {
           // readApacheFile stripped index.cfm from the list, so "index.html index.cfm" comes back
           // as "DirectoryIndex index.html index.cfm" and an empty list gives "DirectoryIndex
           // index.cfm".
           StringBuffer buf = new StringBuffer("DirectoryIndex ");
           if (dirIndexList!=null && dirIndexList.length()>0) {
              buf.append(dirIndexList);
              buf.append(' ');
           }
           buf.append("index.cfm");
           // If the line cannot be found, indexOf gives -1, setElementAt throws and the catch
           // below leaves the file without the change.
           filedata.setElementAt(buf.toString(), filedata.indexOf(dirIndexDirective));
           }
        } catch (Exception eee) {/* never mind */}
  
        try {
           String cfwebroot = properties.getProperty("cfwebroot");
           if (cfwebroot!=null) {
              // add the aliases
              StringBuffer cfide = new StringBuffer("Alias /"+CIConstants.CFIDE_DIR+"/ \"");
              cfide.append(cfwebroot);
              cfide.append("/"+CIConstants.CFIDE_DIR+"/\"");
              StringBuffer cfdocs = new StringBuffer("Alias /"+CIConstants.CFDOCS_DIR+"/ \"");
              cfdocs.append(cfwebroot);
              cfdocs.append("/"+CIConstants.CFDOCS_DIR+"/\"");
              int aliasIndex = filedata.indexOf(firstAliasDirective);
              // moduleIndex is where the JRun block starts, so the aliases then land just ahead of
              // it.
              if (aliasIndex<0) aliasIndex = moduleIndex;
              filedata.insertElementAt(cfide.toString(), aliasIndex);
              filedata.insertElementAt(cfdocs.toString(), aliasIndex+1);
           }
        } catch (Exception e) {/* never mind */}
      }

      writeApacheFile();
      CIUtil.logDebug(RB.getString(this, "CI.AddConfig", "Apache", httpdFile));
   }

   /**
    * Returns true when any JRun connector line was found and dropped.
    */
   boolean readApacheFile() throws ConnectorInstallerException {
      boolean jrunConfigured = false;
      CIUtil.logDebug(RB.getString(this, "CI.ParseConfig", "Apache", httpdFile));
      BufferedReader r = null;
      try {
         r = new BufferedReader(new FileReader(httpdFile));
         String line = null;
         while ((line = r.readLine())!=null) {
            // Any line containing "# JRun" is dropped, including the header insert writes.
            if (line.indexOf("# JRun")>=0) {
               // exclude old JRun settings
            } else if (line.indexOf("LoadModule jrun_module")>=0) {
               // exclude existing jrun configuration
               jrunConfigured = true;

               // extract jrun root dir
               String tag = "LoadModule jrun_module";
               // The rest of the line after the tag is trimmed and unquoted; the module file's
               // parent directory becomes jrunDir.
               String dir = CIUtil.unquotePath(line.substring(tag.length(), line.length()).trim());
               jrunDir = new File(dir);
               jrunDir = jrunDir.getParentFile();
               CIUtil.logDebug(RB.getString(this, "CI.ConfigForJRun", jrunDir));
            } else if (line.startsWith("<IfModule mod_jrun") && line.endsWith(".c>")) {
               // exclude existing jrun configuration
               jrunConfigured = true;
               // Skips through the closing tag, which is dropped too; with no closing tag every
               // remaining line is dropped.
               while (line!=null && !line.startsWith("</IfModule>"))
                  line = r.readLine();
            } else if (line.indexOf("JRunConfig")>=0 ||
                       line.indexOf("AddHandler jrun-handler")>=0) {
               // exclude existing jrun configuration
               jrunConfigured = true;
            } else if (bIsCF && !line.trim().startsWith("#") && (line.indexOf("LoadModule coldfusion_module")>=0 || 
                                                                 line.indexOf("AddModule mod_coldfusion.c")>=0)) {
               // comment out CF5 config
               filedata.addElement("#"+line);
               // Prefixing "#" makes the line a comment, so a later read neither matches nor
               // re-comments it.
               bRemoveCF5 = true;

            } else if (bIsCF && line.trim().toLowerCase().startsWith("directoryindex")) {

               // remove index.cfm from DirectoryIndex; insert() appends it again
               int i = line.toLowerCase().indexOf("directoryindex");
               // Example: "DirectoryIndex index.cfm index.html" gives list "index.cfm index.html";
               // deleting index.cfm at 0 leaves " index.html", the space at 0 is removed, leaving
               // "index.html". When index.cfm ends the list, charAt throws and the exception is
               // ignored.
               String list = line.substring(i+"directoryindex".length()).trim();
               if ((i=list.indexOf(CIConstants.CF_DEFAULT_DOCUMENT))>=0) {
                  StringBuffer buf = new StringBuffer(list);
                  buf.delete(i, i+CIConstants.CF_DEFAULT_DOCUMENT.length());
                  try { if (Character.isWhitespace(buf.charAt(i))) buf.deleteCharAt(i); }
                  catch (Exception el) {/* considered ok */}
                  list = buf.toString().trim();
                  filedata.addElement("DirectoryIndex "+list);
               } else {
                  filedata.addElement(line);
               }
               // The stored object is kept so insert can locate it by indexOf.
               dirIndexDirective = (String)filedata.lastElement();
               dirIndexList = list;

            } else if (bIsCF && line.trim().toLowerCase().startsWith("alias")) {
               if (firstAliasDirective==null) 
                  firstAliasDirective = line;
               if (line.indexOf("/"+CIConstants.CFIDE_DIR+"/")>0 || line.indexOf("/"+CIConstants.CFDOCS_DIR+"/")>0) {
                  // skip /CFIDE/ and /cfdocs/ aliases
                  continue;
               }
               filedata.addElement(line);
            } else {
               filedata.addElement(line);
            }
         }
      } catch (IOException io) {
         throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.LoadFileErr", httpdFile));
      } finally {
         try {
            if (r != null) r.close();
         } catch (IOException ioe) {
         }
      }
      return jrunConfigured;
   }

   /**
    * println ends each line with the platform line separator; the file is overwritten, not
    * appended.
    */
   private void writeApacheFile() throws ConnectorInstallerException {
      PrintWriter w = null;
      try {
         w = new PrintWriter(new BufferedWriter(new FileWriter(httpdFile)));
         for (int i=0; i<filedata.size(); i++) {
            w.println(filedata.elementAt(i));
         }
         // PrintWriter swallows I/O errors, so checkError is the only way a failed write surfaces
         // here.
         if (w.checkError()) throw new IOException(); // flushes; the writer keeps its errors
         CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile", httpdFile));
         if (bRemoveCF5) CIUtil.logDebug(RB.getString(this, "CI.RemoveConfigForCF5", "Apache", httpdFile));
      } catch (IOException io) {
         throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.CommitFileErr", httpdFile));
      } finally {
         try {
            // When opening the file failed, w is null and the resulting exception is swallowed so
            // the CommitFileErr exception still propagates.
            w.close();
         } catch (Exception ex) {
         }
      }
   }
}
