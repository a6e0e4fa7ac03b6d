/*
 * Installs, removes, starts, stops and version-checks a connector for iPlanet and Sun ONE web
 * servers, working from the server's configuration directory held in wsInfo. Installing checks
 * obj.conf, refuses a server already recorded by PropertyFileEditor, reads magnus.conf and
 * obj.conf through iPlanetConfEditor, extracts the connector library into a new directory, inserts
 * the same ordered properties into both files and records the entry. Removing finds that
 * directory, strips the connector settings from both files, deletes it and drops the entry. Start
 * and stop go through the NT service named in startsvr.bat on Windows and through the start and
 * stop scripts elsewhere. Version checks fill the shared wsVersionStr, wsMajorVer and wsMinorVer
 * fields.
 */
package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

public class iPlanetInstaller extends WebServerInstaller {

    /**
     * The version text is taken from just after one of these prefixes in the errors log, up to the
     * next space.
     */
    private static final String VERSION_STRING_IPLANET = "iPlanet-WebServer-Enterprise/";
    private static final String VERSION_STRING_SUNONE = "Sun ONE Web Server ";

    private static final String OBJ_CONF_FILE = "/obj.conf";
    private static final String MAGNUS_CONF_FILE = "/magnus.conf";
    private static final String MIME_TYPES_FILE = "/mime.types";
    /**
     * Resolved against the server root, the parent of the configuration directory.
     */
    public static final String ERROR_LOG = "/logs/errors";

    private static final String SERVER_BIN_WIN_START = "startsvr.bat";
    private static final String SERVER_BIN_WIN_STOP  = "stopsvr.bat";
    /**
     * The Unix script names are appended directly to the server root string, hence the leading
     * slash.
     */
    private static final String SERVER_BIN_UNIX_START = "/start";
    private static final String SERVER_BIN_UNIX_STOP = "/stop";

    private static final int IPLANET_VERSION_MAJOR_3 = 3;// iPlanet web server 3.x
    private static final int IPLANET_VERSION_MAJOR_4 = 4; //iPlanet web server 4.x
    private static final int IPLANET_VERSION_MAJOR_6 = 6; //iPlanet web server 6.x

    private static final String CONNECTOR_WIN = "jrun_nsapi.dll";
    private static final String CONNECTOR_UNIX= "libjrun_nsapi.so";
    
    /**
     * Caches the NT service name; while it is still empty, getServiceName rereads the start script
     * on each call.
     */
    private String serviceName = "";

    iPlanetInstaller(){
        supportedVersionStr = "iPlanet Web Server 4.1, iPlanet Web Server 6.0, and Sun One Web Server 6.1";
        wsVersionStr = CIConstants.UNKNOWN_VALUE;
    }

    public void installConnector() throws Exception {
        // The server is restarted afterwards only if it is running now.
        installConnector(getStateWS().isStarted());
    }

    public void installConnector(boolean bRestart) throws Exception {
        File objConfFile = new File(wsInfo.getWebServerDir() + OBJ_CONF_FILE);

        // A missing obj.conf means the directory is not a server configuration directory, so
        // nothing is touched.
        if (! objConfFile.isFile()) {
            throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.InvalidConfigDir", objConfFile.getParent(), wsInfo.getWebServerDisplay()) );
        }

        PropertyFileEditor propEditor = new PropertyFileEditor();
        WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);
        if ( oldWsInfo != null ) {
            throw new ConnectorInstallerException(RB.getString(this, "CI.WebServerAlreadyConfigured"));
        }

        // An unrecognised version only logs a warning and installation continues.
        if ( ! isValidVersion() ) {
            CIUtil.logWarning( RB.getString(this, "ConnectorInstaller.WSVersionNotRecognized", supportedVersionStr) );
        }

        iPlanetConfEditor magnusConfEditor = new iPlanetConfEditor( new File(wsInfo.getWebServerDir() + MAGNUS_CONF_FILE), wsInfo.isColdFusion() );
        iPlanetConfEditor objConfEditor = new iPlanetConfEditor( objConfFile, wsInfo.isColdFusion() );

        // Both files are read before the connector directory is created, so a read error stops the
        // install before anything is written.
        magnusConfEditor.readFile();
        objConfEditor.readFile();

        File jrunWsDir = createJRunWsDir();

