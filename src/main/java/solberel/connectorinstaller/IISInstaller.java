package solberel.connectorinstaller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ListIterator;

import solberel.util.RB;
import solberel.util.Trace;

/**
 * This class provides installer functionality for Microsoft IIS 4, 5 and 6x.
 */
public class IISInstaller extends WebServerInstaller {

    // Constants for this class
    private static final String JRUN_FILTER_NAME = "JRun Connector Filter";
    private static final String JRUN_FILTER_DESC = "JRun4 Connector Filter";
    private static final String JRUN_WEBSVCEXT_NAME = "Macromedia Server Extensions";
    private static final String JRUN_APP_TAG = "Macromedia Servers";
    private static final String JRUN_GROUP_ID = "MACRSRV";
    private static final String SERVICE_DISPLAY_NAME = "\"World Wide Web Publishing Service\"";
    private static final String W3SVC_SERVICE_NAME = "W3SVC";
    private static final String IISADMIN_SERVICE_NAME = "IISAdmin";
    private static final String JRUN_SCRIPTS_DIR = "JRunScripts";
    private static final String WILDCARD_MAP = "*";
    private static final int IIS_VERSION_MAJOR_MIN = 4;
    private static final int IIS_VERSION_MAJOR_MAX = 6;
    private static final String VERSIONS_SUPPORTED = IIS_VERSION_MAJOR_MIN + ".x, " + (IIS_VERSION_MAJOR_MIN + 1) + ".x, " + IIS_VERSION_MAJOR_MAX + ".x";

    private static final String IIS_CONNECTOR5 = "jrun.dll";
    private static final String IIS_CONNECTOR6_STUB = "jrun_iis6.dll";
    private static final String IIS_CONNECTOR6_WILDCARD = "jrun_iis6_wildcard.dll";
    private static final String IIS5_INI = "jrun.ini";
    private static final String IIS6_WILDCARD_INI = "jrun_iis6_wildcard.ini";
    private static final String IIS6_INI = "jrun_iis6.ini";

    private boolean isIIS6 = false;
    
    protected Win32Handler handler;

    // constructor

    IISInstaller() throws ConnectorInstallerException, IOException {
        supportedVersionStr = VERSIONS_SUPPORTED;
        wsMajorVer = IISWebSites.getIISMajorVer();
        wsMinorVer = IISWebSites.getIISMinorVer();
        wsVersionStr = IISWebSites.getIISVersionStr();
        isIIS6 = IISWebSites.isIIS6();
        handler = new Win32Handler();
    }

    // methods

    /**
     * Installs the connector for IIS.
     */
    public void installConnector()
        throws Exception
    {        
        installConnector(getStateWS().isStarted());
    }

    /**
     * Installs the connector for IIS.
     * @param bRestart If true, stops and restarts the web server.
     */
    public void installConnector(boolean bRestart)
        throws Exception
    {
        // If invalid version, do not continue
        if (!isValidVersion()) {
            throw new WSVersionNotSupportedException(RB.getString(this,
                "ConnectorInstaller.WSVersionNotSupported", wsVersionStr, supportedVersionStr));
        }
        WebServerState adminSvcState = getNTServiceState(IISADMIN_SERVICE_NAME);
        if (adminSvcState.isDisabled() && adminSvcState.isStopped()) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.IISAdminServiceDisabled"));
        }

