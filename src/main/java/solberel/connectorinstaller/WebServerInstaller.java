package solberel.connectorinstaller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * Base class for performing installation and configuration of connectors in the web servers
 */


public abstract class WebServerInstaller {

  /**
   * Web server configuration settings
   */

  protected WebServerInfo wsInfo;
  
  /**
   * JRun's JNDI settings in the web server configuration files
   */

  protected CIJndi jrunInfo;
  
  /**
   * @deprecated web server major version
   */

  protected int wsMajorVer = 0;

  /**
   * @deprecated web server minor version
   */

  protected int wsMinorVer = 0;
  
  /**
   * @deprecated web server build number
   */

  protected int wsBuildNum = 0;

  /**
   * the web server version as an arbitrary string used for display when provided
   */

  protected String wsVersionStr = "";
  
   /**
    * a string describing the supported versions of each web server to be displayed when the web server version is not supported
    */

  protected String supportedVersionStr = "";

  /**
   * factory method to return a WebServerInstaller object for the specified web server type 
   * @param wsInfo web server configuration settings
   * @param jrunInfo JRun's JNDI settings in the web server configuration files.  use this parameter when the web server is about to be configured. 
   * @return a WebServerInstaller object for the specified web server type
   * @throws ConnectorInstallerException
   */

  public static WebServerInstaller createObject(WebServerInfo wsInfo, CIJndi jrunInfo) throws ConnectorInstallerException {
    WebServerInstaller wsInstaller = null;
    Class classDefinition;
    
    wsInfo.dump(jrunInfo != null);	// only log jrunInfo when we're configuring
    String wsType = wsInfo.getWebServer();
    try {
      classDefinition = Class.forName("solberel.connectorinstaller." + wsType + "Installer");
      wsInstaller = (WebServerInstaller) classDefinition.newInstance();
      wsInstaller.wsInfo = wsInfo;
      wsInstaller.jrunInfo = jrunInfo;
      return wsInstaller;
    }
    
    catch ( Exception ex) {
      // translate the exception without adding the exception trace
      throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.WSNotSupported", wsType));
    }
  }
  
  /**
   * factory method to return a WebServerInstaller object for the specified web server type  
   * @param wsInfo web server configuration settings
   * @return a WebServerInstaller object for the specified web server type
   * @throws ConnectorInstallerException
   */

  public static WebServerInstaller createObject(WebServerInfo wsInfo) throws ConnectorInstallerException {
    return (WebServerInstaller.createObject(wsInfo, null));
  }
  
  /**
   * installs and configures a connector in the web server 
   * @throws Exception 
   */

  public abstract void installConnector() throws Exception;
  
  /**
   * installs and configures a connector in the web server
   * @param bRestartWS flag that indicates whether or not this method should restart the web server when it's finished
   * @throws Exception
   */

  public abstract void installConnector(boolean bRestartWS) throws Exception;
  
  
  /**
   * removes a previously installed connector from the web server
   * @throws Exception
   */

  public abstract void removeConnector() throws Exception;
  
  /**
   * removes a previously installed connector from the web server
   * @param bRestartWS flag that indicates whether or not this method should restart the web server when it's finished
   * @throws Exception
   */

  public abstract void removeConnector(boolean bRestartWS) throws Exception;
  
  /**
   * modifies the JRun configuration previously installed in the web server configuration files
   * @throws Exception
   */

  public abstract void modifyConnector() throws Exception;
  
  /**
   * modifies the JRun configuration previously installed in the web server configuration files
   * @param bRestartWS flag that indicates whether or not this method should restart the web server when it's finished
   * @throws Exception
   */

  public abstract void modifyConnector(boolean bRestartWS) throws Exception ;
  
  /**
   * displays previously installed connector settings found in the web server configuration files
   * @throws Exception
   */

  public abstract void getConnectorConfig() throws Exception;
  
  /**
   * restarts the web server
   * @throws WebServerException
   */

  public abstract void restartWS() throws WebServerException;
  
  /**
   * starts the web server 
   * @throws WebServerException
   */

  public abstract void startWS() throws WebServerException;
  
  /**
   * stops the web server
   * @throws WebServerException
   */

  public abstract void stopWS() throws WebServerException;

  /**
   * returns the web server state (started, stopped or unknown)
   * @return the WebServerState of the web server
   * @throws Exception
   */

