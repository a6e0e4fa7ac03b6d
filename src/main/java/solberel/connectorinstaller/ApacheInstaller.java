package solberel.connectorinstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import solberel.util.OrderedProperties;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * Provides capabilities to install, remove or modify WebServer connector
 * configurations.
 * <p>
 * Installs mod_jrun.so or mod_jrun20.so to the WebServer Installation.
 * Adds the key/value pair(s) to the Apache configuration.
 * 
 */
public class ApacheInstaller extends WebServerInstaller {

	// Apache Controlled
	private String serviceName = "";
	private File serverRoot = null;
	private String serverBinPath = null;
	private String scriptPath = null;
	private String resourceName = null;
	private boolean isStronghold = false;
    private int apache2PatchLevel;

	// Constants
	private final static String CONF_FILE = "/httpd.conf";
	private final static String[] ntBinPaths =
		{ "apache.exe", "bin/apache.exe" };
	private final static String[] unixBinPaths =
		{
			"bin/httpd",
			"/usr/sbin/httpd",
			"/usr/local/apache/bin/httpd",
			"/usr/apache/bin/httpd",
			};
	private final static String[] unixScriptPaths =
		{
			"bin/apachectl",
			"/usr/sbin/apachectl",
			"/etc/init.d/httpd",
			"/etc/init.d/apache",
			"/etc/rc.d/init.d/httpd",
			"/etc/rc.d/init.d/apache",
			"/sbin/init.d/apache",
			"/sbin/init.d/httpd",
			"/usr/local/apache/bin/apachectl",
			"/usr/apache/bin/apachectl",
			};
	private final static String[] unixStrongholdScriptPaths =
		{ "bin/strongholdctl", "/usr/local/stronghold/bin/strongholdctl" };

	private static final String START_ARG_UNIX = " start";
	private static final String STOP_ARG_UNIX = " stop";
	private static final String RESTART_ARG_UNIX = " restart";
	private static final String STATUS_ARG_UNIX = " status";

	private final static String CONNECTOR_APACHE = "mod_jrun.so";
	private final static String CONNECTOR_APACHE2 = "mod_jrun20.so";
	private final static String CONNECTOR_APACHE2_RH89DIR = "intel-redhat8/";
	private static int AP_SERVER_PATCHLEVEL = 43;
	private static int AP_SERVER_PATCHLEVEL_RH89 = 40;
	private static final String APACHE2_MMN_MAJOR = "20020903";
	private static final String APACHE2_MMN_MAJOR_RH89 = "20020628";
	
	/**
	 * Constructor.
	 */
	ApacheInstaller() throws ConnectorInstallerException, IOException {
        apache2PatchLevel = AP_SERVER_PATCHLEVEL;
		supportedVersionStr = "1.3.12 or higher and 2.0." + AP_SERVER_PATCHLEVEL 
        + " or higher, " +
        "if not Red Hat 8 or 9, or 2.0." + AP_SERVER_PATCHLEVEL_RH89 + " or higher, if Red Hat 8 or 9";
        wsVersionStr = CIConstants.UNKNOWN_VALUE;
	}

	/**
	 * Installs the WebServer connector and determine whether the web server
	 * needs to be restarted.
	 */
	public void installConnector() throws Exception {
		installConnector(getStateWS().isStarted());
	}
	
