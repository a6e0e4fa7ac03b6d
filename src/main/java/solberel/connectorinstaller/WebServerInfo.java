package solberel.connectorinstaller;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.util.RB;

/**
 * One web server configuration: the web server (one of the CIConstants.WS_*
 * codes), its configuration directory (for IIS the metabase key of the web
 * site, "0" for all sites), the wsconfig/&lt;n&gt; directory that holds its
 * connector, and the connector's settings.
 */
public class WebServerInfo {

    private static final String[] WEB_SERVERS = {
        CIConstants.WS_IIS, CIConstants.WS_APACHE, CIConstants.WS_IPLANET,
        CIConstants.WS_NES, CIConstants.WS_ZEUS };
    private static final String[] DISPLAYS = {
        CIConstants.WS_IIS_DISPLAY, CIConstants.WS_APACHE_DISPLAY, CIConstants.WS_IPLANET_DISPLAY,
        CIConstants.WS_NES_DISPLAY, CIConstants.WS_ZEUS_DISPLAY };

    // the extensions passed to JRun when none are set, and those ColdFusion adds
    private static final String DEFAULT_MAPPINGS = ".jsp,.jws";
    private static final String CF_MAPPINGS = ",.cfm,.cfml,.cfc";

    private String webServer = "";
    private String webServerDir = "";
    private File jrunWebServerDir;
    private boolean coldFusion;
    private String cfWebRoot;
    private boolean useIISFilter;
    private boolean filterPrefix;
    private Vector mappings = new Vector();
    private boolean verboseLogging;
    private boolean apialloc;
    private String apacheNTServiceName = "";
    private String apacheBinPath = "";
    private String apacheScriptPath = "";

    /**
     * A configuration whose web server is still to be chosen.
     */
    public WebServerInfo() {
    }