  public abstract WebServerState getStateWS() throws Exception;
  
  /**
   * validates the web server version
   * @return true if web server's version is valid
   * @throws ConnectorInstallerException
   */

  public abstract boolean isValidVersion() throws ConnectorInstallerException;
  
  /**
   * returns the connector string used in the web server config file
   * @return the connector name used in the web server config files
   * @throws ConnectorInstallerException
   */

  abstract String getConnectorName() throws ConnectorInstallerException ;

  /**
   * copies files between JRun data directory and web server directory
   * @param jrunWsDir JRun data directory that contains the configuration files to be copied
   * @param bRunningWS flag indicating whether or not the web server is currently running
   * @return true if the connector files were updated
   * @throws Exception
   */

  abstract boolean copyFiles(File jrunWsDir, boolean bRunningWS) throws Exception;

  /**
   * checks web server version, stops the web server, copies connector shared library & configuration files to JRun data dir 
   * @return true if the connector shared library & conf files were upgraded
   * @throws Exception
   */

  public boolean upgradeConnector() throws Exception {
    return upgradeConnector(getStateWS().isStarted());
  }

  /**
   * checks web server version, stops the web server, copies the connector shared library & other configuration files to JRun data directory
   * @param bRestartWS flag that indicates whether or not this method should restart the web server when it's finished
   * @return true if the connector shared library & other configuration files were upgraded
   * @throws Exception
   */

  public boolean upgradeConnector(boolean bRestartWS) throws Exception {
    boolean isUpgraded = false;    
    File jrunWsDir = wsInfo.getJRunWebServerDir();
    
    if (jrunWsDir == null) {
        PropertyFileEditor propEditor = new PropertyFileEditor();
        wsInfo = propEditor.findEntry(wsInfo); // updates the wsinfo object with the jrunws directory

        if ( wsInfo == null)
           throw new ConnectorInstallerException(RB.getString(this, "CI.WebServerNotConfigured"));
        else
           jrunWsDir = wsInfo.getJRunWebServerDir();
    }

    try {
     /**
      * we only stop the web server on NT
      */

      if ( bRestartWS && File.separatorChar == '\\' )
        stopWS();
    }
    catch (WebServerException e) {
      CIUtil.logInfo(e.getLocalizedMessage());
    }

    isUpgraded = copyFiles(jrunWsDir, true);

    try {
      if ( bRestartWS ) {
        if ( File.separatorChar == '\\')
          startWS();
        else if ( isUpgraded )
          restartWS();
      }
    }
    catch (WebServerException e) {
      // display but ignore exceptions thrown by web server operations (start or stop)
      CIUtil.logInfo(e.getLocalizedMessage());
    }

    return (isUpgraded);
 
  }

  /**
   * helper method to get the state of an NT service. That is, whether the service is disabled, stopped or started
   * @param serviceName name of the service 
   * @return WebServerState of the NT service
   */

  WebServerState getNTServiceState(String serviceName) {
    return (getNTServiceState(serviceName, serviceName));
  }
  
  /**
   * helper method to get the state of an NT service. That is, whether the service is disabled, stopped or started
   * this version is similar to previous, except that it provides a "more user friendly" display alternative to the actual service name in logging messages
   * @param serviceName name of the service whose state will be retrieved
   * @param displayName name of the service to use when logging messages  
   * @return WebServerState of the NT service
   */

  WebServerState getNTServiceState(String serviceName, String displayName) {
    int statusCode;
    WebServerState wsState = new WebServerState();
    
    try {
      if (new Win32Handler().isNTServiceDisabled(serviceName)) {
        wsState.setDisabled();
        CIUtil.logInfo(RB.getString(this, "CI.WebServerDisabled", displayName));
      }

        statusCode = new Win32Handler().statusNTService(serviceName);
        if (statusCode == Win32Handler.SERVICE_STOPPED)
          wsState.setStopped();
        else if (statusCode != Win32Handler.SERVICE_ERROR)
          wsState.setStarted();
    }
    catch (Exception e) {
        wsState.setUnknown();
    }      

    if (Trace.ci)
      Trace.trace(displayName + " (" + serviceName + ") service state is " + wsState);

	return(wsState);
  }
  

  /**
   * returns the JRun serverstore file for the web server directory.  used where the we build the connector*.conf files
   * @return the fully-qualified serverstore file name
   */