	/**
	 * Installs the WebServer connector.
	 * 
	 * @param bRestart
	 *            Determines whether the web server needs to be restarted.
	 */
	public void installConnector(boolean bRestart) throws Exception {

		// Make sure config dir is valid
		File confFile = new File(wsInfo.getWebServerDir() + CONF_FILE);
		if (!confFile.isFile()) {
			throw new ConnectorInstallerException(
				RB.getString(
					this,
					"ConnectorInstaller.InvalidConfigDir",
					confFile.getParent(),
                    wsInfo.getWebServerDisplay()));
		}

		// Already configured?
		PropertyFileEditor propEditor = new PropertyFileEditor();
		WebServerInfo oldWsInfo = propEditor.findEntry(wsInfo);
		if (oldWsInfo != null) {
			throw new ConnectorInstallerException(
				RB.getString(this, "CI.WebServerAlreadyConfigured"));
		}

		// Is WebServer installation version supported
		if (!isValidVersion() && wsMajorVer == 2 && wsMinorVer == 0 && wsBuildNum < apache2PatchLevel) {
			throw new WSVersionNotSupportedException(
				RB.getString(this, "CI.Apache2MinVersion", wsVersionStr, 
                    String.valueOf(apache2PatchLevel)));
		}
        
        // Is mod_so configured as a dynamically shared object?
        checkDsoConfigured();

		// Apache bin/httpd
		getServerBinPath();

		// Apache bin/apachectl
		if (File.separatorChar == '/' && bRestart) {
			getScriptPath();
		}

		// Modify httpd.conf
		ApacheConfEditor confEditor = new ApacheConfEditor(confFile, wsInfo.isColdFusion());
		confEditor.readApacheFile();

		// create all necessary dirs, install mod_jrun.so/mod_jrun20.so
		File jrunWsDir = createJRunWsDir();
		copyFiles(jrunWsDir, wsInfo.isForcedExtract());

		// Apache: JRunConfig map, cfwebroot, all
		String connectorPath =
			jrunWsDir + File.separator + getConnectorName();
		OrderedProperties props = getConnectorProperties(connectorPath);
		props.put("module", getModuleName());
		props.put("map", wsInfo.getAllMappings(" "));
		if (wsInfo.isColdFusion() && wsInfo.getCFWebRoot() != null) {
			props.put("cfwebroot", wsInfo.getCFWebRoot());
		}
		confEditor.insert(props);

		// README, update jrun.properties, and restart web server
		createReadmeFile();
		propEditor.updateEntry(jrunWsDir.getName(), wsInfo, jrunInfo);
		propEditor.writePropertyFile();
		if (bRestart) {
			restartWS();
		}
	}


	/**
	 * Removes the WebServer connector and determines whether
	 * the web server needs to be restarted.
	 */
	public void removeConnector() throws Exception {
		removeConnector(getStateWS().isStarted());
	}
	
	/**
	 * Removes the WebServer connector.
	 * 
	 * @param bRestart Determines whether the web server needs to be restarted.
	 */
	public void removeConnector(boolean bRestart) 
		throws Exception {

		PropertyFileEditor propEditor = new PropertyFileEditor();

		// extract jrun_ws0 (or whatever) from jrun.properties
		File jrunWsDir = wsInfo.getJRunWebServerDir();
		if (jrunWsDir == null) {
			wsInfo = propEditor.findEntry(wsInfo);
			if (wsInfo == null) {
				throw new ConnectorInstallerException(
					RB.getString(this, "CI.WebServerNotConfigured"));
				}
			jrunWsDir = wsInfo.getJRunWebServerDir();
		}
		if (Trace.ci) 
			Trace.trace("removeConnector(" + bRestart + "): jrunWsDir is " + jrunWsDir);
		if (Trace.ci)
			Trace.trace("removeConnector(): script is " + wsInfo.getApacheScriptPath());		
		// Modify httpd.conf
		try {	
			ApacheConfEditor confEditor =
				new ApacheConfEditor(new File(wsInfo.getWebServerDir() + CONF_FILE), 
					wsInfo.isColdFusion());
			confEditor.readApacheFile();
			confEditor.remove();
		}
		catch(IOException io) {
			CIUtil.logDebug(io.getMessage());
		}
		
		// Windows: stop *first*, then unlock, and delete
		if (bRestart && File.separatorChar == '\\') {
			try { // if already stopped, then exception is thrown
				stopWS();
			}
			catch (Exception e) {
				// okay safe to continue
			}
		}

		// delete installation setup
		removeJRunWsDir();

		// update properties file
		propEditor.removeEntry(jrunWsDir.getName());
		propEditor.writePropertyFile();

		// Start *or* restart, otherwise already restarted
		if (bRestart) {
			if (File.separatorChar == '\\') {
				startWS();
			}
			else {
				restartWS();
			}
		}
	}
	
	/**
	 * Modifies the WebServer connector. Not implemented.
	 */
	public void modifyConnector() throws Exception {
		modifyConnector(getStateWS().isStarted());
	}
	
	/**
	 * Modifies the WebServer connector. Not implemented.
	 * 
	 * @param bRestart Determines whether the web server needs to be restarted.
	 */
	public void modifyConnector(boolean bRestart) 
		throws Exception {
		throw new ConnectorInstallerException("modifyConnector TBD");
	}
	
