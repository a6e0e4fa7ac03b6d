/*
 * Unpacks zip or jar archives into a directory and resolves the Class-Path attribute of jar
 * manifests into dependent files and URLs. The File overload of expandJar opens the archive and
 * hands the stream to the stream overload, which creates directories as needed and refuses entries
 * whose canonical path leaves the target. The URL overload of getClasspathAttributes accepts only
 * file URLs and delegates to the File overload, which reads the manifest from a jar file or from
 * META-INF of an expanded directory. getClasspathURLs turns the resulting files into URLs, and
 * isJar probes a stream for archive content.
 */
package solberel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import solberel.logger.Logger;

public class JarUtils {

  /**
   * Tried in this order when the File form is given a directory; the first name that exists as a
   * regular file is used.
   */
  private static String[] manifests = {
      "Manifest.mf", "manifest.mf", "MANIFEST.MF"
  };

  private JarUtils() {}
  
  public static void expandJar(InputStream in, File dir) throws IOException {
    if (!dir.exists()) {
	if (!dir.mkdirs()) {
	throw new IOException(RB.getString(JarUtils.class,
		"JarUtils.DirCreateFailed", dir.getAbsolutePath()));
	}
    } 
    else if (!dir.isDirectory()) {
	throw new IllegalArgumentException(RB.getString(JarUtils.class,
		"JarUtils.ExpectedDirectory", dir.getAbsolutePath()));
    }
    // The canonical target is the reference for the containment check below; with dir /tmp/x, an
    // entry "../evil" canonicalizes to /tmp/evil and stops expansion with an IOException, leaving
    // earlier entries already written.
    String expandPath = dir.getCanonicalPath();
    byte[] buf = new byte[1024];
    int numRead;
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry entry = zin.getNextEntry(); 
      entry != null;
      entry = zin.getNextEntry()) {
      String name = entry.getName();
      // Zip names always use '/', so they are converted to the platform separator so that
      // lastIndexOf(File.separatorChar) below finds the parent directory.
      String outPath = expandPath + File.separator + name.replace('/', File.separatorChar);
      // refuse entries that would be written outside the target directory
      String canonicalOut = new File(outPath).getCanonicalPath();
      // Appending the separator keeps a sibling such as /tmp/xy from passing as a prefix match of
      // /tmp/x.
      if (!canonicalOut.equals(expandPath)
          && !canonicalOut.startsWith(expandPath + File.separator)) {
        throw new IOException("Entry is outside of the target directory: " + name);
      }
      if (entry.isDirectory()) {
        File outDir = new File(outPath);
	// An existing directory is accepted; the entry fails if a regular file occupies the path or
	// mkdirs returns false.
	if (outDir.isFile() || (!outDir.exists() && !outDir.mkdirs())) {
	  throw new IOException(RB.getString(JarUtils.class,
		"JarUtils.DirCreateFailed", outDir.getAbsolutePath()));
        }
      }
      else {
	// Parent directories are created here because an archive need not list a directory entry
	// before the files inside it.
	int index = outPath.lastIndexOf(File.separatorChar);
	if (index != -1) {
	  File outDir = new File(outPath.substring(0, index));
          if (!outDir.exists() && !outDir.mkdirs()) {
    	    throw new IOException(RB.getString(JarUtils.class,
    		"JarUtils.DirCreateFailed", outDir.getAbsolutePath()));
	  }
        }
        File outFile = new File(outPath);
  	    FileOutputStream fout = new FileOutputStream(outFile);
        try {
          // read returns -1 at the end of the current entry, not of the whole archive, so this
          // loop copies exactly one entry.
          numRead = zin.read(buf);
          while (numRead != -1) {
            fout.write(buf, 0, numRead);
            numRead = zin.read(buf);
          }
        } finally {
  	      fout.close();
        }
      }
      zin.closeEntry();
    }
  }
  
  /**
   * A missing jar raises IllegalArgumentException rather than IOException; the stream is closed in
   * finally, whereas the stream overload never closes its input.
   */
  public static void expandJar(File jar, File dir) throws IOException {
    if (!jar.exists()) {
	throw new IllegalArgumentException(RB.getString(JarUtils.class,
		"JarUtils.NoSuchJar", jar.getAbsolutePath()));
    }
    FileInputStream in = new FileInputStream(jar);
    try {
      expandJar(in, dir);
    } finally {
      in.close();
    }
  }

  /**
   * Any protocol other than file returns null, which getClasspathURLs turns into an empty array.
   */
  public static List getClasspathAttributes(URL url, ArrayList classpath,
					    Logger logger,
					    boolean warnIfMissing) {
    // XXX http URLs for classpath?
    if ("file".equals(url.getProtocol())) {
	File f =new File(GeneralizedURLDecoder.decode(url.getFile(), "UTF-8"));
	return getClasspathAttributes(f, classpath, logger, warnIfMissing);
    }
    return null;
  }    

  /**
   * Read the Class-Path entries of a jar manifest
   */
  public static List getClasspathAttributes(File f, List classpath,
					    Logger logger,
					    boolean warnIfMissing) {

    Manifest manifest = null;
    String base = null;

    // For a file, base is its parent directory; an IOException, such as for a file that is not a
    // zip, leaves manifest null so classpath is returned unchanged.
    if (f.isFile()) {
      // could be a zip or a jar
      base = f.getParent(); // set the base for the while
      FileInputStream fis = null;
      try {        
          base = f.getParent(); // set the base for the while
	      fis = new FileInputStream(f);
          JarFile jar = new JarFile(f);
	      manifest = jar.getManifest();
	      jar.close();
	      fis.close();
      }
      catch (IOException ioe) {
	  if (fis != null) {
	    try {
	      fis.close();
	    } catch (IOException ioe2) {}
	  }
      }
      
    } // end if file
    else {
      File mFile = null;
      File metaDir = new File(f, "META-INF");
      if (metaDir.isDirectory()) {
	for (int i=0; i < manifests.length && mFile == null; i++) {
	  mFile = new File(metaDir, manifests[i]);
	  if (!mFile.isFile()) {
	    mFile = null;
	  }

	}
      }
      // extracted jar directory or unextracted warfile
      if (mFile != null) {
	// For an expanded directory, tokens resolve against the directory itself rather than its
	// parent.
	base = f.toString(); // set the base for the while
	FileInputStream fis = null;
	try {
	  fis = new FileInputStream(mFile);
	  manifest = new Manifest(fis);
	  fis.close();
	} 
	catch (IOException ioe) {
	  if (logger.isDebugEnabled()) {
	    logger.logError(ioe);
	  }
	  if (fis != null) {
	    try {
	      fis.close();
	    } catch (IOException ioe2) {}
	  }
	}
      }
    }
       
    // Class-Path tokens are split on spaces and each is resolved against base; realBaseDir is a
    // second directory, derived from base through URLUtil.getUnexpandedFile, tried only when a
    // token is missing under base.
    if (manifest != null) {
      Attributes attributes = manifest.getMainAttributes();
      if (attributes != null) {
    	  String s = attributes.getValue(Attributes.Name.CLASS_PATH);
    	  if (s != null) {
            // Check relative to what the jar file itself has its base as root
    	    //  If the actual jar file exists, check for extensions
    	    // relative to where the real jar file resides
    	    File realBaseDir = null;

            try {
              if (base != null) {
                File baseCanon = new File(base).getCanonicalFile();
                if (baseCanon != null) {
                  File realJar = URLUtil.getUnexpandedFile(baseCanon);
                  if (realJar != null) {
                    realBaseDir = realJar.getParentFile();
                  }
                }
                
              } 

    	    }
    	    catch (IOException ioe) {
    	      if (logger.isDebugEnabled() ) {
      	        logger.logError(ioe);
    	      }
    	    }

            StringTokenizer st = new StringTokenizer(s, " ");
            while (st.hasMoreTokens()) {
              try {
                boolean found = false;
                String t = st.nextToken();
                // With base /app/lib and token ../ext/a.jar this gives the canonical
                // /app/ext/a.jar, added only if it exists.
                File file = new File(base + File.separatorChar + t);
                file = file.getCanonicalFile();
                if (file.exists()) {
                  // The list is created lazily, so a null classpath argument stays null when no
                  // token resolves to an existing file.
                  if (classpath == null) {
                    classpath = new ArrayList();
                  }
                  // add the jar to the list
                  classpath.add(file);
                  found = true;
                }
                else if (realBaseDir != null){
                  File realFile = new File(realBaseDir, t);
                  if (realFile.exists()) {
                    if (classpath == null) {
                      classpath = new ArrayList();
                    }
                    classpath.add(realFile);
                    found = true;
                  }
                }
                if (!found && warnIfMissing) {

                  // The warning names the file resolved under base, even when the realBaseDir
                  // fallback was also tried.
                  logger.logWarning(RB.getString(JarUtils.class,
                      "JarUtils.ClassPathNotFound", file, f));
                }

              } catch (Exception e) {
                // just ignore all exeption and move along
                if (logger.isDebugEnabled()) {
                  // A failure on one token is logged only at debug level; the remaining tokens are
                  // still processed.
                  logger.logError(e);
                }
              }
            } // end string tokenizer
          } // end class path attribute
      } // end attributes
    } // end manifest
    return classpath;
    
  }
  
  public static URL[] getClasspathURLs(URL url, 
				 Logger logger) {
    URL[] classpathURLs = null;
    // Passing null means the returned list holds only entries found here, or is null when nothing
    // resolved.
    List urls = getClasspathAttributes(
	                          url, 
	                          null, 
	                          logger, 
	                          true);
    if (urls != null) {
        classpathURLs = new URL[urls.size()];
	Iterator iterator = urls.iterator();
	int i = 0;
        while (iterator.hasNext()) {

          try {
            File file = (File)iterator.next(); 
            // On MalformedURLException the slot stays null while i still advances, so the array
            // length always equals the list size.
            classpathURLs[i] = file.toURL();
          }
          catch (MalformedURLException e) {
            // skip this one .. we pretend we never saw it
            if (logger.isDebugEnabled()) {

              logger.logError(e);
            }
          }
          i++;
	}
    } else {
      classpathURLs = new URL[0];
    }
    return classpathURLs;
  }

  public static boolean isJar(InputStream is) {
    try {
      // the stream is an archive when it holds a manifest or an entry
      JarInputStream jar = new JarInputStream(is);
      // Constructing JarInputStream and reading from it consume bytes of the caller's stream,
      // which is neither reset nor closed here; true means a manifest or at least one entry was
      // found.
      return jar.getManifest() != null || jar.getNextEntry() != null;
    } catch (IOException ioe) {
      return false;
    }
  }

}
