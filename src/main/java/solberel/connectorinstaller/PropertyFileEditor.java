package solberel.connectorinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;

/**
 * Helper class for Editing property file
 */
public final class PropertyFileEditor {

    Enumeration enumNames;
    OrderedProperties p = new OrderedProperties();
    String currentKey;

    /**
     * Constructor will open the wsconfig.properties file in the JRun install 
     * directory.  If one doesn't yet exist, start with empty properties.
     */
    public PropertyFileEditor() throws IOException, ConnectorInstallerException {
        FileInputStream inStream = null;
        try {
        
            inStream = new FileInputStream(getPropertyFile());
            p.load(inStream);

        } catch (FileNotFoundException e) {}
        finally {
            if (inStream != null) inStream.close();
        }

        resetEnumerator();

        // Remove directory under JRUN_ROOT that doesn't have any
        // entries in the wsconfig.properties
        File[] list = new File(CIUtil.getJRunDir()).listFiles();
        if (list != null) {
            for (int i=0; i<list.length;i++) {
                if (list[i].isDirectory() &&
                    !p.containsKey(list[i].getName())) {
                    CIUtil.deleteDir(list[i]);
                }
            }
        }
    }

    /**
     * Writes out the property information to file.
     */
    public void writePropertyFile() throws IOException {

        p.clearComments();

        FileOutputStream outStream = new FileOutputStream(getPropertyFile());
        try {
            p.store(outStream, "JRun/ColdFusion MX Web Server Configuration File");
        } finally {
            outStream.close();
        }

        CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFile",
                                     getPropertyFile()));
    }

    /** reset the property file enumerator.
     */
    public void resetEnumerator() {
        currentKey = null;
        enumNames = p.propertyNames();
    }

    public Object[] nextFullEntry() {

        WebServerInfo wsInfo = nextEntry();
        if (wsInfo == null) return null;

        // We are at this point because currentKey is set by nextEntry()
        String host = "";
        String server = "";
        String key, value;

        if (currentKey != null && !currentKey.endsWith(".srv")) {
            key = currentKey + ".srv";
            value = p.getProperty(key);
            if (value != null) {
                StringTokenizer tok = new StringTokenizer(value, ",");
                if (tok.hasMoreTokens()) {
                    host = CIUtil.unquoteString(tok.nextToken());
                }
                if (tok.hasMoreTokens()) {
                    server = CIUtil.unquoteString(tok.nextToken());
                }
            }
        }

        return new Object[] { wsInfo, host, server };
    }


    /**
     * Return the next WebServerInfo from the property file.  Returns 
     * null if the enumeration is exhausted.
     */
    public WebServerInfo nextEntry() {

        String key, value;

        // Get the next "word" in the file (e.g., WebServer)
        while (enumNames.hasMoreElements()) {
            currentKey = (String) enumNames.nextElement();

            // Only a word key that has no dots delimiter is a web server definition
            if (currentKey.indexOf('.') != -1) {
                continue;
            }

            // If property not found then move on to the next key
            value = p.getProperty(currentKey);
            if (value == null) continue;

            WebServerInfo wsInfo = null;

            StringTokenizer  tok = new StringTokenizer(value, ",");

            // At this point we have a valid key word so first make sure there
            // are all the tokens that we need otherwise skip it for now.
            if (tok.countTokens() >= 2) {

                String ws = tok.nextToken(); // Web server keyword
                String dir = tok.nextToken(); // directory where ws is installed

                try {
                    wsInfo = new WebServerInfo(ws, dir);
                } catch (ConnectorInstallerException e) {
                    // in case wsDir no longer exists 
                    removeEntry(currentKey);
                    return nextEntry();
                }

                if (ws.equalsIgnoreCase("IIS")) {

                    if (tok.hasMoreTokens()) {
                        wsInfo.setUseIISFilter(new Boolean(tok.nextToken()));
                    }

                    try {
                        if (tok.hasMoreTokens()) {
                            String map = tok.nextToken("");
                            if (map.startsWith(",")) map=map.substring(1);
                            wsInfo.setMappings(map);
                        }
                    } catch (Exception e) {} // Optional attribute
                    
                } else if (ws.equalsIgnoreCase("Apache")) {

                    try {
                        if (tok.hasMoreTokens()) {
                            String name = tok.nextToken();
                            if (name.length() > 0)
                                wsInfo.setApacheNTServiceName(name);
                        }
                    } catch (Exception e) {} // Optional attribute
                      
                    try {
                        if (tok.hasMoreTokens()) {
                            wsInfo.setApacheBinPath(tok.nextToken());
                        }
                    } catch (Exception e) {} // Optional attribute
                      
                    try {
                        if (tok.hasMoreTokens()) {
                            wsInfo.setApacheScriptPath(tok.nextToken());
                        }
                    } catch (ConnectorInstallerException e) {} // Optional attribute
                    
                }
                wsInfo.setJRunWebServerDir(new File(CIUtil.getJRunDir(), currentKey));

                // Get the coldfusion information
                key = currentKey + ".cfmx";
                value = p.getProperty(key);
                if (value != null) {

                    tok = new StringTokenizer(value, ",");

                    try {
                        if (tok.hasMoreTokens())
                            wsInfo.setColdFusion(Boolean.valueOf(tok.nextToken()));
                    } catch (Exception e) {} // Optional attribute

                    if (wsInfo.isColdFusion()) {

                        try {
                            if (tok.hasMoreTokens())
                                wsInfo.setCFWebRoot(tok.nextToken());
                        } catch (Exception e) {} // Optional attribute
                    }
                }
                return wsInfo;
            }
            removeEntry(currentKey);
            return nextEntry();   
        }

        // There are no more web server definitions
        return null;
    }

    /**
     * Updates the property file with the web server information.
     */
    public void updateEntry(String key, WebServerInfo wsInfo, CIJndi jrunInfo) throws ConnectorInstallerException {

        String value = wsInfo.getWebServer() + "," +
            wsInfo.getWebServerDir();

        if (wsInfo.getWebServer().equals("IIS")) {
            value += "," + String.valueOf(wsInfo.getUseIISFilter()) +
                 "," + "\"" + wsInfo.getSetMappings() + "\"";
        } else if (wsInfo.getWebServer().equals("Apache")) {
            value += "," + (wsInfo.getApacheNTServiceName().length() > 0 ? wsInfo.getApacheNTServiceName() : "\"\"");
            value += "," + (wsInfo.getApacheBinPath().length() > 0 ? wsInfo.getApacheBinPath() : "\"\"");
            value += "," + (wsInfo.getApacheScriptPath().length() > 0 ? wsInfo.getApacheScriptPath() : "\"\"");
        }

        p.setProperty(key, value);

        value = jrunInfo.getHost() + "," + "\"" + jrunInfo.getName() + "\"";
        p.setProperty(key + ".srv", value);

        value = String.valueOf(wsInfo.isColdFusion());
        if (wsInfo.isColdFusion()) {
            if (wsInfo.getCFWebRoot() != null) {
                value = value + "," + FileUtils.normalizeSeparator(wsInfo.getCFWebRoot());
            } else {
                value = value + ",<null>";
            }
        }
        p.setProperty(key + ".cfmx", value);
    }

    /**
     * Removes the property entry.
     */
    public void removeEntry(String key) {

        p.remove(key);
        p.remove(key + ".srv");
        p.remove(key + ".cfmx");

    }

    /**
     * Finds the first instance of the specified webServer type.  If the same
     * webServer exists on the system multiple times, use the below function
     * with the "webServerDir" argument.
     */
    public WebServerInfo findEntry(String webServer) {
        resetEnumerator();
        WebServerInfo info;
        while ((info = nextEntry()) != null) {
            if (info.getWebServer().equalsIgnoreCase(webServer))
                return info;
        }
        return null;
    }


    /**
     * Finds a specific instance of the specified webServer type.  
     */
    public WebServerInfo findEntry(WebServerInfo wsInfo) {
        return findEntry(wsInfo.getWebServer(), wsInfo.getWebServerDir());
    }

    /**
     * Finds a specific instance of the specified webServer type.  
     */
    public WebServerInfo findEntry(String webServer, String webServerDir) {
        resetEnumerator();
        WebServerInfo info;
        while ((info = nextEntry()) != null) {
            if (info.getWebServer().equalsIgnoreCase(webServer)) {
                String wsDir1 = FileUtils.normalizeSeparator(info.getWebServerDir());
                String wsDir2 = FileUtils.normalizeSeparator(webServerDir);
                if (wsDir1.equalsIgnoreCase(wsDir2))
                    return info;
            }
        }
        return null;
    }


    /**
     * Returns the property file handle
     */
    private File getPropertyFile() {
        return new File(CIUtil.getJRunDir(), "wsconfig.properties");
    }

    // DEBUG
    private void dumpEntries() {
        String key, value;
        Enumeration e = p.propertyNames();
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            value = p.getProperty(key);
            System.err.println(key + " : " + value);

        }
    }
}