	/**
	 * Gets the web server connector settings. Not implemented.
	 */
	public void getConnectorConfig() throws Exception {
		throw new ConnectorInstallerException("getConnectorConfig TBD");
	}	
	
	/**
	 * Starts the web server.
	 */
	public void startWS() throws WebServerException {  

		if (File.separatorChar == '\\') {
			try {  
				if (new Win32Handler().startNTService(getServiceName())) {
					CIUtil.logInfo(RB.getString(this,"ConnectorInstaller.StartNTService",getServiceName()));
					return;
				}
			}
			catch (Exception e) {
				// will fall thru and throw exception
			}
			throw new WebServerException(wsInfo.getWebServer(),
                RB.getString(this, "ConnectorInstaller.StartNTServiceErr", 
				        getServiceName()));
		}
		else {
			int exitCode=0;
			boolean caughtException = false;
			try {
				String cmd = getScriptPath() + START_ARG_UNIX;
				exitCode = CIUtil.exec(cmd);			  
			}	
			catch (Exception e) {
				caughtException = true;
			}
			finally {
				if (exitCode!=0 || caughtException) {
				throw new WebServerException(wsInfo.getWebServer(),
					RB.getString(this, "ConnectorInstaller.StartServiceErr", 
				         wsInfo.getWebServerDisplay()));
				}
			}
			CIUtil.logInfo(RB.getString(this,"ConnectorInstaller.StartService",
			       wsInfo.getWebServerDisplay()));
		}
	}

	/**
	 * Stops the web server.
	 */
	public void stopWS() throws WebServerException {
       
		if (File.separatorChar == '\\') {
			try { 
				if (new Win32Handler().stopNTService(getServiceName())) {
					CIUtil.logInfo(RB.getString(this, "ConnectorInstaller.StopNTService", getServiceName()));
					return;
				}
			}
			catch (Exception e) {
				// will fall thru and throw exception
			}
			throw new WebServerException(wsInfo.getWebServer(),
                RB.getString(this, "ConnectorInstaller.StopNTServiceErr", 
                         getServiceName()));        
		}
		else {
            if (!getStateWS().isStopped()) {
                int exitCode=0;
                boolean caughtException = false; 
                try {
                    String cmd = getScriptPath() + STOP_ARG_UNIX;
                    exitCode = CIUtil.exec(cmd);
                }
                catch (Exception e) {
                    caughtException = true;
                }
                finally {
                    if (exitCode!=0 || caughtException) {
                        throw new WebServerException(wsInfo.getWebServer(),
                        RB.getString(this, "ConnectorInstaller.StopServiceErr",
                            wsInfo.getWebServerDisplay()));
                     }
                }
                CIUtil.logInfo(RB.getString(this,"ConnectorInstaller.StopService",
                   wsInfo.getWebServerDisplay()));
            }        
		}
	}

	/**
	 * Restarts the web server.
	 */
	public void restartWS() throws WebServerException {  
			  
		if (File.separatorChar == '\\') {
			stopWS(); 
			startWS();
		}
		else {
			int exitCode=0;
			boolean caughtException = false;
			try {
				String cmd = getScriptPath() + RESTART_ARG_UNIX;
				exitCode = CIUtil.exec(cmd);
			}
			catch (Exception e) {
				caughtException = true;
			}
			finally {
				if (exitCode != 0 || caughtException) {
					throw new WebServerException(wsInfo.getWebServer(),
						 RB.getString(this, "ConnectorInstaller.RestartServiceErr",
							 wsInfo.getWebServerDisplay()));
				}
			}
			CIUtil.logInfo(RB.getString(this,"ConnectorInstaller.RestartService",
			     wsInfo.getWebServerDisplay()));
		}
	} 
	
