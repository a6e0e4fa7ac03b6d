package solberel.connectorinstaller;

/**
 * Win32NativeHandler provides the native (win32) implementation of the Win32Handler methods, including NT service status,
 * Win registry manipulation and Win web server access
 */

abstract class Win32NativeHandler {
	

    // NT service status codes

    static final int SERVICE_ERROR = 0;
    static final int SERVICE_STOPPED = 1;
    static final int SERVICE_START_PENDING = 2;
    static final int SERVICE_STOP_PENDING = 3;
    static final int SERVICE_RUNNING = 4;
    static final int SERVICE_CONTINUE_PENDING = 5;
    static final int SERVICE_PAUSE_PENDING = 6;
    static final int SERVICE_PAUSED = 7;
    
    /** 
    
    DERIVED DIRECTLY FROM NATIVE (win32) IMPLEMENTATION
    
    */

	
    /**
     * returns the DLL version that can be compared with the JRun kernel version
     * @return the DLL version number
     * @throws UnsatisfiedLinkError if the DLL cannot be found
     */

    public native int getDllVersion();
	
    /**
     * returns the "raw" IIS version.  The raw data represents a LONG integer structure composed of 4 words
     *  76	   DWORD Minor
     *  64	   DWORD Major
     *  32	   DWORD Spare
     *  00	  WORD Build
     *  00	  WORD Branch
     * @return the IIS version raw data
     */

    public native byte[] getIISVersion();
	
	
    /**
     * returns an arbitrary IIS version string as used in the Windows Registry. This makes for a better version string
     * to display than the raw version data provided by getIISVersion().
     * @return the IIS version string
     */

    public native String getIISVersionStr();
	
    /**
     * builds a Vector of WebSite objects for the web server. The WebSite objects are used to access the IIS web sites
     * in order to install/uninstall the connector
     * @return true if one or more web sites were found on the web server, otherwise false
     */

    public native boolean getIISWebSites(); 
	
    /**
     * sets the JRun filter in the specified IIS metabase Web Site keyPath
     * @param siteKey metabase Web Site keyPath of the IIS metabase entry to which the JRun ISAPI filter parms will be set
     * @param filterName the name for the ISAPI filter
     * @param filterDesc the description for the the ISAPI filter 
     * @param filterPath the fully-qualified path to the ISAPI filter DLL (connector)
     * @return 0 (zero) for success; should an error occur, returns the Win32 error code
     */

    public native int setIISJrunFilter(String siteKey, String filterName, String filterDesc, String filterPath);
	
    /**
     * clears the JRun filter from the specified IIS metabase Web Site keyPath
     * note: clearing a non-existing JRun filter will result in a return value of 0 even though the filter doesn't
     * exist in the first place. "Clearing" here means the intent of the clear is honored even though a JRun filter does not exist
     * @return 0 (zero) for success; should an error occur, returns the Win32 error code
     */

    public native int clearIISJrunFilter(String siteKey, String filterName);
	
    /**
     * sets the script map in the specified IIS metabase keyPath
     * @param siteKey metabase Web Site keyPath of the IIS metabase entry to which the script map will be set 
     * @param extension the file extension to be mapped (do not preface with period)
     * @param scriptPath the fully-qualified path to the script engine DLL (connector)
     * @return  0 (zero) for success; should an error occur, returns the Win32 error code
     */

    public native int setIISScriptMap(String siteKey, String extension, String scriptPath);

    /**
     * clears the script map from the specified IIS metabase keyPath
     * note: clearing a non-existing script map will result in a return value of 0 even though the filter doesn't exist in the first place.  "Clearing" here means
     * the intent of the clear is honored even though a matching script map doesn't exist.
     * @param siteKey siteKey metabase Web Site keyPath of the IIS metabase entry from which the script map wil be cleared
     * @param scriptPath the fully-qualified path to the script engine DLL (connector) whose script maps are cleared
     * @return  0 (zero) for success; should an error occur, returns the Win32 error code 
     */

    public native int clearIISScriptMap(String siteKey, String scriptPath);

    /**
     * checks the script map in the specified IIS metabase keyPath to see if it points to a wildcard (*) extension 
     * @param siteKey  metabase Web Site keyPath of the IIS metabase from which a script map wil be read 
     * @param scriptPath the path of the script engine (connector) the wildcard script map points to
     * @return true if the specified script map is found and it points to a wildcard (*) extension.  False if the extension is not found or if it's found but it doesn't point to a wildcard.
     */

    public native boolean hasWildcardScriptMap(String siteKey, String scriptPath);