    /**
     * @param ws the web server code, in any case
     * @param dir the configuration directory, which must exist (for IIS the web site)
     * @throws ConnectorInstallerException for an unknown web server or a missing directory
     */
    public WebServerInfo(String ws, String dir) throws ConnectorInstallerException {
        setWebServer(ws);
        setWebServerDirectory(dir);
        if (webServer != CIConstants.WS_IIS && (dir.length() == 0 || !new File(webServerDir).isDirectory())) {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.InvalidConfigDir",
                                                               dir, getWebServerDisplay()));
        }
    }

    public String getWebServer() {
        return webServer;
    }

    /**
     * @param code a web server code in any case; it is kept as the CIConstants string
     * @throws ConnectorInstallerException if this platform has no such web server
     */
    public void setWebServer(String code) throws ConnectorInstallerException {
        for (int i = 0; i < WEB_SERVERS.length; i++) {
            if (WEB_SERVERS[i].equalsIgnoreCase(code) && isSupportedWebServer(WEB_SERVERS[i])) {
                webServer = WEB_SERVERS[i];
                return;
            }
        }
        throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.WSNotSupported", code));
    }

    public String getWebServerDisplay() {
        for (int i = 0; i < WEB_SERVERS.length; i++) {
            if (WEB_SERVERS[i] == webServer)
                return DISPLAYS[i];
        }
        return webServer;
    }

    /**
     * @return the web servers of this platform, as the names shown to the user
     */
    public Vector getSupportedWebServers() {
        Vector v = new Vector();
        for (int i = 0; i < WEB_SERVERS.length; i++) {
            if (isSupportedWebServer(WEB_SERVERS[i]))
                v.add(DISPLAYS[i]);
        }
        return v;
    }

    /**
     * IIS runs on Windows only, Zeus on Unix only.
     */
    public boolean isSupportedWebServer(String code) {
        if (code.equals(CIConstants.WS_IIS))
            return File.separatorChar == '\\';
        if (code.equals(CIConstants.WS_ZEUS))
            return File.separatorChar == '/';
        return code.equals(CIConstants.WS_APACHE) || code.equals(CIConstants.WS_IPLANET) || code.equals(CIConstants.WS_NES);
    }

    /**
     * @param item a name from getSupportedWebServers()
     * @return its web server code
     */
    public String getSelectedWebServer(Object item) throws ConnectorInstallerException {
        for (int i = 0; i < DISPLAYS.length; i++) {
            if (DISPLAYS[i].equals(item))
                return WEB_SERVERS[i];
        }
        throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.WSNotSupported", item));
    }

    public String getWebServerDir() {
        return webServerDir;
    }

    /**
     * @param dir the configuration directory, kept as its canonical path; for
     *        IIS the metabase key or the name of the web site
     */
    public void setWebServerDirectory(String dir) throws ConnectorInstallerException {
        if (webServer == CIConstants.WS_IIS) {
            boolean isKey = dir.length() > 0;
            for (int i = 0; i < dir.length(); i++)
                isKey = isKey && Character.isDigit(dir.charAt(i));
            webServerDir = isKey ? dir : IISWebSites.getSiteMetabaseKey(dir);
        } else {
            webServerDir = (dir.length() > 0) ? CIUtil.getPath(new File(dir)) : dir;
        }
    }

    /**
     * @return the directory, or the IIS web site, as shown in messages
     */
    public String formatWebServerDir() {
        if (webServer == CIConstants.WS_IIS) {
            try {
                return IISWebSites.getSiteName(webServerDir) + " (" + webServerDir + ")";
            } catch (ConnectorInstallerException e) {
                // show the key alone
            }
        }
        return CIUtil.quotePath(webServerDir);
    }

    public File getJRunWebServerDir() {
        return jrunWebServerDir;
    }

    public void setJRunWebServerDir(File dir) {
        jrunWebServerDir = dir;
    }

    /**
     * @return "win" on Windows, else the first word of os.name in lower case, e.g. "linux"
     */
    public String getOSName() {
        if (File.separatorChar == '\\')
            return "win";
        return new StringTokenizer(System.getProperty("os.name").toLowerCase()).nextToken();
    }

    /**
     * @return the folder of this web server's connectors for this platform in
     *         the installer's jar, ending with "/"
     */
    public String getResourcePath() {
        return "connectors/" + webServer.toLowerCase() + "/intel-" + getOSName() + "/prebuilt/";
    }

    /**
     * A new configuration always gets a fresh copy of the connector.
     */
    public boolean isForcedExtract() {
        return true;
    }

    public boolean isColdFusion() {
        return coldFusion;
    }

    public void setColdFusion(boolean isCF) {
        coldFusion = isCF;
    }

    /**
     * @return ColdFusion's web root, or null for none
     */
    public String getCFWebRoot() {
        return cfWebRoot;
    }

    /**
     * @param root the web root; empty or "&lt;null&gt;" (as written to wsconfig.properties) for none
     */
    public void setCFWebRoot(String root) {
        cfWebRoot = (root == null || root.length() == 0 || root.equals(CIConstants.NULL_TOKEN)) ? null : root;
    }

    public boolean getUseIISFilter() {
        return useIISFilter;
    }

    public void setUseIISFilter(boolean useFilter) {
        useIISFilter = useFilter;
    }

    public boolean getFilterPrefix() {
        return filterPrefix;
    }

    public void setFilterPrefix(boolean prefixOnly) {
        filterPrefix = prefixOnly;
    }

    /**
     * @return true when extensions were set with setMappings or setMappingsVector
     */
    public boolean getUseMappings() {
        return mappings.size() > 0;
    }

    /**
     * @param list extensions separated by commas, e.g. ".jsp,.jws"; the list may be quoted
     */
    public void setMappings(String list) {
        mappings = new Vector();
        StringTokenizer tok = new StringTokenizer(CIUtil.unquoteString(list.trim()), ", ");
        while (tok.hasMoreTokens())
            mappings.add(tok.nextToken());
    }

    public void setMappingsVector(Vector v) {
        mappings = new Vector(v);
    }

    /**
     * @return the extensions that were set, separated by commas
     */
    public String getSetMappings() {
        return join(mappings, ",");
    }

    /**
     * @return a copy of the extensions passed to JRun: those set, else the
     *         defaults (with ColdFusion's)
     */
    public Vector getAllMappingsVector() {
        if (mappings.size() > 0)
            return new Vector(mappings);
        Vector v = new Vector();
        StringTokenizer tok = new StringTokenizer(DEFAULT_MAPPINGS + (coldFusion ? CF_MAPPINGS : ""), ",");
        while (tok.hasMoreTokens())
            v.add(tok.nextToken());
        return v;
    }

    public String getAllMappings() {
        return getAllMappings(",");
    }

    public String getAllMappings(String separator) {
        return join(getAllMappingsVector(), separator);
    }

    private static String join(Vector v, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(v.get(i));
        }
        return sb.toString();
    }

    public boolean getVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verbose) {
        verboseLogging = verbose;
    }

    public boolean getApialloc() {
        return apialloc;
    }

    public void setApialloc(boolean alloc) {
        apialloc = alloc;
    }

    public String getApacheNTServiceName() {
        return apacheNTServiceName;
    }

    public void setApacheNTServiceName(String name) {
        apacheNTServiceName = CIUtil.unquoteString(name.trim());
    }

    public String getApacheBinPath() {
        return apacheBinPath;
    }

    /**
     * @param path the Apache binary (httpd), empty for the one found from the configuration directory
     * @throws ConnectorInstallerException if there is no such file
     */
    public void setApacheBinPath(String path) throws ConnectorInstallerException {
        apacheBinPath = checkFile(path);
    }

    public String getApacheScriptPath() {
        return apacheScriptPath;
    }

    /**
     * @param path the Apache control script (apachectl), empty for the one found from the configuration directory
     * @throws ConnectorInstallerException if there is no such file
     */
    public void setApacheScriptPath(String path) throws ConnectorInstallerException {
        apacheScriptPath = checkFile(path);
    }

    // a file path without its quotes; empty, or a file that exists
    private String checkFile(String path) throws ConnectorInstallerException {
        path = CIUtil.unquoteString(path.trim());
        if (path.length() > 0 && !new File(path).isFile())
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.FileNotFound", path));
        return path;
    }

    /**
     * Logs the configuration, and its connector settings when it is being configured.
     */
    void dump(boolean configuring) {
        CIUtil.logDebug("web server: " + getWebServerDisplay() + ", directory: " + formatWebServerDir()
                        + ", JRun directory: " + jrunWebServerDir);
        if (configuring) {
            CIUtil.logDebug("mappings: " + getAllMappings() + ", verbose: " + verboseLogging + ", apialloc: " + apialloc
                            + ", coldfusion: " + coldFusion + ", cfwebroot: " + cfWebRoot + ", IIS filter: " + useIISFilter
                            + ", filter prefix only: " + filterPrefix);
        }
    }
}
