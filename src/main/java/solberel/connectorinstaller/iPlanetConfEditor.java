/*
 * Rewrites a web server configuration file to add or strip JRun connector directives. readFile
 * loads the file into a line vector, drops any JRun directives it finds, and records the exact
 * text of anchor lines: the last Init, the default object tag, the last PathCheck and ObjectType,
 * find-index and servlet mapping. insert finds those anchors again with indexOf and splices new
 * directives after them, while remove writes the stripped lines back unchanged. Both depend on
 * readFile having run first, since they work only from m_data and the anchor fields it fills.
 */
package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * Sun ONE Web Server config file class 
 * stores information and functions specific to iPlanet web server
 */

class iPlanetConfEditor
{
    /**
     * Target file, read by readFile and overwritten in place by writeFile.
     */
    private File m_confFile;
    /**
     * Lines of the file as kept by readFile, in order; insert edits this vector and writeFile
     * prints it. Initial capacity is 50, growing by 25.
     */
    private Vector m_data;
    /**
     * Turns on ColdFusion handling: older DoCFRequest and cold-fusion lines are commented out, and
     * index.cfm is moved within find-index lists.
     */
    private boolean bIsCF;
    /**
     * Set when readFile comments out an older ColdFusion directive; writeFile only uses it to log
     * an extra message.
     */
    private boolean bRemoveCF;

    /**
     * The anchor fields below hold the exact text of lines as stored in m_data, so insert can
     * locate them with indexOf. An empty string or null means no such line was seen. If an
     * identical line appears earlier in the file, indexOf finds that earlier copy instead.
     */
    private String lastInitLine = "";
    private String defaultObjectLine = "";
    private String lastPathCheckLine = "";
    /**
     * Rewritten find-index PathCheck line with index.cfm removed. It stays null when the default
     * object has none, and insert then adds a new line instead of replacing one.
     */
    private String findIndexPathCheckLine;
    private String indexNames;
    private String lastObjectTypeLine = "";
    private String servletMappingLine = "";
    /**
     * Parent directory of the shlib in an existing JRun load-modules line; it stays null when no
     * such line was read.
     */
    private File jrunDir;
    /**
     * Prefix insert puts on a servlet mapping it disables; readFile strips it again, so a file
     * read back after removal gets the original mapping.
     */
    private final String JRUN_COMMENT = "#JRun ";

    public iPlanetConfEditor(File confFile, boolean isCF)
        throws ConnectorInstallerException
    {
        // Checks only that the file exists; nothing is read until readFile is called.
        if (confFile == null || !confFile.exists()) {
            throw new ConnectorInstallerException(RB.getString(this,
                "ConnectorInstaller.FileNotFound", confFile));
        }

        m_confFile = confFile;
        m_data = new Vector(50, 25);
        bIsCF = isCF;
    }

    public File remove()
        throws IOException, ConnectorInstallerException
    {
        // Writing m_data is all that removal takes, because readFile already left every JRun
        // directive out of it.
        writeFile();
        CIUtil.logDebug(RB.getString(this, "CI.RemoveConfig",
            "Sun ONE Web Server (iPlanet)", m_confFile));
        // Tells the caller where the connector module lived; null if the file had no JRun
        // load-modules line.
        return jrunDir;
    }