	/**
	 * Gets web server current state.
	 * @return the current web server state
	 */
	 public WebServerState getStateWS() {
		WebServerState wsState = new WebServerState();
        
		if (File.separatorChar == '\\') {
			try {
				wsState = getNTServiceState(getServiceName());
			}
			catch (Exception e) {
			   // return empty state
			}    
		}
		else {
			BufferedReader in = null;
			String cmd = "";
			try { 
				Runtime runtime = Runtime.getRuntime();
				cmd = getScriptPath() + STATUS_ARG_UNIX;
				Process p = runtime.exec(cmd);
				in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s;
				while ((s = in.readLine()) != null) 
				{
					CIUtil.logDebug(s);
					if (s.indexOf("stopped") >= 0) 
					{
						wsState.setStopped();
						break;
					}
					else if (s.indexOf("running") >= 0) 
					{
						wsState.setStarted();
						break;
					}
			   }
			   p.waitFor();
			}
			catch (Exception exc) 
			{
				// return empty state
			}
			finally 
			{
				try 
				{
					in.close();
				}
				catch (Exception e) 
				{
				}
			}
		}
		if (Trace.ci)
			Trace.trace("getStateWS: " + wsState);
		return wsState;
	}

	/** Locates bin/apachectl (cached) */
	private String getScriptPath() throws ConnectorInstallerException {
 		if (scriptPath==null) {
			// try passed in properties
			if (wsInfo.getApacheScriptPath().length() > 0) {
				scriptPath = CIUtil.quotePath(wsInfo.getApacheScriptPath());
				CIUtil.logDebug(RB.getString(this, "CI.ApacheScriptPath", scriptPath));
				return scriptPath;
			}
			File f = null;
			String[] pathPtr = 
				(!isStronghold) ? unixScriptPaths : unixStrongholdScriptPaths;
			for (int i = 0; i < pathPtr.length; i++) {
				if (pathPtr[i].charAt(0) == File.separatorChar) {
					f = new File(pathPtr[i]);
				}
				else {
					f = new File(getServerRoot(), pathPtr[i]);
				}
				if (f.isFile()) {
					scriptPath = f.getPath();
					CIUtil.logInfo(RB.getString(this, "CI.ApacheScriptPath", scriptPath));
					return scriptPath;
				}
				CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.FileNotFound", f.getPath()));
			}
			throw new ConnectorInstallerException(RB.getString(this, 
				"CI.BadApacheScriptPath"));
		}
		return scriptPath;
	}

	/** installation bin/httpd or bin/apache.exe */
	private String getServerBinPath() throws ConnectorInstallerException {
		if (serverBinPath == null) {
			// try passed in properties
			if (wsInfo.getApacheBinPath().length() > 0) {
				serverBinPath = CIUtil.quotePath(wsInfo.getApacheBinPath());
				CIUtil.logDebug(RB.getString(this, "CI.ApacheBinPath", serverBinPath));
				return serverBinPath;
			}

			String[] pathList = (File.separatorChar == '\\') ?
				ntBinPaths : unixBinPaths;
			File f = null;

			for (int i = 0; i < pathList.length; i++) {
				if (pathList[i].charAt(0) == File.separatorChar) {
					f = new File(pathList[i]);
				}
				else {
					f = new File(getServerRoot(), pathList[i]);
				}
				if (f.isFile()) {
					serverBinPath = f.getPath();
					CIUtil.logInfo(RB.getString(this, "CI.ApacheBinPath", serverBinPath));
					return serverBinPath;
				}
				CIUtil.logDebug(RB.getString(this, "ConnectorInstaller.FileNotFound", f.getPath()));
			}
			throw new ConnectorInstallerException(RB.getString(
				this,
				"CI.ApacheBinPath"));
		}
		return serverBinPath;
	}
	
	/** Returns the installation server root, the parent of the config directory (cached) */	
	private File getServerRoot() {
		if (serverRoot==null) {
			serverRoot = new File(wsInfo.getWebServerDir()).getParentFile();
		}
		return serverRoot;
	}
	