        try {
            String resource = wsInfo.getResourcePath() + getConnectorName();
            String connectorPath = jrunWsDir + File.separator + getConnectorName();
            CIUtil.extractConnector(resource, connectorPath, wsInfo.isForcedExtract());       
    
            OrderedProperties props = getConnectorProperties(connectorPath);

            props.put("funcs", "jruninit,jrunfilter,jrunservice");
            props.put("fn", "jruninit");

            Vector v = wsInfo.getAllMappingsVector();

            // Mappings become map0, map1 and so on in vector order; three mappings give map0 to
            // map2.
            for ( int i=0; i < v.size(); i++) {
                props.put( "map"+i, v.get(i) );
            }

            if (wsInfo.isColdFusion() && wsInfo.getCFWebRoot() != null){
                props.put("cfwebroot", wsInfo.getCFWebRoot());
            }

            // The same property set goes into magnus.conf first, then obj.conf.
            magnusConfEditor.insert(props);
            objConfEditor.insert(props);

            createReadmeFile();

            // The entry is recorded only after both configuration files have taken the properties.
            propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
            propEditor.writePropertyFile();
        } catch (Exception e) { 
            throw e;
        }

        try {
            // MIME types are only handled for ColdFusion, written back only when readFile returns
            // true, and any failure here is ignored.
            if ( wsInfo.isColdFusion() ) {
                iPlanetConfEditor mimeTypesEditor = new iPlanetConfEditor(new File(wsInfo.getWebServerDir()+MIME_TYPES_FILE), wsInfo.isColdFusion());
                if ( mimeTypesEditor.readFile() ) {
                    mimeTypesEditor.writeFile();
                }
            }
        } catch (Exception e) {
          // we don't want to fail because of unable to update MIME types.
        }