    /**
     * adds an entry to the Default Document list in the specified metabase
     * @param siteKey metabase key for the IIS metabase to which a default document entry will be added
     * @param documentName name of default document to be added
     * @return 0 (zero) for success; should an error occur, returns the Win32 error code
     * @see removeDefaultDocument
     */

    public native int addDefaultDocument(String siteKey, String documentName);
	
    /**
     * removes an entry from the Default Document list in the specified metabase. 
     * the document is only removed if it is listed as a default document in the specified metabase
     * @param siteKey metabase key for the IIS metabase from which a default document entry will be removed
     * @param documentName name of default document to be removed
     * @return 0 (zero) for success; should an error occur, returns the Win32 error code
     * @see addDefaultDocument
     */

    public native int removeDefaultDocument(String siteKey, String documentName);

    /**
     * sets a JRun virtual dir in the specified metabase
     * @param siteKey the metabase key of the IIS web site in which a virtual dir will be created
     * @param dirName the name of the Virtual Dir
     * @param dirPath  the physical path of the virtual directory
     * @param readAccess true to give the virtual directory read access (the ColdFusion folders), false for the JRunScripts folder of the connector
     * @return 0 (zero) for success; should an error occur, returns the Win32 error code
     * @see clearIISJrunVirtualDir
     */

    public native int setIISJrunVirtualDir(String siteKey, String dirName, String dirPath, boolean readAccess);

    /**
     * clears a JRun virtual dir from the specified metabase 
     * @param siteKey the metabase key of the IIS web site from which a virtual dir will be removed
     * @param dirName the name of the Virtual Dir to be removed
     * @return 0 (zero) for success; should an error occur, returns the Win32 error code
     * @see setIISJrunVirtualDir
     */

    public native int clearIISJrunVirtualDir(String siteKey, String dirName);

    /**
     * determines if a JRun virtual dir is set in the specified metabase 
     * @param siteKey the metabase key of the IIS web site from which virtual dir will be retrieved
     * @param servletPath the path for the virtual dir to be checked 
     * @return true if JRun virtual dir is found in the specified metabase
     */

    public native boolean isIISJrunVirtualDir(String siteKey, String servletPath);

    /**
     * Sets the web service extension in the specified web server's metabase 
     * @param extensionName  the name of the web service extension
     * @param extensionPath  the fully-qualified dll (connector) of the web service extension
     * @param appName the name of the application that uses the web service extension
     * @param groupId the group id of the web service extension
     * @return returns 0 (zero) for success.  Otherwise, returns the Win32 error code of the error that occurred 
     * @see clearWebServiceExtension
     */

    public native int setWebServiceExtension(String extensionName, String extensionPath, String appName, String groupId);

    /**
     * Clears the web service extension from the specified web server's metabase 
     * note: clearing a non-existing web service extension will result in a return value of 0 even though the extension doesn't exist in the first place.  
     * "Clearing" here means the intent of the clear is honored.
     * @param extensionPath  the fully-qualified dll (connector) of the web service extension to be cleared
     * @return returns 0 (zero) for success. Otherwise, returns the Win32 error code of the error that occurred 
     * @see setWebServiceExtension
     */

    public native int clearWebServiceExtension(String extensionPath);

    /**
     * portScan() scans the address ranges using connect().
     * @return number of open ports found
     */    
    public native int portScan(String hostname, short startPort, int portCount, int timeout, short[] openPorts);
	
    /** 
    
    WIN32 NT SERVICE METHODS
   
    */


    /**
     * starts the Windows service specified 
     * @param serviceName the name of the service to be started, including spaces and quotes
     * @see stopNTService
     */

    public native boolean startNTService(String serviceName);

    /**
     * stops an NT service specified by service name
     * @param serviceName the name of the service to be stopped, including spaces and quotes
     * @see startNTService
     */

    public native boolean stopNTService(String serviceName);
			
    /**
     * gets the status of an NT service specified by service name
     * @param serviceName the name of the service whose status will be retrieved
     */

    public native int statusNTService(String serviceName);
			
    /**
     * determines if an NT service specified by service name is disabled
     * @param serviceName the name of the service to be checked
     */

    public native boolean isNTServiceDisabled(String serviceName);
	
    /**
     * determines the name of an associated NT service using the executable path.  
     * A NULL reference is returned if no associated service name can be determined.
     * @param serviceExePath the fully-qualified path of the executable to check for associated service name
     */

    public native String getServiceNameFromPath(String serviceExePath);
	
	/** 
	
	REGISTRY HELPER METHODS
	
	*/

    /** reads a string value from the windows registry based on the keyPath and valueName strings passed in.
     * @param keyPath path of the key to read
     * @param valueName name of the value to read
     * @return String contains the string value read from regitry
     **/

    public native String getRegString(String keyPath, String valueName);		

   
}