        // Check if connector already exists
        PropertyFileEditor propEditor = new PropertyFileEditor();
        WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);
        IISWebSites webSites = new IISWebSites(propEditor, true);
        if (oldWsInfo != null) {
            if (oldWsInfo.getWebServerDir().equals("0")) {
                // If corresponding global properties of new site and  
                // already configured global are same then proceed on overwriting/updating
                if (oldWsInfo.getUseIISFilter() == wsInfo.getUseIISFilter() &&
                    oldWsInfo.getUseMappings() == wsInfo.getUseMappings() &&
                    cfWebRootMatch(oldWsInfo.getCFWebRoot(), wsInfo.getCFWebRoot()) &&
                    (!oldWsInfo.getUseMappings() ||
                    oldWsInfo.getAllMappingsVector().containsAll(wsInfo.getAllMappingsVector()))) {

                    // continue the install over-writing the current existing values...
                } else {
                    throw new ConnectorInstallerException(RB.getString(this,
                        "CI.IISGlobalAlreadyConfigured",
                        RB.getString(this, "CI.IISAllSitesGuiTag")));
                }
                String connectorPath = oldWsInfo.getJRunWebServerDir() +
                    File.separator + getConnectorName();
                if (isIIS6) {
                    setAllScriptMaps(webSites, WILDCARD_MAP, connectorPath);
                    setAllScriptMaps(webSites, oldWsInfo.getAllMappings(), getStubExtPath());
                } else {
                    setAllVirtualDirectoriesForJRun(webSites, oldWsInfo.getJRunWebServerDir());
                    setAllScriptMaps(webSites, oldWsInfo.getAllMappings(), connectorPath);
                }
                if (oldWsInfo.isColdFusion()) {
                    setAllForCF(webSites, oldWsInfo.getCFWebRoot());
                }
                return;
            }
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.WebServerAlreadyConfigured"));
        }
        // Else, if this site is configured under the global site,
        // remove it from the global configuration, ignoring errors.
        else if (webSites.isConfiguredUnderGlobal(wsInfo.getWebServerDir())) {
            try {
                removeSiteFromGlobal(propEditor, wsInfo.getWebServerDir());
            } catch (ConnectorInstallerException cie) {
                // ignore
            }
        }
 
        // Create JRun directory for this web server
        File jrunWsDir = createJRunWsDir();

        // Copy the connectors
        try {
            copyFiles(jrunWsDir, wsInfo.isForcedExtract());
        } catch (Exception e) {
            throw e;
        }

        // Write jrun*.ini file
        File iniFile = new File(jrunWsDir + File.separator + getIniFileName());
        try {
            PrintWriter pw = new PrintWriter(
                new BufferedWriter(new FileWriter(iniFile)));
            CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", iniFile));
            pw.println("verbose=" + wsInfo.getVerboseLogging());
            if (!isIIS6) {
                pw.println("scriptpath=/" + JRUN_SCRIPTS_DIR + "/" + getConnectorName());
            }
            pw.println("serverstore=" + getServerstoreFile());
            pw.println("bootstrap=" + jrunInfo.getProxyServerUrl());
            pw.println("apialloc=" + wsInfo.getApialloc());
            pw.println("ssl=" + jrunInfo.getSSL());
            if (!isIIS6) {
                pw.println("ignoresuffixmap=" + wsInfo.getFilterPrefix());
            }
            pw.println("#errorurl=<optionally redirect to this URL on errors>");
            pw.println("#proxyretryinterval=<number of seconds to wait before trying to reconnect to unreachable clustered server>");
            pw.println("#connecttimeout=<number of seconds to wait on a socket connect to a jrun server>");
            pw.println("#recvtimeout=<number of seconds to wait on a socket receive to a jrun server>");
            pw.println("#sendtimeout=<number of seconds to wait on a socket send to a jrun server>");
            pw.close();
        } catch (IOException ioe) {
            throw new ConnectorInstallerException(
                RB.getString(this, "ConnectorInstaller.WriteFileErr", iniFile));
        } catch (Exception e) {
            throw e;
        }

        // Write jrun_iis6.ini file if IIS6, unless one already exists
        if (isIIS6) {
            iniFile = new File(CIUtil.getJRunDir() + File.separator + IIS6_INI);
            if (!iniFile.exists()) {
                try {
                    PrintWriter pw = new PrintWriter(
                        new BufferedWriter(new FileWriter(iniFile)));
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", iniFile));
                    pw.println("verbose=" + wsInfo.getVerboseLogging());
                    pw.println("#errorurl=<optionally redirect to this URL on errors>");
                    pw.close();
                } catch (Exception e) {
                    // log and continue
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.WriteFileErr", iniFile));
                }   
            }
        }

        String connectorPath =
            wsInfo.getJRunWebServerDir() + File.separator + getConnectorName();
        if (wsInfo.getWebServerDir().equals("0")) {

            // Update all sites level properties in "[IIS]" section.
            if (isIIS6) {
                setAllScriptMaps(webSites, WILDCARD_MAP, connectorPath);
                // Map the configured extensions to the stub
                setAllScriptMaps(webSites, wsInfo.getAllMappings(), getStubExtPath());
            } else {
                setAllVirtualDirectoriesForJRun(webSites, jrunWsDir);
                setAllScriptMaps(webSites, wsInfo.getAllMappings(), connectorPath);
            }
            if (wsInfo.isColdFusion()) {
                setAllForCF(webSites, wsInfo.getCFWebRoot());
            }
        } else {

            // Update site specific properties in Individual "[<sitenum>]" section.
            if (isIIS6) {
                setScriptMaps(wsInfo.getWebServerDir(), WILDCARD_MAP, connectorPath);
                // Map the configured extensions to the stub
                setScriptMaps(wsInfo.getWebServerDir(), wsInfo.getAllMappings(), getStubExtPath());
            } else {
                setVirtualDirectory(wsInfo.getWebServerDir(), JRUN_SCRIPTS_DIR, jrunWsDir.getPath());
                setScriptMaps(wsInfo.getWebServerDir(), wsInfo.getAllMappings(), connectorPath);
            }
            if (wsInfo.isColdFusion()) {
                setSiteForCF(wsInfo.getWebServerDir(), wsInfo.getCFWebRoot());
            }
        }

        if (wsInfo.getUseIISFilter()) {
            String siteNum = wsInfo.getWebServerDir();
            if (handler.setIISJrunFilter("/" + siteNum, JRUN_FILTER_NAME, JRUN_FILTER_DESC, connectorPath) != 0) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.IISCreateFilterErr",
                    JRUN_FILTER_NAME, getSiteDisplayStr(siteNum)));
            }
            CIUtil.logDebug("Created " + JRUN_FILTER_NAME +
                " for site " + getSiteDisplayStr(siteNum));
        }

        // Add connectors to web service extension
        if (isIIS6) {
            setWebServiceExtension(connectorPath);
            setWebServiceExtension(getStubExtPath());
        }

        // Create readme file in the JRun WS directory
        createReadmeFile();
        
        // Update and save the property file entry
        propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
        propEditor.writePropertyFile();

        // Restart the currently running web server.
        if (bRestart) {
            restartWS();
        }
    }

    /**
     * Removes the connector for IIS.
     */
    public void removeConnector()
        throws Exception
    {
        removeConnector(getStateWS().isStarted());
    }

    /**
     * Removes the connector for IIS.
     * @param bRestart If true, stops and restarts the web server.
     */
    public void removeConnector(boolean bRestart)
        throws Exception
    {
        WebServerState adminSvcState = getNTServiceState(IISADMIN_SERVICE_NAME);
        if (adminSvcState.isDisabled() && adminSvcState.isStopped()) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.IISAdminServiceDisabled"));
        }
        PropertyFileEditor propEditor = new PropertyFileEditor();
        String siteNum = wsInfo.getWebServerDir();

        // We may have not entered the saved WebServerInfo - find it
        if (wsInfo.getJRunWebServerDir() == null) {
            wsInfo = propEditor.findEntry(wsInfo);
            if (wsInfo == null) {
                if (removeSiteFromGlobal(propEditor, siteNum)) {
                    return;
                }
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.WebServerNotConfigured"));
            }
        }
        String connectorPath =
            wsInfo.getJRunWebServerDir() + File.separator + getConnectorName();
        if (siteNum.equals("0")) {

            // Check and remove corresponding global X-site "[IIS]" properties.
            IISWebSites webSites = new IISWebSites(propEditor, false);
            clearAllScriptMaps(webSites, connectorPath);
            clearAllVirtualDirectoriesForJRun(webSites);
            if (wsInfo.isColdFusion()) {
                clearAllForCF(webSites);
            }
        } else {

            // Check and remove site specific Individual site "[<sitenum>]" properties.
            clearScriptMaps(siteNum, connectorPath, getStubExtPath());
            clearVirtualDirectory(siteNum, JRUN_SCRIPTS_DIR);
            if (wsInfo.isColdFusion()) {
                clearSiteForCF(siteNum);
            }
        }

        // Remove the site filter if it exists
        if (wsInfo.getUseIISFilter()) {
            if (handler.clearIISJrunFilter("/" + siteNum, JRUN_FILTER_NAME) != 0) {
                throw new ConnectorInstallerException(
                RB.getString(this, "CI.IISDeleteFilterErr",
                JRUN_FILTER_NAME, getSiteDisplayStr()));
        }
            CIUtil.logDebug("Removed " + JRUN_FILTER_NAME + " for site " + getSiteDisplayStr());
        }

        // Remove connectors from web service extension
        if (isIIS6) {
            clearWebServiceExtension(connectorPath);
        }

        WebServerException stopException = null;
        if (bRestart) {
        	try {
        		stopWS();
        	} catch (WebServerException e) {
        		stopException = e;
        	}
        }
        String key = wsInfo.getJRunWebServerDir().getName();
        removeJRunWsDir();
        propEditor.removeEntry(key);
        propEditor.writePropertyFile();

        if (isIIS6 && propEditor.findEntry("IIS") == null) {
            deleteStubExtension();
        }
        /* throw the stop exception only now, so the property file
         * is written before any exception is thrown
         */
        if (stopException != null) {
        	throw stopException;
        }   
        

        // Start the web server.
        if (bRestart) {
            startWS();
        }
    }

    /**
     * Not implemented; always throws a ConnectorInstallerException.
     */
    public void modifyConnector()
        throws Exception
    {
        modifyConnector(getStateWS().isStarted());
    }

    /**
     * Not implemented; always throws a ConnectorInstallerException.
     *
     * @param bRestart ignored
     */
    public void modifyConnector(boolean bRestart)
        throws Exception
    {
    	throw new ConnectorInstallerException("modifyConnector TBD");
    }

    /**
     * Not implemented; always throws a ConnectorInstallerException.
     */
    public void getConnectorConfig()
        throws Exception
    {
        throw new ConnectorInstallerException("getConnectorConfig TBD");
    }

    /**
     * Starts the IIS web server.
     */
    public void startWS()
        throws WebServerException
    {
        try {
            if (handler.startNTService(W3SVC_SERVICE_NAME)) {
                CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StartNTService", 
                    SERVICE_DISPLAY_NAME));
                return;
            }
        } catch (Exception e) {
            // fall through to throw the WebServerException
        }
        throw new WebServerException(wsInfo.getWebServer(),
            RB.getString(this, "ConnectorInstaller.StartNTServiceErr", 
            SERVICE_DISPLAY_NAME));
    }

    /**
     * Stops the IIS web server.
     */
    public void stopWS()
        throws WebServerException
    {
        try {
            if (handler.stopNTService(W3SVC_SERVICE_NAME)) {
                CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StopNTService",
                    SERVICE_DISPLAY_NAME));
                return;
            }
        } catch (Exception e) {
            // fall through to throw the WebServerException
        }
        throw new WebServerException(wsInfo.getWebServer(),
            RB.getString(this, "ConnectorInstaller.StopNTServiceErr",
            SERVICE_DISPLAY_NAME));
    }

    /**
     * Restarts the IIS web server.
     */
    public void restartWS()
        throws WebServerException
    {
        stopWS();
        startWS();
    }

    /**
     * Returns the state (started or stopped) of the "World Wide Web Publishing Service".
     */
    public WebServerState getStateWS()
    {
        return getNTServiceState(W3SVC_SERVICE_NAME);
    }

    /**
     * Checks whether the version of IIS is supported.
     */
    public boolean isValidVersion()
    {
        if (wsMajorVer < IIS_VERSION_MAJOR_MIN || wsMajorVer > IIS_VERSION_MAJOR_MAX) {
            CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.WSVersionNotSupported",
                    wsVersionStr, supportedVersionStr));
            return false;
        }
        if (Trace.ci) {
            Trace.trace(RB.getString(this, "CI.VersionIsSupported",
                    wsInfo.getWebServerDisplay(), wsVersionStr));
        }
        return true;
    }

    /**
     * Get site and metabase key string - ex: "Default Web Site (1)"
     * @return siteStr site name and metabase key string
     */
    String getSiteDisplayStr()
        throws ConnectorInstallerException
    {
        return getSiteDisplayStr(wsInfo.getWebServerDir());
    }

    /**
     * Get site and metabase key string - ex: "Default Web Site (1)"
     * @return siteStr site name and metabase key string
     */
    String getSiteDisplayStr(String siteNum)
        throws ConnectorInstallerException
    {
        String siteStr = CIUtil.quotePath(IISWebSites.getSiteName(siteNum)) +
            " (" + siteNum + ")";
        return siteStr;
    }

    private boolean cfWebRootMatch(String webRoot1, String webRoot2) {
        if (webRoot1 == null && webRoot2 == null) {
            return true;
        }
        if (webRoot1 != null && webRoot2 != null) {
            String f1 = (new File(webRoot1)).getPath();
            String f2 = (new File(webRoot2)).getPath();
            if (f1.equals(f2)) {
                return true;
            }
        }
        return false;
    }

    /* |*****************************
     * if a global site entry exists,
     * then delete for the given site the:
     * script maps
     * virtual directories
     * ColdFusion settings
     *
     * @params PropertyFileEditor: propEditor - to look up the global entry
     * @params String: siteNum - site number
     * @return boolean whether it removed data from the global
     */
    private boolean removeSiteFromGlobal(
        PropertyFileEditor propEditor, String siteNum) 
        throws ConnectorInstallerException
    {
        boolean isRemoved = false;
        WebServerInfo savedInfo = wsInfo;
        WebServerInfo globalInfo = propEditor.findEntry("IIS", "0");
        if (globalInfo != null) {
            try {
                wsInfo = globalInfo;
                clearScriptMaps(siteNum,
                    globalInfo.getJRunWebServerDir() + File.separator + getConnectorName(),
                    getStubExtPath());
                clearVirtualDirectory(siteNum, JRUN_SCRIPTS_DIR);
                if (globalInfo.isColdFusion()) {
                    clearSiteForCF(siteNum);
                }
                isRemoved = true;
            } finally {
                // make sure to restore the original wsInfo
                wsInfo = savedInfo;
            }
        }
        return isRemoved;
    }

    /* |****************
     * deletes connector stub and the JRun log files (jrun*.log)
     * in the JRun directory
     */
    private boolean deleteStubExtension() {
        boolean isDeleted = false;
        try {
            File f = new File(getStubExtPath());
            if (f.delete()) {
                CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.DeleteFile", f.getPath()));
            }
            f = new File(CIUtil.getJRunDir());
            File fList[] = f.listFiles(new JRunLogFileFilter());
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].delete()) {
                    CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.DeleteFile", fList[i].getPath()));
                }
            }
            clearWebServiceExtension(getStubExtPath());
            isDeleted = true;
        } catch (ConnectorInstallerException cie) {
            // fall through to return
        }
        return isDeleted;
    }

    /* |*************************
     * convenience method which does not set readAccess
     */
    private void setVirtualDirectory(
        String siteNum, String alias, String dir)
        throws ConnectorInstallerException
    {
        setVirtualDirectory(siteNum, alias, dir, false);
    }

    /* |*************************
     * creates virtual directory, or edits existing
     */
    private void setVirtualDirectory(
        String siteNum, String alias, String dir, boolean readAccess)
        throws ConnectorInstallerException
    {
        String siteArg = "/" + siteNum;
        if (handler.setIISJrunVirtualDir(siteArg, alias, dir, readAccess) == 0) {
            CIUtil.logDebug("Created/modified virtual directory " + alias +
                " for site " + getSiteDisplayStr(siteNum) + " with path " + dir);
        } else {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.IISCreateVirtualDirErr",
                alias, getSiteDisplayStr(siteNum)));
        }
 
        // Success may be reported without the directory existing;
        // only warn in that case
        if (!handler.isIISJrunVirtualDir(siteArg, alias)) {
            CIUtil.logWarning("Warning: " + alias + " for " +
                siteArg + " was not created");
        }
    }

    /* |**************************
     * sets the JRunScripts virtual directory for each
     * unconfigured site (not on IIS6)
     */
    private void setAllVirtualDirectoriesForJRun(
        IISWebSites webSites, File jrunWsDir)
        throws ConnectorInstallerException
    {
        if (isIIS6) {
            return;
        }
        ListIterator iter = webSites.getUnconfigured().listIterator();
        while (iter.hasNext()) {
            WebSite site = (WebSite) iter.next();
            if (!site.isGlobalSite()) {
                setVirtualDirectory(site.getMetabaseKey(), JRUN_SCRIPTS_DIR, jrunWsDir.getPath());
            }
        }
    }

    /* |******************
     * sets the virtual directories and default documents
     * for ColdFusion for a site
     */
    private void setSiteForCF(String siteNum, String dir)
        throws ConnectorInstallerException
    {
        if (dir != null && !siteNum.equals("0")) {
             String cfideDir = dir + File.separator + "CFIDE";
             setVirtualDirectory(siteNum, "CFIDE", cfideDir, true);
             String cfdocsDir = dir + File.separator + "cfdocs";
             setVirtualDirectory(siteNum, "cfdocs", cfdocsDir, true);
        }
        setDefaultDocument(siteNum, "index.cfm");
    }

    /* |*************************
     * sets the virtual directories and default documents
     * for ColdFusion for all sites
     */
    private void setAllForCF(IISWebSites webSites, String dir)
        throws ConnectorInstallerException
    {
        ListIterator iter = isIIS6 ? webSites.getConfigurable().listIterator() :
            webSites.getUnconfigured().listIterator();
        while (iter.hasNext()) {
            WebSite site = (WebSite) iter.next();
            setSiteForCF(site.getMetabaseKey(), dir);
        }
    }

    /* |*************************
     * deletes virtual directory if it exists
     */
    private void clearVirtualDirectory(String siteNum, String alias)
        throws ConnectorInstallerException
    {
        String siteArg = "/" + siteNum;
        int iRet = handler.clearIISJrunVirtualDir(siteArg, alias);
        if (iRet == 0) {
            CIUtil.logDebug("Removed virtual directory " + alias +
                " for site " + getSiteDisplayStr(siteNum));
        } else if (iRet < 0) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.IISDeleteVirtualDirErr",
                alias, getSiteDisplayStr(siteNum)));
        }
    }

    /* |*************************
     * delete the JRunScripts virtual directory, if exists,
     * for each site configured at global level
     */
    private void clearAllVirtualDirectoriesForJRun(IISWebSites webSites)
        throws ConnectorInstallerException 
    {
        ListIterator iter = webSites.getGlobalLevelConfigured().listIterator();
        while (iter.hasNext()) {
            WebSite site = (WebSite) iter.next();
            clearVirtualDirectory(site.getMetabaseKey(), JRUN_SCRIPTS_DIR);
        }
    }

    /* |*************************
     * deletes ColdFusion virtual directories and default documents for
     * a site
     */
    private void clearSiteForCF(String siteNum)
        throws ConnectorInstallerException
    {
        if (!siteNum.equals("0")) {
             clearVirtualDirectory(siteNum, "CFIDE");
             clearVirtualDirectory(siteNum, "cfdocs");
        }
        clearDefaultDocument(siteNum, "index.cfm");
    }

    /* |*************************
     * deletes ColdFusion virtual directories and default documents for
     * all sites
     */
    private void clearAllForCF(IISWebSites webSites)
        throws ConnectorInstallerException
    {
        clearSiteForCF("0");
        ListIterator iter = webSites.getGlobalLevelConfigured().listIterator();
        while (iter.hasNext()) {
            WebSite site = (WebSite) iter.next();
            clearSiteForCF(site.getMetabaseKey());
        }
    }

    /* |*************************
     * sets the script maps for the given site.
     */
    private void setScriptMaps(
        String siteNum, String mappings, String dllPath)
        throws ConnectorInstallerException
    {
        if (mappings.length() > 0) {
            if (handler.setIISScriptMap(
                "/" + siteNum, mappings, dllPath) != 0) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.IISCreateMappingsErr",
                    mappings, getSiteDisplayStr(siteNum)));
            }
            CIUtil.logDebug("Created application extensions for site " +
                getSiteDisplayStr(siteNum) + " for " + dllPath);
        }
    }

    /* |*************************
     * sets the script maps for all sites.
     */
    private void setAllScriptMaps(
        IISWebSites webSites, String mappings, String connectorPath)
        throws ConnectorInstallerException
    {
        ListIterator iter = webSites.getUnconfigured().listIterator();
        while (iter.hasNext()) {
            WebSite site = (WebSite) iter.next();
            setScriptMaps(site.getMetabaseKey(), mappings, connectorPath);
        }
    }

    /* |*************************
     * deletes the script maps of the connector and of the stub,
     * if any, for the given site.
     */
    private void clearScriptMaps(
        String siteNum, String dllPath, String stubPath)
        throws ConnectorInstallerException
    {
        clearScriptMaps(siteNum, dllPath);
        if (stubPath != null) {
            clearScriptMaps(siteNum, stubPath);
        }
    }

    /* |*************************
     * deletes the script maps associated with the given dll for the given site.
     */
    private void clearScriptMaps(
        String siteNum, String dllPath)
        throws ConnectorInstallerException
    {
        String siteArg = "/" + siteNum;
        // Remove the mappings only if they were added
        if (isIIS6 || wsInfo.getAllMappings().length() > 0) {
            if (handler.clearIISScriptMap(siteArg, dllPath) != 0) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.IISDeleteMappingsErr",
                    wsInfo.getAllMappings(), getSiteDisplayStr(siteNum)));
            }
            CIUtil.logDebug("Removed application extensions for site " +
                getSiteDisplayStr(siteNum) + " for " + dllPath);
        }
    }

    /* |**************************
     * clears set of script maps (file extensions) from the global site
     * and from each site configured at global level.
     */
    private void clearAllScriptMaps(IISWebSites webSites, String connectorPath)
        throws ConnectorInstallerException
    {
        // remove from global
        clearScriptMaps("0", connectorPath, getStubExtPath());
        // remove from the individual site
        ListIterator iter = webSites.getGlobalLevelConfigured().listIterator();
        while (iter.hasNext()) {
            WebSite site = (WebSite) iter.next();
            clearScriptMaps(site.getMetabaseKey(), connectorPath, getStubExtPath());
        }
    }

    /* |*************************
     * adds default document if not already present.
     */
    private void setDefaultDocument(String siteNum, String document)
        throws ConnectorInstallerException
    {
        if (document.length() > 0) {
            int iRet = handler.addDefaultDocument(
                "/" + siteNum, document);
            if (iRet < 0) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.IISAddDefaultDocErr",
                    document, getSiteDisplayStr(siteNum)));
            } else if (iRet == 0) {
                CIUtil.logDebug("Added default document " + document +
                    " for site " + getSiteDisplayStr(siteNum));
            }
        }
    }

    /* |*************************
     * delete default document if it exists in the list
     */
    private void clearDefaultDocument(String siteNum, String document)
        throws ConnectorInstallerException
    {
        if (document.length() > 0) {
            int iRet = handler.removeDefaultDocument("/" + siteNum, document);
            if (iRet < 0) {
                throw new ConnectorInstallerException(
                    RB.getString(this, "CI.IISRemoveDefaultDocErr",
                    document, getSiteDisplayStr(siteNum)));
            } else if (iRet == 0) {
                CIUtil.logDebug("Removed default document " + document +
                    " from site " + getSiteDisplayStr(siteNum));
            }
        }
    }

    /* |*************************
     * adds new dll, or dll stub, to web service extension
     */
    private void setWebServiceExtension(String dllPath)
        throws ConnectorInstallerException
    {
        int iRet = handler.setWebServiceExtension(
            JRUN_WEBSVCEXT_NAME, dllPath, JRUN_APP_TAG, JRUN_GROUP_ID);
        if (iRet < 0) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.IISCreateWebSvcExtErr",
                JRUN_WEBSVCEXT_NAME, dllPath));
        }
        if (iRet == 0) {
            CIUtil.logDebug("Added " + dllPath +
                " to web service extension \"" + JRUN_WEBSVCEXT_NAME + "\"");
        }
    }

    /* |*************************
     * removes dll, or dll stub, from web service extension
     */
    private void clearWebServiceExtension(String dllPath)
        throws ConnectorInstallerException
    {
        int iRet = handler.clearWebServiceExtension(dllPath);
        if (iRet < 0) {
            throw new ConnectorInstallerException(
                RB.getString(this, "CI.IISDeleteWebSvcExtErr",
                JRUN_WEBSVCEXT_NAME, dllPath));
        }
        if (iRet == 0) {
            CIUtil.logDebug("Removed " + dllPath +
                " from web service extension \"" + JRUN_WEBSVCEXT_NAME + "\"");
        }
    }

    private String getIniFileName() {
        return isIIS6 ? IIS6_WILDCARD_INI : IIS5_INI;
    }

    /**
     * @return stub path - null if not iis6
     */
    private String getStubExtPath() {
        return isIIS6 ? CIUtil.getJRunDir() + File.separator + IIS_CONNECTOR6_STUB : null;
    }

    String getConnectorName() {
        return isIIS6 ? IIS_CONNECTOR6_WILDCARD : IIS_CONNECTOR5;
    }

    String getConnectorStubName() {
        return IIS_CONNECTOR6_STUB;
    }

    boolean copyFiles(File jrunWsDir, boolean force)
        throws Exception
    {
        String connectorPath = jrunWsDir + File.separator + getConnectorName();
        String resourcePath = wsInfo.getResourcePath() + getConnectorName();
        boolean isCopied = CIUtil.extractConnector(
            resourcePath, connectorPath, force);

        if (isIIS6) {
            resourcePath = wsInfo.getResourcePath() + getConnectorStubName();
            isCopied = CIUtil.extractConnector(
                resourcePath, getStubExtPath(), false) || isCopied;
        }

        return isCopied;
    }

    static String getJRunScriptsDir() {
        return JRUN_SCRIPTS_DIR;
    }

    /* |*************************
     * filter that accepts only JRun log files
     * (starting with "jrun" and ending with ".log")
     */
    class JRunLogFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return (name.startsWith("jrun") && name.endsWith(".log"));
        }
    }
}