	/** Verifies the WebServerVersion or determines it */ 
	public boolean isValidVersion() throws ConnectorInstallerException {
		
		if (isValidVersionRH89()) return true;
		
		if (parseVersionStr(System.getProperty("WSConfig.WebServerVersion"))) {
			return true;
		}
  		boolean valid = false;
		BufferedReader in = null;
		String cmd = "";
		try { 
			Runtime runtime = Runtime.getRuntime();
			cmd = getServerBinPath() + " -v";

			Process p = runtime.exec(cmd);
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String s;
			while ((s = in.readLine()) != null) 
			{
				int beginIndex;
			    String VERSION_STRING = "Server version:" ;
		   	 	String APACHE_STRING  = "Apache";
		    	String SLASH_STRING   = "/";
			 	String STRONGHOLD_STRING = "Stronghold";

		    	if ((beginIndex = s.indexOf(VERSION_STRING)) < 0 ||
				(beginIndex = s.indexOf(APACHE_STRING, beginIndex)) < 0 ||
		     	(beginIndex = s.indexOf(SLASH_STRING, beginIndex)) < 0)
		    	{
					CIUtil.logDebug(s);
					continue;
	    		}
				beginIndex += SLASH_STRING.length();
				wsVersionStr = s.substring(beginIndex);
				if (parseVersionStr(wsVersionStr)) {
					if (s.indexOf(STRONGHOLD_STRING) >= 0) {
						isStronghold = true;
					}
					CIUtil.logInfo(s);
					if (Trace.ci)
						Trace.trace(RB.getString(this, "CI.VersionIsSupported", 
							wsInfo.getWebServerDisplay(), wsVersionStr));
					valid = true;
				}
				break;
			}
			p.waitFor();
		}
		catch (Exception exc) 
		{
			throw new ConnectorInstallerException(RB.getString(this, 
				"CI.BadApacheVersion", 
				cmd,
				new File(getServerBinPath())));
		}
		finally 
		{
			try 
			{
				in.close();
			}
			catch (Exception e) 
			{
			}
		}
		if (Trace.ci)
			Trace.trace("isValidVersion(): " + wsInfo.getWebServerDisplay() + " is " + wsVersionStr);
		if (!valid) {
			String msg = RB.getString(
				this, 
				"ConnectorInstaller.WSVersionNotSupported",
				wsVersionStr,
				supportedVersionStr);
			CIUtil.logInfo(msg);
		}
		return valid;
	}

	/** Parses the WebServerVersion string into int values */
        private boolean parseVersionStr(String verStr) {
		if (verStr == null) return false;
                StringTokenizer tok = new StringTokenizer(verStr, ". ");
                if (tok.countTokens() >= 3) {
                        wsMajorVer = Integer.parseInt(tok.nextToken());
                        wsMinorVer = Integer.parseInt(tok.nextToken());
                        wsBuildNum = Integer.parseInt(tok.nextToken());
			if (wsMajorVer == 2 && 
				(wsMinorVer > 0 || wsBuildNum >= apache2PatchLevel)) {
				return true;
			}
			if (wsMajorVer == 1 && wsMinorVer == 3 && wsBuildNum >= 12) {
				return true;
			}
		}
		return false;
	}
	