    public void insert(OrderedProperties properties)
        throws IOException, ConnectorInstallerException
    {
        // Set by each block below that edits m_data; the file is rewritten only if at least one
        // block did.
        boolean dataChanged = false;
        if (defaultObjectLine.length() > 0)
        {
            // Re-finds the default object tag, because earlier edits may have moved its index.
            int defaultObjectLineNum = m_data.indexOf(defaultObjectLine);
            if (defaultObjectLineNum >= 0)
            {
                String line;

                // Insert PathChecks after <OBJECT name="defaults"> #n (index)
                // PathCheck fn="jrunfilter"
                int lineNum;
                // jrunfilter goes right after the last PathCheck kept from the default object, or
                // straight after the object tag when there was none; it then becomes the PathCheck
                // anchor for later steps.
                line = "PathCheck fn=\"jrunfilter\"";
                if (lastPathCheckLine.length() > 0)
                    lineNum = m_data.indexOf(lastPathCheckLine) + 1;
                else
                    lineNum = defaultObjectLineNum + 1;
                m_data.insertElementAt(line, lineNum);
                lastPathCheckLine = line;

                //NameTrans CFIDE handling
                String cfwebroot = properties.getProperty("cfwebroot");
                // No CFIDE or cfdocs mappings are added unless the cfwebroot property is given.
                if (cfwebroot != null)
                {
                    // Insert Name Translations after <OBJECT name="defaults"> #n (index + 2)
                    // NameTrans fn="pfx2dir" from="/CFIDE" dir="[cfwebroot]/CFIDE" name="es-internal"
                    StringBuffer cfideBuf = new StringBuffer("NameTrans fn=\"pfx2dir\" from=\"/");
                    cfideBuf.append("CFIDE").append("\" ");
                    cfideBuf.append(new StringBuffer()
                        .append("dir=\"")
                        .append(cfwebroot)
                        .append("/")
                        .append("CFIDE")
                        .append("\" ").toString());
                    cfideBuf.append("name=\"es-internal\"");
                    // Positions are fixed offsets from the object tag. For example, with the tag
                    // at index 10 and no earlier PathCheck, jrunfilter sits at 11, CFIDE at 12 and
                    // cfdocs at 13.
                    m_data.insertElementAt(cfideBuf.toString(), defaultObjectLineNum + 2);

                    // NameTrans fn="pfx2dir" from="/cfdocs" dir="[cfwebroot]/cfdocs" name="es-internal"
                    StringBuffer cfdocsBuf = new StringBuffer("NameTrans fn=\"pfx2dir\" from=\"/");
                    cfdocsBuf.append("cfdocs").append("\" ");
                    cfdocsBuf.append(new StringBuffer()
                        .append("dir=\"")
                        .append(cfwebroot)
                        .append("/")
                        .append("cfdocs")
                        .append("\" ").toString());
                    cfdocsBuf.append("name=\"es-internal\"");
                    m_data.insertElementAt(cfdocsBuf.toString(), defaultObjectLineNum + 3);
                }

                // For ColdFusion, index.cfm is added to the index-names list that readFile saved
                // after removing it.
                if (bIsCF)
                {
                    // PathCheck fn=find-index index-names="index.html"
                    QuotedList l = new QuotedList(indexNames);
                    line = new StringBuffer().append("PathCheck fn=find-index index-names=")
                        .append(l.appendElement("index.cfm")).toString();
                    // An existing find-index line is replaced where it stands, and the PathCheck
                    // anchor follows it if it was that anchor. Otherwise a new line is placed
                    // after the anchor and becomes the anchor.
                    if (findIndexPathCheckLine != null)
                    {
                        // replace existing find-index line
                        m_data.setElementAt(line, m_data.indexOf(findIndexPathCheckLine));
                        if (lastPathCheckLine.equals(findIndexPathCheckLine))
                            lastPathCheckLine = line;
                    }
                    else
                    {
                        m_data.insertElementAt(line, m_data.indexOf(lastPathCheckLine) + 1);
                        lastPathCheckLine = line;
                    }
                }

                // insert mimetype mapping(s) and service directives
                try
                {
                    boolean typeByExt = false;
                    // Reads map0, map1 and so on, stopping at the first missing index, so a gap
                    // ends the list. Each mapping goes at anchor+1+i to keep them in order; with
                    // the anchor at 20, map0 lands at 21 and map1 at 22.
                    for (int i = 0; ; i++)
                    {
                        if (properties.getProperty("map" + i) == null)
                            break;

                        // Insert Mime Type Mappings
                        // ObjectType fn=type-by-exp exp=*[ext] type="jrun-internal/ext"
                        m_data.insertElementAt(new StringBuffer()
                            .append("ObjectType fn=type-by-exp exp=*")
                            .append(properties.getProperty("map" + i))
                            .append(" type=\"jrun-internal/ext\"").toString(),
                            m_data.indexOf(lastPathCheckLine) + 1 + i);

                        // Records that at least one mapping was added, which is the condition for
                        // the Service directive below.
                        typeByExt = true;
                    }

                    // add this line only if we added ObjectType lines above
                    if (typeByExt)
                    {
                        // Insert Service Directive
                        // Service method=(GET|HEAD|POST) type="jrun-internal/*" fn="jrunservice"
                        m_data.insertElementAt("Service method=(GET|HEAD|POST) type=\"jrun-internal/*\" fn=\"jrunservice\"",
                            m_data.indexOf(lastObjectTypeLine.length() > 0 ? lastObjectTypeLine : lastPathCheckLine) + 1);
                    }
                }
                catch (Exception e)
                {
                    // Any failure while adding mappings is only logged; the Init and servlet steps
                    // below still run, and dataChanged is still set.
                    CIUtil.logDebug("NES insert: could not add directives to handle JRun extension mappings");
                }
                dataChanged = true;
            }
        }

        // Insert after last init line
        if (lastInitLine.length() > 0)
        {
            // Skipped when the file had no Init line outside a JRun load-modules or jruninit line.
            int lastInitLineNum = m_data.indexOf(lastInitLine);
            if (lastInitLineNum >= 0)
            {
                String shlib = properties.getProperty("shlib");
                String serverstore = properties.getProperty("serverstore");
                // Only on platforms whose file separator is a backslash are the shlib and
                // serverstore paths normalized.
                if (File.separatorChar == '\\')
                {
                  shlib = FileUtils.normalizeSeparator(shlib);
                  serverstore = FileUtils.normalizeSeparator(serverstore);
                }

                // Init fn="load-modules" shlib="usr/local/jrun/nsapi/bin/nsjrun4.so" funcs="jruninit,jrunfilter,jrunservice"
                ObjLineProperties loadModules = new ObjLineProperties();
                loadModules.put("shlib", shlib);
                loadModules.put("funcs", properties.getProperty("funcs", "jruninit,jrunfilter,jrunservice"));
                // load-modules goes at anchor+1 and the jruninit Init at anchor+2. This keeps the
                // module that lists jruninit in its funcs ahead of the line that calls it.
                m_data.insertElementAt(new StringBuffer()
                    .append("Init fn=\"load-modules\" ")
                    .append(loadModules.toString()).toString(),
                    lastInitLineNum + 1);

                // Init fn="jruninit" serverstore="[$server]/config/bootstrap.properties" bootstrap="localhost,51100" verbose="on" ssl="off" apialloc="true" ...
                ObjLineProperties jrunInit = new ObjLineProperties();
                // Each fn, funcs and other value comes from the supplied properties; only fn and
                // funcs have defaults here.
                jrunInit.put("fn", properties.getProperty("fn", "jruninit"));
                jrunInit.put("serverstore", serverstore);
                jrunInit.put("bootstrap", properties.getProperty("bootstrap"));
                jrunInit.put("verbose", properties.getProperty("verbose"));
                jrunInit.put("apialloc", properties.getProperty("apialloc"));
                jrunInit.put("ssl", properties.getProperty("ssl"));
                jrunInit.put("ignoresuffixmap", properties.getProperty("ignoresuffixmap"));
                jrunInit.put("#errorurl", properties.getProperty("errorurl"));
                jrunInit.put("connecttimeout", properties.getProperty("connecttimeout"));
                jrunInit.put("recvtimeout", properties.getProperty("recvtimeout"));
                jrunInit.put("sendtimeout", properties.getProperty("sendtimeout"));
                m_data.insertElementAt(new StringBuffer()
                    .append("Init ").append(jrunInit.toString()).toString(),
                    lastInitLineNum + 2);
                dataChanged = true;
            }
        }

        // comment out old servlet mapping line
        if (servletMappingLine.length() > 0)
        {
            // The servlet pfx2dir mapping readFile remembered is kept in the file but prefixed
            // with JRUN_COMMENT, which disables it.
            int i = m_data.indexOf(servletMappingLine);
            if (i >= 0)
            {
                String comment = (String) m_data.elementAt(i);
                m_data.setElementAt(new StringBuffer()
                    .append(JRUN_COMMENT)
                    .append(comment).toString(), i);
                dataChanged = true;
            }
        }

        // With no anchors found, the file is left untouched and nothing is logged.
        if (dataChanged)
        {
            writeFile();
            CIUtil.logDebug(RB.getString(this, "CI.AddConfig",
                "Sun ONE Web Server (iPlanet)", m_confFile));
        }
    }