  String getServerstoreFile() {
    File storeFile = new File(wsInfo.getJRunWebServerDir(), "jrunserver.store"); 
    return FileUtils.normalizeSeparator(storeFile.getPath());
  }

   /**
    * Creates a README.TXT file in the JRun data directory that describes the usage of that directory
    * @return the file created
    * @throws ConnectorInstallerException
    */

  File createReadmeFile() throws ConnectorInstallerException {
    File readmeFile = new File(wsInfo.getJRunWebServerDir(), "README.txt");
    PrintWriter pw;

    try {
        pw = new PrintWriter(new BufferedWriter(new FileWriter(readmeFile)));
        pw.println("This file was created by the JRun Connector Installer.");
        pw.println("Do not delete this directory or the files in it because your web server");
        pw.println("configuration files contain references to the files in this directory.\n");
        pw.println("web server: " + wsInfo.getWebServer());
        if (wsVersionStr.length() > 0 )
          pw.println("web server version: " + wsVersionStr);
        if (wsInfo.getWebServer().equals("IIS"))
          pw.println("IIS web site: " + ((IISInstaller) this).getSiteDisplayStr());
        else
          pw.println("directory: " + wsInfo.getWebServerDir());

        pw.close();
        CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.CreateFile", readmeFile));
        return readmeFile;
    }
    catch (Exception e) {
        throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstaller.WriteFileErr", readmeFile));
    }
  }

  /**
   * creates a JRunHome/1-n directory that will be used to store the configuration files
   * @return the JRun data directory created
   * @throws ConnectorInstallerException
   */

  File createJRunWsDir() throws ConnectorInstallerException {
    if (wsInfo.getJRunWebServerDir() == null) {
      String jrunDir = CIUtil.getJRunDir();
      boolean bDir = false;
      
      for (int i=1; i<512; i++) {
        File d = new File(jrunDir + File.separator + i);
        if (!d.isDirectory()) {
          if (d.mkdir()) {
            wsInfo.setJRunWebServerDir((d));   // should only create one!
            bDir = true;
            break;
          }
          else {
            CIUtil.logDebug(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.WriteDirErr", d));
          }
        }
      }
      if (!bDir)
        throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.WriteDirErr", jrunDir + File.separator + "1-512"));

     /**
      * make the directory executable on unix and ensure we can write to it so we can delete it if we have to 
      */

      CIUtil.makeExecutableAndWritable(wsInfo.getJRunWebServerDir().getPath());
    }
    return (wsInfo.getJRunWebServerDir());
  }

  /**
   * removes the JRun data dir in case there is a problem configuring the web server, etc.
   */

  void removeJRunWsDir() {
    CIUtil.deleteDir(wsInfo.getJRunWebServerDir());
    wsInfo.setJRunWebServerDir(null);
  }
  
  /**
   * returns the initial set of properties that are written to the connector's properties file 
   * the set of properties is provided in this method so that all connector implementations will have the same set of properties
   * @param connectorName the name of the shared library
   * @return an OrderedProperties object containing the properties to be written to the connector's properties file
   * @throws ConnectorInstallerException
   */

  OrderedProperties getConnectorProperties(String connectorName) throws ConnectorInstallerException {
    OrderedProperties props = new OrderedProperties();
    
    props.put("verbose", "" + wsInfo.getVerboseLogging());    
    props.put("apialloc", "" + wsInfo.getApialloc());    
    props.put("ssl", "" + jrunInfo.getSSL());    
    props.put("serverstore", getServerstoreFile());   
    props.put("bootstrap", jrunInfo.getProxyServerUrl());    
    props.put("shlib", connectorName);    
    props.put("ignoresuffixmap", String.valueOf(wsInfo.getFilterPrefix()));
    props.put("errorurl", "<optionally redirect to this URL on errors>");    
    props.put("proxyretryinterval", "<number of seconds to wait before trying to reconnect to unreachable clustered server>");    
    props.put("connecttimeout", CIConstants.CONNECT_TIMEOUT_IN_SEC);    
    props.put("recvtimeout", CIConstants.RECV_TIMEOUT_IN_SEC);    
    props.put("sendtimeout", CIConstants.SEND_TIMEOUT_IN_SEC);

    return (props);
  }
}