	/** 
	 * Detects Red Hat 8 and either replaces connector resource and returns true
	 * (if Red Hat 8 and supported version), or false otherwise 
	 * <p>
	 * Attempts to determine the actual RH Linux O/S release, then determines which
	 * mod_jrun20 module must be used.
	 * 
	 * */
	boolean isValidVersionRH89() throws WSVersionNotSupportedException {
		
		// only relevant on Linux
		if (wsInfo.getOSName().compareToIgnoreCase("linux") != 0) return false;

		String mmn = System.getProperty("WSConfig.ApacheMagicNumber");
		
		if (setupRH89BasedOnMagicNumber(mmn)) {
			return true;
		}
		
		// allow override of the RH Linux release to install
		String release = System.getProperty("WSConfig.redhat-release");
		boolean isRH89 = false;
		if (release != null && release.length() > 0) {
			try { 
				if (Integer.parseInt(release) >= 8) {
					CIUtil.logInfo("Assuming Red Hat Linux release 8 or higher");
					isRH89 = true;
				}
			}
			catch (NumberFormatException exc) {
				CIUtil.logError("Could not parse WSConfig.redhat-release: expects major release only");			
			}
			if (!isRH89) {
				CIUtil.logInfo("Assuming Red Hat Linux release 7 or lower");
				return false;
			}
		}
		
		String redhatVersionFile = "/etc/redhat-release";
		Runtime runtime = Runtime.getRuntime();
		BufferedReader in = null;
		String cmd = "";
		if (new File(redhatVersionFile).exists()) {
			try { 
				cmd = "cat " + redhatVersionFile;	
				Process p = runtime.exec(cmd);
				in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s, str;
				int beginIndex = -1;
				while ((s = in.readLine()) != null) 
				{
					str = "release ";
					CIUtil.logDebug(s);
						   
					if ((beginIndex = s.indexOf(str)) < 0) continue;
						
					beginIndex += str.length();
						
					// e.g. 'Red Hat Linux release 8.0 (Psyche)', the  
					// major release version ends first at a space or a period
					int endIndex1 = s.indexOf(" ", beginIndex);
					int endIndex2 = s.indexOf(".", beginIndex);
					if (endIndex1 > 0 || endIndex2 > 0) {
						int endIndex;
						
						if (endIndex1>0 && endIndex2>0) {
							endIndex = (endIndex1 <= endIndex2) ? endIndex1 : endIndex2;
						}
						else if (endIndex1>0) {
							endIndex = endIndex1;
						} 
						else {
							endIndex = endIndex2;
						}					
						String osVersionStr = s.substring(beginIndex,endIndex);
						if (Integer.parseInt(osVersionStr) >= 8) {
							isRH89 = true;
							CIUtil.logDebug("Detected Red Hat Linux release 8 or higher");
						}
						else {
							CIUtil.logDebug("Detected Red Hat Linux release " + osVersionStr);
						}
					}	
					// only the first release line is considered
					break;
				}
				p.waitFor();
			}
			catch (Exception exc) {
				if (Trace.ci)
					Trace.trace("exception executing " + cmd + " continuing...");
				// Just continue on if we can't get the version
				// and assume everything is ok
			}
			finally {
				try {
					in.close();
				}
				catch (Exception e) {
				}
			}
		}
		else {
			if (Trace.ci)
				Trace.trace("did not detect Red Hat Linux release");
		}

		String magic_module_number = null;

		if (isRH89) {
			
			
			try { 
				cmd = getServerBinPath() + " -V";

				Process p = runtime.exec(cmd);
				in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String s, str, mmn_httpd, mmn_apache2;
				int beginIndex = -1;
				while ((s = in.readLine()) != null) {
					str = "Module Magic Number: ";
					mmn_httpd = "20020628:";
					mmn_apache2 = "20020903:";
					
					CIUtil.logDebug(s);
						   
					if ((beginIndex = s.indexOf(str)) < 0) continue;
						
					beginIndex += str.length();
						
					if (s.indexOf(mmn_httpd, beginIndex) >= 0) {
						// magic number of the httpd shipped with Red Hat 8 or 9
						magic_module_number = APACHE2_MMN_MAJOR_RH89;
					}
					else if (s.indexOf(mmn_apache2, beginIndex) >= 0) {
						magic_module_number = APACHE2_MMN_MAJOR;
					} 
					else {
						// Fatal Error
						throw new WSVersionNotSupportedException(RB.getString(
							this,
							"CI.ApacheMagicNumberMismatch",
							s, APACHE2_MMN_MAJOR_RH89, APACHE2_MMN_MAJOR)); 
					}
					// only the first magic number line is considered
					break;
				}
				p.waitFor();
			}
			catch (WSVersionNotSupportedException wsex) {
				throw(wsex);
			}			
			catch (Exception exc) {
				if (Trace.ci)
					Trace.trace("exception executing " + cmd + " continuing...");				
				// Just continue on if we can't get the version
				// and assume everything is ok
			}
			finally {
				try {
					in.close();
				}
				catch (Exception e) {
				}
			}

			if (setupRH89BasedOnMagicNumber(magic_module_number)) {
				return true;
			}

		}

		return false;

	}

	/**
	 * Modifies properties based on whether we are configuring
	 * against RH89 or not.
	 * <p>
	 * Split off from isValidVersionRH89()  
	 * 
	 */
	boolean setupRH89BasedOnMagicNumber(String magic_module_number) {

		// if we are configuring against RH 8 or 9
		if (magic_module_number != null && magic_module_number.length() > 0) {
			
			if (Trace.ci)
				Trace.trace("Using magic number " + magic_module_number + " to determine connector");
			
			// overriding the packaged connector resource name to 
			//  point to the installation source location for RH Linux 8
			resourceName = CONNECTOR_APACHE2_RH89DIR + CONNECTOR_APACHE2 + "." + magic_module_number;
		
			// set fields so that we don't try to run httpd at a later time
			wsMajorVer = 2;
			wsMinorVer = 0;
			wsBuildNum = AP_SERVER_PATCHLEVEL_RH89;
            apache2PatchLevel = AP_SERVER_PATCHLEVEL_RH89;
			return true;
		}
		return false;
	}
	