        if (bRestart) {
            restartWS();
        }    
    }

    public void removeConnector() throws Exception {
        removeConnector(getStateWS().isStarted());
    }

    public void removeConnector(boolean bRestart) throws Exception {
        PropertyFileEditor propEditor = new PropertyFileEditor();
        // When wsInfo has no connector directory, the recorded entry replaces wsInfo so later
        // steps use its directory and flags.
        File jrunWsDir = wsInfo.getJRunWebServerDir();
        if ( jrunWsDir == null ) {
            wsInfo = propEditor.findEntry(wsInfo);
            if (wsInfo == null){
                throw new ConnectorInstallerException( RB.getString( this, "CI.WebServerNotConfigured" ) );
            } else {
               jrunWsDir = wsInfo.getJRunWebServerDir();
            }
        }

        try {
            File magnusConf = new File( wsInfo.getWebServerDir() + MAGNUS_CONF_FILE );
            iPlanetConfEditor magnusConfEditor = new iPlanetConfEditor(magnusConf, wsInfo.isColdFusion() );
            File objConf = new File( wsInfo.getWebServerDir() + OBJ_CONF_FILE);
            iPlanetConfEditor objConfEditor = new iPlanetConfEditor(objConf, wsInfo.isColdFusion() );

            boolean jrunConfiguredMagnus = magnusConfEditor.readFile();
            boolean jrunConfiguredObj = objConfEditor.readFile();

            // Finding no connector settings in either file is only logged; removal still deletes
            // the directory and entry.
            if ( ! jrunConfiguredMagnus && ! jrunConfiguredObj ) {
                CIUtil.logDebug(RB.getString( this, "CI.NoConfigInConf", wsInfo.getWebServer(), wsInfo.getWebServerDir() ) );
            }

            // Each remove returns the connector directory named in the settings it removed, or
            // null.
            File magnusJRunDir = magnusConfEditor.remove();
            File objJRunDir = objConfEditor.remove();

            // A directory that differs from the recorded one is only logged, not treated as an
            // error.
            if ( magnusJRunDir != null && magnusJRunDir.compareTo(jrunWsDir) != 0 ) {
                CIUtil.logDebug( RB.getString( this, "CI.ConfigNoMatch", jrunWsDir.getPath(), magnusJRunDir.getPath(), magnusConf.getPath() ) );
            }

            if ( objJRunDir != null && objJRunDir.compareTo(jrunWsDir) != 0 ) {
                CIUtil.logDebug( RB.getString( this, "CI.ConfigNoMatch", jrunWsDir.getPath(), objJRunDir.getPath(), objConf.getPath() ) );
            }
        } catch (IOException io) {
            CIUtil.logDebug(io.getMessage());
            throw io;
        }
        removeJRunWsDir();
        propEditor.removeEntry(jrunWsDir.getName());
        propEditor.writePropertyFile();

        if (bRestart) {
            restartWS();
        }
    }

    public void modifyConnector() throws Exception {
        modifyConnector(getStateWS().isStarted());  
    }
    public void modifyConnector(boolean bRestart) throws Exception {
        // Always throws; modification is not supported for this server.
        throw new ConnectorInstallerException("modifyConnector TBD");
    }

    public boolean upgradeConnector(boolean bRestart) throws Exception {
        // Always throws, so callers must remove and reinstall instead.
        throw new ConnectorInstallerException("The connector must be removed and reinstalled.");
    }

    public void getConnectorConfig() throws Exception {
        throw new ConnectorInstallerException("getConnectorConfig TBD");
    }

    public void startWS() throws WebServerException {
        // A backslash separator is taken to mean Windows.
        if ( File.separatorChar == '\\' ) {
            try {
                // A false result and an exception both end in the WebServerException below; the
                // exception detail is dropped.
                if ( (new Win32Handler()).startNTService( getServiceName() ) ) {
                    CIUtil.logInfo( RB.getString(this, "ConnectorInstaller.StartNTService", getServiceName()) );
                    return;
                }
            } catch (Exception e) {
            }
            throw new WebServerException( wsInfo.getWebServer(),
                                            RB.getString(this, "ConnectorInstaller.StartNTServiceErr", getServiceName()) );
        } else {
            try {
                String cmd = getServerRoot() + SERVER_BIN_UNIX_START;

                // Any exception from running the script ends in the WebServerException below.
                CIUtil.exec(cmd, false);
                CIUtil.logInfo( RB.getString(this, "ConnectorInstaller.StartService", wsInfo.getWebServerDisplay()) );
                return;
            } catch (Exception e) {
            }

            throw new WebServerException( wsInfo.getWebServer(), RB.getString(this, "ConnectorInstaller.StartServiceErr", wsInfo.getWebServerDisplay()) );
        }
    }

    public void stopWS() throws WebServerException {
        if ( File.separatorChar == '\\' ) {
            try {
                if ( (new Win32Handler()).stopNTService( getServiceName() ) ) {
                    CIUtil.logInfo( RB.getString(this, "ConnectorInstaller.StopService", getServiceName()) );
                    return;
                }
            } catch (Exception e) {
            }

            throw new WebServerException( wsInfo.getWebServer(),
                                          RB.getString(this, "ConnectorInstaller.StopNTServiceErr", getServiceName()) );

        } else {
            try {
                String cmd = getServerRoot() + SERVER_BIN_UNIX_STOP;

                CIUtil.exec(cmd, false);

                CIUtil.logInfo( RB.getString(this, "ConnectorInstaller.StopService", wsInfo.getWebServerDisplay()) );
                return;
            } catch (Exception e) {
            }

            throw new WebServerException( wsInfo.getWebServer(), RB.getString(this, "ConnectorInstaller.StopServiceErr", wsInfo.getWebServerDisplay()) );
        }
    }
    
    public void restartWS() throws WebServerException {
        // If stopping throws, start is never tried.
        stopWS();
        startWS();
    }

    public WebServerState getStateWS() {
        WebServerState wsState = new WebServerState();

        // Only Windows services can be queried; other platforms always report an unknown state.
        if (File.separatorChar == '\\') {
            wsState =  getNTServiceState(getServiceName());
        } else {
            wsState.setUnknown();
        }

        if (Trace.ci)
            Trace.trace( wsInfo.getWebServerDisplay() + " state is " + wsState );
        return wsState;
    }

    // Reads the NT service name from the "net start <name>" line of the start script.
    private String getServiceName() {
        // On non-Windows platforms this returns the empty string.
        if (serviceName.length()==0 && File.separatorChar=='\\' ) {
            BufferedReader in = null;
            try{
                in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(getServerRoot(), SERVER_BIN_WIN_START))));
                String s;
                while ((s = in.readLine()) != null) {
                    String line = s.trim();
                    // For the line "net start https-host" the remainder after "net" is "start
                    // https-host" and the name becomes "https-host"; a remainder containing a
                    // space is skipped.
                    if (line.startsWith("net")) {
                        line = line.substring(line.indexOf("net") + "net".length()).trim();
                        if (!line.startsWith("start")) {
                            continue;
                        }
                        line = line.substring(line.indexOf("start") + "start".length()).trim();

                        if (line.indexOf(" ") < 0) {
                            serviceName = line;
                            break;
                        }
                    }
                }
            } catch(Exception e ) {
            } finally {
                try {
                    // If the script could not be opened, in is null and the resulting exception is
                    // swallowed here.
                    in.close();
                } catch (Exception ioe ) {
                }
            }
        }
        return serviceName;
    }

    public boolean isValidVersion() {
        // Prefer the version reported through the "WSConfig.WebServerVersion" system property.
        if ( parseVersionStr( System.getProperty( "WSConfig.WebServerVersion" ) ) ) {
            return true;
        }

        // The iPlanet prefix is tried first; the Sun ONE check reopens and rescans the same log.
        return (isValidVersion(VERSION_STRING_IPLANET, getServerRoot() + ERROR_LOG ) || 
                isValidVersion(VERSION_STRING_SUNONE, getServerRoot() + ERROR_LOG ) );
    }

    //returns server root dir
    String getServerRoot() {
        // For a configuration directory /srv/https-host/config the root is /srv/https-host.
        File dir = new File(wsInfo.getWebServerDir());
        return dir.getParent();
    }

    boolean isValidVersion(String idStr, String errorLog) {
        boolean valid = false;

        File errorsFile;
        BufferedReader reader = null;

        try{
            errorsFile = new File( errorLog );
            reader = new BufferedReader( new FileReader( errorsFile ) );
            String s = null;
            // Only the first line containing idStr is examined; the loop breaks after it whether
            // or not a version was parsed.
            while ( (s = reader.readLine()) != null ) {
                int beginIndex = s.indexOf(idStr);
                if ( beginIndex < 0 ) {
                    continue;
                }

                beginIndex = beginIndex+idStr.length();
                int endIndex = s.indexOf( " ", beginIndex);
                // The version must be followed by a space, so "iPlanet-WebServer-Enterprise/6.0SP2
                // B" yields "6.0SP2" while a line ending right after the version yields nothing.
                if ( endIndex > beginIndex ) {
                    wsVersionStr = s.substring(beginIndex, endIndex);
                    valid = parseVersionStr(wsVersionStr);
                }
                break;
            }
        } catch (Exception ioe ) {
            // A missing or unreadable log just leaves the result false.
            if (Trace.ci)
                ioe.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e ) {
            }
        }

        return valid;
    }

    boolean parseVersionStr( String verStr ) {
        if ( verStr == null ) {
            return false;
        }

        // Splits on dots and spaces; at least a major and a minor token are needed.
        StringTokenizer tok = new StringTokenizer(verStr,". ");
        if ( tok.countTokens() >= 2 ) {
          // A non-numeric major token makes parseInt throw a NumberFormatException.
          wsMajorVer = Integer.parseInt( tok.nextToken() );
          String minor = tok.nextToken();
          char [] arr = new char[ minor.length() ];
          minor.getChars( 0, minor.length(), arr, 0 );

          StringBuffer minorVerStr = new StringBuffer();
          // Only the leading digits of the minor token count, so "0SP2" gives 0; if the token
          // starts with a non-digit, wsMinorVer keeps its previous value.
          for ( int i=0;
                ( i < minor.length() ) && Character.isDigit( arr[i] );
                i++ ) {

            minorVerStr.append( arr[i] );
            wsMinorVer = Integer.parseInt( minorVerStr.toString() );
          }

          if ( isSupportedVersion() ) {
            if (Trace.ci)
              Trace.trace( RB.getString( this, "CI.VersionIsSupported", wsInfo.getWebServerDisplay(), wsVersionStr ) );
            return true;
          }
        }

        return false;
    }

    boolean isSupportedVersion() {
        // Accepts any 4.x, major 6 or higher, and exactly 3.6; so 6.1 passes while 5.0 and 3.5
        // fail.
        return ( wsMajorVer == IPLANET_VERSION_MAJOR_4 ) ||
                ( wsMajorVer >= IPLANET_VERSION_MAJOR_6) ||
                ( wsMajorVer == IPLANET_VERSION_MAJOR_3 && wsMinorVer == 6 );
    }

    String getConnectorName() {
        return ( File.separatorChar == '\\' ) ? CONNECTOR_WIN : CONNECTOR_UNIX;
    }

    /**
     * Extracts the same library to the same path as installConnector, returning the result of
     * extractConnector.
     */
    boolean copyFiles( File jrunWsDir, boolean force ) throws Exception {
        String resource = wsInfo.getResourcePath() + getConnectorName();
        String connectorPath = jrunWsDir + File.separator + getConnectorName();

        return CIUtil.extractConnector(resource, connectorPath, force);
    }

    /**
     * Probes a directory with a throwaway installer; any exception gives false.
     */
    public static boolean isValidVersion( String wsDir ) {
        iPlanetInstaller installer;
        try {
            installer = new iPlanetInstaller();
            installer.wsInfo = new WebServerInfo();
            installer.wsInfo.setWebServer("iPlanet");
            installer.wsInfo.setWebServerDirectory( wsDir );

            return installer.isValidVersion();
        }catch(Exception e){
            //do not care
        }
        return false;
    }
}
