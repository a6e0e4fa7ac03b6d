/*
 * Drives a Zeus web server through its webctl control script and finds the server's paths from the
 * configured web server directory. The start, stop and restart methods each build a command with
 * getScriptCmd and run it through CIUtil.exec. A run counts as failed when exec throws or returns
 * a nonzero exit code. The server root and the virtual server name are each worked out once and
 * then cached, and both feed the script command and the version check.
 */
package solberel.connectorinstaller;

import java.io.File;

import solberel.util.RB;

/**
 * Specialized installer class to handle Zeus.
 */
public class ZeusInstaller extends NESInstaller {

    /**
     * Cached ZEUSHOME; it stays null until getServerRoot first runs.
     */
    private String zeushome = null;
    /**
     * Cached virtual server name, filled by getVirtualServer.
     */
    private String virtualServer = null;

    private static final String VERSION_STRING = "INFO:Version ";
    private static final String ERROR_LOG = "/web/log/errors";

    private static final String CTL_SCRIPT_PATH = "/webadmin/bin";
    private static final String CTL_SCRIPT = "/webctl";
    private static final String START_CTL_ARG = "start";
    private static final String STOP_CTL_ARG = "stop";
    private static final String RESTART_CTL_ARG = "restart";

    /**
     * isSupportedVersion accepts only this exact major version.
     */
    private static final int ZEUS_VERSION_MAJOR = 4;


    ZeusInstaller() {
        // set supported version in constructor so that the error message displays the correct information
        supportedVersionStr = "4.0 or higher";
    }

    public void startWS() throws WebServerException {
        boolean bException = false;
        int exitCode = 0;

        try {
            exitCode = CIUtil.exec(getScriptCmd(START_CTL_ARG));
        }
        catch (Exception e) {
            // A separate flag is needed because exitCode is still 0 when exec throws.
            bException = true;
        }

        if (exitCode != 0 || bException)
            throw new WebServerException(wsInfo.getWebServer(), RB.getString(this, "ConnectorInstaller.StartServiceErr", wsInfo.getWebServerDisplay()));

        CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StartService", wsInfo.getWebServerDisplay()));
    }

    public void stopWS() throws WebServerException {
        boolean bException = false;
        int exitCode = 0;

        try {
            exitCode = CIUtil.exec(getScriptCmd(STOP_CTL_ARG));
        }
        catch (Exception e) {
            bException = true;
        }

        if (exitCode != 0 || bException)
            throw new WebServerException(wsInfo.getWebServer(), RB.getString(this, "ConnectorInstaller.StopServiceErr", wsInfo.getWebServerDisplay()));

        CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StopService", wsInfo.getWebServerDisplay()));
    }

    public void restartWS() throws WebServerException {
        boolean bException = false;
        int exitCode = 0;

        try {
            exitCode = CIUtil.exec(getScriptCmd(RESTART_CTL_ARG));
        }
        catch (Exception e) {
            bException = true;
        }

        if (exitCode != 0 || bException)
            throw new WebServerException(wsInfo.getWebServer(), RB.getString(this, "ConnectorInstaller.RestartServiceErr", wsInfo.getWebServerDisplay()));

        CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.RestartService", wsInfo.getWebServerDisplay()));
    }

    /**
     * Example: config dir /opt/zeus/web/https-www/conf walks up to /opt/zeus, so the error log is
     * /opt/zeus/web/log/errors. The config dir must be at least three levels deep.
     */
    String getServerRoot() {
        if (zeushome == null) {
            // derive ZEUSHOME as the directory three levels above the web server config directory

            zeushome = new File(wsInfo.getWebServerDir()).getParentFile().getParentFile().getParent();

            CIUtil.logDebug("ZEUSHOME is " + zeushome);
        }
        return zeushome;
    }

    public boolean isValidVersion() {
        // Passes the version marker and the error log path to the inherited check.
        return isValidVersion(VERSION_STRING, getServerRoot() + ERROR_LOG);
    }

    boolean isSupportedVersion() {
        return wsMajorVer == ZEUS_VERSION_MAJOR;
    }

    private String getVirtualServer() throws ConnectorInstallerException {
        if (virtualServer == null) {
            // derive the virtual server name from the parent of the web server config directory, which must be named "https-<name>"

            final String tag = "https-";
            String dir = new File(wsInfo.getWebServerDir()).getParentFile().getName();

            // The name must start with the tag and have text after it, so "https-www" gives "www"
            // while a bare "https-" throws.
            if (dir.indexOf(tag) == 0 && dir.length() > tag.length())
               virtualServer = dir.substring(tag.length());
            else
               throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.InvalidConfigDir", wsInfo.getWebServerDir(), wsInfo.getWebServerDisplay()));
        }
        return virtualServer;
    }

    private String getScriptCmd(String scriptOption) throws ConnectorInstallerException {
        String scriptPath = getServerRoot() + CTL_SCRIPT_PATH;

        // point the working directory at the control script directory
        System.setProperty("user.dir", scriptPath);

        // Example: with root /opt/zeus and virtual server www, start gives
        // "/opt/zeus/webadmin/bin/webctl --action=start --vs=www --quiet".
        return (scriptPath + CTL_SCRIPT + " --action=" + scriptOption + " --vs=" + getVirtualServer() + " --quiet");
    }
}