	/**
	 * Detects whether Apache is configured (compiled with) mod_so, 
	 * which allows modules (such as mod_jrun) to be dynamically
	 * loaded.
	 */
	private void checkDsoConfigured() throws ConnectorInstallerException { 
		boolean isConfigured = false;
		BufferedReader in = null;
		String cmd = "";
		try { 
			Runtime runtime = Runtime.getRuntime();
			cmd = getServerBinPath() + " -l"; 
			String s;
			String moduleStr = "mod_so.c";
			Process p = runtime.exec(cmd);
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ( (s = in.readLine()) != null) {
				if (Trace.ci) Trace.trace(s);
				if (s.indexOf(moduleStr)>=0) {
					isConfigured=true;
					break;
				}
			}
			p.waitFor();
		}
		catch (Exception exc) {
			CIUtil.logDebug(RB.getString(this,"CI.AssumeDSO",cmd));	
			isConfigured=true;	
		}
		finally {
			try {
				in.close();
			}
			catch (Exception e) {
			}
		}
		
		if (!isConfigured) {
			throw new ConnectorInstallerException(RB.getString(
				this, 
				"CI.NoDSOSupport"));
		}
	}

	/** Returns the "mod_jrun.c" or "mod_jrun20.c" string */
	private String getModuleName()  
		throws ConnectorInstallerException {
		return (getMajorVersion() >= 2) ? "mod_jrun20.c" : "mod_jrun.c";
	}

	
	/** Returns the "mod_jrun.so" or "mod_jrun20.so" string */
	String getResourceName()  
	   throws ConnectorInstallerException {
	 	 
		int major = getMajorVersion();		
		if (resourceName == null) {
			resourceName = (major >= 2) ? CONNECTOR_APACHE2 : CONNECTOR_APACHE;
		}
		
		if (Trace.ci)
			Trace.trace("Using resource " + resourceName);
		
		return resourceName;
	}
	
	/** Returns the "mod_jrun.so" or "mod_jrun20.so" string */
	String getConnectorName()  
		throws ConnectorInstallerException {
		return (getMajorVersion() >= 2) ? CONNECTOR_APACHE2 : CONNECTOR_APACHE;
	}

	/**
	 * Copies file mod_jrun.so or mod_jrun20.so to the corresponding
	 * JRun web server directory.
	 * 
	 * @param jrunWsDir
	 *            Directory location of the copied files.
	 * @param force
	 *            Determines whether or not the file(s) are forced to be
	 *            re-extracted.
	 */
	boolean copyFiles(File jrunWsDir, boolean force) 
	    throws Exception {

		String resource = wsInfo.getResourcePath() + getResourceName();
		String connectorPath =
			jrunWsDir + File.separator + getConnectorName();
		return CIUtil.extractConnector(resource, connectorPath, force);
	}

	
	/** Returns the "major" WebServer version number, i.e. major of 2.x.x */
	private int getMajorVersion() throws ConnectorInstallerException {
		if (wsMajorVer == 0) {
           isValidVersion();
		}
		return wsMajorVer;
	}

	/** Gets current service name (for NT) */
	private String getServiceName() {
       if (serviceName.length() == 0) {
			try {
				serviceName = wsInfo.getApacheNTServiceName();
				if (serviceName.length() == 0) {
					serviceName = new Win32Handler().getServiceNameFromPath(getServerBinPath());
				}
			}
			catch (Exception e1) {
			   // return empty name
			}
		}
		return serviceName;
	}

	/** Test routine for development use only */
	public static boolean isValidVersion(String binPath) {
		try {
			ApacheInstaller installer = new ApacheInstaller();
			installer.wsInfo = new WebServerInfo();
			installer.wsInfo.setWebServer("Apache");
			installer.wsInfo.setApacheBinPath(binPath);
			return installer.isValidVersion();
		}
		catch (Exception e) {
			// eat it and return false
			return false;		
		}
	}

	/** Test routine for development use only */
	public static void main(String args[]) 
		throws Exception {
		System.err.println("isValidVersion returns " + isValidVersion("d:\\apache2\\bin\\apache.exe"));	
	}

}
