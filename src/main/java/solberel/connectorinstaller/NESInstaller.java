/*
 * Checks whether a Netscape Enterprise Server install has a usable version. isValidVersion first
 * tries the WSConfig.WebServerVersion system property and otherwise searches the server's error
 * log for the "Netscape-Enterprise/" prefix. The static helper does the same check for a given
 * directory.
 */
package solberel.connectorinstaller;

/**
 * 
 * Netscape Web Server installer
 *
 */  

public class NESInstaller extends iPlanetInstaller {
    
    private static final String VERSION_STRING = "Netscape-Enterprise/";
    private static final int NES_VERSION_MAJOR_6 = 6;

    NESInstaller() {
        supportedVersionStr = "Netscape Enterprise Server 6.0 and "+
                              "Netscape Enterprise Server 6.1";
    }

    public boolean isValidVersion() {
        if (parseVersionStr(System.getProperty("WSConfig.WebServerVersion")))
            return true;

        // Used only when parseVersionStr rejects the system property value; the log file is found
        // under the server root.
        return isValidVersion(VERSION_STRING, getServerRoot()+ERROR_LOG);
    }

    boolean isSupportedVersion() {
        // Any major version of 6 or above passes, so 6 and 7 are accepted while 4 is not.
        if (wsMajorVer >= NES_VERSION_MAJOR_6) {
            return true;
        } else {
            return false;
        }
    }

    // convenient method to check the version of Netscape Web Server
    public static boolean isValidVersion(String wsDir) {
        try {
            NESInstaller installer = new NESInstaller();
            installer.wsInfo = new WebServerInfo();
            installer.wsInfo.setWebServer("NES");
            installer.wsInfo.setWebServerDirectory(wsDir);
            return installer.isValidVersion();
        } catch (Exception e) {
            return false;
        }
    }

}