    /**
     * See if JRun is installed...
     */
    public boolean readFile()
        throws IOException
    {
        // Becomes true when any JRun directive, JRun object or cold-fusion type line is found; the
        // caller gets it back.
        boolean isConfigured = false;
        CIUtil.logDebug(RB.getString(this, "CI.ParseConfig",
            "Sun ONE Web Server (iPlanet)", m_confFile));

        BufferedReader reader = new BufferedReader(new FileReader(m_confFile));
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // Only lines starting with Init in the first column match here; indented ones fall
                // through to the later tests.
                if (line.startsWith("Init"))
                {
                    // Init fn="load-modules" shlib="usr/local/jrun/nsapi/bin/nsjrun4.so" funcs="jruninit,jrunfilter,jrunservice"
                    ObjLineProperties props = new ObjLineProperties();
                    // The four characters of Init are cut off before the key/value pairs are
                    // parsed.
                    props.fromString(line.substring(4, line.length()));
                    if (props.getProperty("fn", "").equals("load-modules"))
                    {
                        String funcs = props.getProperty("funcs");
                        if (funcs != null)
                        {
                            // Any load-modules line whose funcs mention jruninit counts as JRun.
                            // It is dropped, and its shlib's parent directory is kept for remove.
                            if (funcs.indexOf("jruninit") >= 0)
                            {
                                // found jrun functions; drop the existing line
                                isConfigured = true;
                                jrunDir = new File(props.getProperty("shlib")).getParentFile();
                                // continue skips the addElement at the end of the loop, which
                                // removes the line; it also keeps the line from becoming
                                // lastInitLine.
                                continue;
                            }
                            else if (bIsCF && !line.trim().startsWith("#") && funcs.indexOf("DoCFRequest") >= 0)
                            {
                                // found CF5 DoCFRequest function and did not comment it out
                                line = new StringBuffer().append("#").append(line).toString();
                                // The commented-out DoCFRequest line is still kept and can become
                                // lastInitLine.
                                bRemoveCF = true;
                            }
                        }
                    }
                    else if (props.getProperty("fn", "").equals("jruninit"))
                    {
                        // A jruninit Init line is dropped and not used as an anchor.
                        isConfigured = true;
                        continue;
                    }
                    // Each kept Init line replaces the anchor, so insert ends up adding after the
                    // last one in the file.
                    lastInitLine = line;
                }
                else if (line.trim().startsWith("<"))
                {
                    // Object tags are parsed to learn their name. For <Object name="default">, the
                    // text after < is Object name="default">. Dropping the first six characters
                    // and the trailing > leaves name="default"; splitting on = gives "default",
                    // and unquoting gives default.
                    String opentag = line.trim();
                    opentag = opentag.substring(1, opentag.length()).trim();
                    if (opentag.toLowerCase().startsWith("object"))
                    {
                        //name it
                        StringTokenizer st = new StringTokenizer(
                            opentag.substring(6, opentag.length() - 1), "=");
                        st.nextToken();
                        String name = st.nextToken().trim();

                        // if name is quoted, most likely we have "default"
                        if (name.startsWith("\"") && name.endsWith("\""))
                            name = name.substring(1, name.length() - 1);

                        // The jrun object's opening tag is not stored; its body and closing tag
                        // are skipped below, so the whole object is removed.
                        if (!name.equals("jrun"))
                            m_data.addElement(line);

                        // Reads the object body here, so its lines are classified by object name
                        // and are not seen by the top-level tests.
                        while ((line = reader.readLine()) != null)
                        {
                            // The closing line ends this loop and is handled after it, not inside
                            // it.
                            if (line.toLowerCase().indexOf("</object>") >= 0)
                                break;

                            // Body lines of every object are stored trimmed, which drops their
                            // indentation.
                            line = line.trim();

                            if (name.equals("default"))
                            {
                                // On the first body line, the last stored element is this object's
                                // opening tag, which becomes the anchor for the default object.
                                if (defaultObjectLine.length() == 0)
                                    defaultObjectLine = (String) m_data.lastElement();

                                // Lines disabled earlier by insert are restored to their plain
                                // form before they are classified.
                                if (line.startsWith(JRUN_COMMENT))  //handle commented jrun lines
                                   line = line.substring(JRUN_COMMENT.length(), line.length());

                                if (line.toLowerCase().startsWith("nametrans"))
                                {
                                    if (line.indexOf(" ") >= 0)
                                    {
                                        // found jrun NameTrans
                                        ObjLineProperties defLine = new ObjLineProperties();
                                        // Pairs are parsed from the first space onward, which
                                        // skips the directive keyword.
                                        defLine.fromString(line.substring(line.indexOf(" "), line.length()));
                                        // NameTrans lines named jrun are dropped as JRun
                                        // directives.
                                        if (defLine.getProperty("name", "").equals("jrun"))
                                        {
                                            isConfigured = true;
                                            continue;
                                        }
                                        else if (defLine.getProperty("fn", "").equals("pfx2dir"))
                                        {
                                            // A pfx2dir whose from contains servlet is kept, but
                                            // its text is remembered so insert can comment it out.
                                            if (defLine.getProperty("from", "").indexOf("servlet") >= 0)
                                            {
                                                // remember existing servlet mapping so it can be commented out
                                                servletMappingLine = line;
                                            }
                                            else if ((bIsCF && defLine.getProperty("from", "")
                                                              .startsWith("/CFIDE"))
                                                   || defLine.getProperty("from", "")
                                                             .startsWith("/cfdocs"))
                                            {
                                                // remove old CFide object mapping
                                                // remove old cfdocs object mapping
                                                continue;
                                            }
                                        }
                                        else if (defLine.getProperty("fn", "").equals("jrunfilter"))
                                        {
                                            // found jrun PathCheck
                                            isConfigured = true;
                                            // A NameTrans using jrunfilter is treated as JRun and
                                            // dropped.
                                            continue;
                                        }
                                    }
                                }
                                else if (line.toLowerCase().startsWith("pathcheck"))
                                {
                                    if (line.indexOf(" ") >= 0)
                                    {
                                        // found jrun PathCheck
                                        ObjLineProperties defLine = new ObjLineProperties();
                                        defLine.fromString(line.substring(line.indexOf(" "), line.length()));
                                        if (defLine.getProperty("fn", "").equals("jrunfilter"))
                                        {
                                            isConfigured = true;
                                            // An existing jrunfilter PathCheck is dropped so
                                            // insert can add it again in one place.
                                            continue;
                                        }
                                    }

                                    if (bIsCF)
                                    {
                                        // PathCheck fn=find-index index-names="index.html"
                                        ObjLineProperties props = new ObjLineProperties();
                                        // The nine characters of PathCheck are cut off before
                                        // parsing.
                                        props.fromString(line.substring(9, line.length()));
                                        if (props.getProperty("fn", "").equals("find-index"))
                                        {
                                            String names = props.getProperty("index-names");
                                            if (names != null)
                                            {
                                                // remove "index.cfm" from index-names="index.cfm" if it exists
                                                QuotedList l = new QuotedList(names);
                                                // index.cfm is removed so that insert can append it
                                                // once. If the list becomes empty (""), the whole
                                                // line is dropped and does not become the PathCheck
                                                // anchor.
                                                indexNames = l.removeElement("index.cfm");
                                                if (indexNames.equals("\"\""))
                                                    continue;
                                                line = new StringBuffer()
                                                    .append("PathCheck fn=find-index index-names=")
                                                    .append(indexNames).toString();
                                                findIndexPathCheckLine = line;
                                            }
                                        }
                                    }
                                    // The PathCheck anchor is the last PathCheck kept in the
                                    // default object, in its rewritten form if it was changed.
                                    lastPathCheckLine = line;
                                }
                                else if (line.toLowerCase().startsWith("objecttype"))
                                {
                                    // ObjectType fn=type-by-exp exp=*[ext] type="jrun-internal/ext"
                                    ObjLineProperties props = new ObjLineProperties();
                                    // The ten characters of ObjectType are cut off before parsing.
                                    // Mappings typed jrun-internal are dropped and do not become
                                    // the ObjectType anchor.
                                    props.fromString(line.substring(10, line.length()));
                                    if (props.getProperty("fn", "").equals("type-by-exp")
                                        && props.getProperty("type", "").indexOf("jrun-internal") >= 0)
                                    {
                                        isConfigured = true;
                                        continue;
                                    }
                                    lastObjectTypeLine = line;
                                }
                                else if (line.toLowerCase().startsWith("service"))
                                {
                                    // Service method=(GET|HEAD|POST) type="jrun-internal/*" fn="jrunservice"
                                    ObjLineProperties props = new ObjLineProperties();
                                    // The seven characters of Service are cut off. jrunservice
                                    // lines are dropped, and under ColdFusion DoCFRequest lines
                                    // are commented out and kept.
                                    props.fromString(line.substring(7, line.length()));
                                    if (props.getProperty("fn", "").equals("jrunservice"))
                                    {
                                        isConfigured = true;
                                        continue;
                                    }
                                    else if (bIsCF && props.getProperty("fn", "").equals("DoCFRequest"))
                                    {
                                        // found CF5 DoCFRequest and did not comment it out
                                        line = new StringBuffer().append("#").append(line).toString();
                                        bRemoveCF = true;
                                    }
                                }
                            }
                            else if (name.equals("jrun"))
                            {
                                // found jrun object
                                isConfigured = true;
                                // Every line in the jrun object is treated as JRun and dropped.
                                continue;
                            }
                            // Kept body lines go into m_data in their trimmed, and possibly
                            // rewritten, form.
                            m_data.addElement(line);
                        }

                        // The closing tag of the jrun object is skipped. For other objects it
                        // falls through and is stored untrimmed like any top-level line.
                        if (line.toLowerCase().startsWith("</object>")
                            && name.equals("jrun"))
                        {
                            continue;
                        }
                    }
                }
                else if (bIsCF && line.trim().startsWith("type=")
                         && line.indexOf("cold-fusion") > 0)
                {
                    // found CF5 ObjectType and did not comment it out
                    line = new StringBuffer().append("#").append(line).toString();
                    bRemoveCF = true;
                    isConfigured = true;
                }
                // Top-level lines, including closing tags of kept objects, are stored with their
                // original text.
                m_data.addElement(line);
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // A line too short for one of the fixed substring cuts ends up here. It is traced and
            // the exception is rethrown, leaving m_data only partly filled.
            if (Trace.ci && line != null)
                Trace.trace("parse error in line: " + line);
            throw e;
        }
        finally {
            try {
                // A failure to close is only logged, so it does not hide the read result or an
                // exception that is already being thrown.
                reader.close();
            } catch (IOException io) { CIUtil.logDebug(io.getMessage()); }
        }

        return isConfigured;
    }

    void writeFile()
        throws IOException
    {
        // Overwrites the whole file with m_data, one element per line, using the platform line
        // separator.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(m_confFile)));
        for (int i = 0; i < m_data.size(); i++)
            out.println(m_data.elementAt(i));

        out.close();
        // PrintWriter does not throw on write errors, so checkError after close is how a failed
        // write turns into an IOException.
        if (out.checkError())
            throw new IOException(RB.getString(this, "ConnectorInstaller.CommitFileErr", m_confFile));
        // The extra message for removed ColdFusion directives is logged only after the write has
        // succeeded.
        if (bRemoveCF)
            CIUtil.logDebug(RB.getString(this, "CI.RemoveConfigForCF5",
                "Sun ONE Web Server (iPlanet)", m_confFile));
        CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile", m_confFile));
    }


}
