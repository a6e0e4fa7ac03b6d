package solberel.connectorinstaller;

import java.io.File;
import java.io.IOException;

import solberel.kernel.JRun;
import solberel.util.RB;

/**
 * This class provides Win32-specific functionality in the ConnectorInstaller (CI), including functionality 
 * to modify the Win registry and functionality provided by the web server's SDK
 * This Win32Handler class is a subclass to the Win32NativeHandler class, which provides the native implementation
 * of the methods in this class
 */
public class Win32Handler  extends Win32NativeHandler {

  /**
   * boolean value indicating if the associated DLL containing the native implementation was loaded
   */

  private static boolean dllLoaded = false;  
	
  /**
   * Win32Handler constructor which loads the associated native implementation in a DLL named jrunwin32.dll 
   * that is located in the JRun directory. The DLL is extracted from the connector installer JAR to the JRun 
   * directory.
   * @throws IOException if the DLL cannot be extracted to the JRun directory
   * @throws ConnectorInstallerException if the current OS is UNIX and the DLL loading is prohibited. 
   * Also if the DLL version does not match the current JRun version.
   */
  public Win32Handler() throws IOException, ConnectorInstallerException {
    String dllName = null;
		
    /**
     * make sure we only load the dll on win32
     */

    if (File.separatorChar == '/')
      throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstallerInternalError"));

    /** 
     * load the library if not previously loaded using the default jrunwin32.dll 
     */

    if (!dllLoaded) {
        dllName = extractDll();
        System.load(dllName);
        dllLoaded = true;		// set before call to checkDllVersion()
        checkDllVersion(dllName);
    }
  }
	
  /**
   * Win32Handler constructor which is used when DLL names are specified for loading instead of using 
   * default jrunwin32.dll
   * @param dllName the DLL name used for loading instead of default jrunwin32.dll
   * @throws UnsatisfiedLinkError if the specified dllName cannot be loaded into the application using System.load
   * @throws ConnectorInstallerException if the current OS is UNIX or the DLL version does not match the current JRun version
   */

  public Win32Handler(String dllName) throws IOException, ConnectorInstallerException {
    if (File.separatorChar == '/')
      throw new ConnectorInstallerException(RB.getString(this, "ConnectorInstallerInternalError"));
		
    if (!dllLoaded) {
        System.load(dllName);
        dllLoaded = true;	// set before call to checkDllVersion()
        checkDllVersion(dllName);
    }
  }

  /**
   * method to verify that the DLL is not older than the server we're trying to install
   * @param dllName the DLL name of the native implementation to check against the server being installed
   * @throws ConnectorInstallerException if the DLL version is older than the server version
   */
  private void checkDllVersion(String dllName) throws ConnectorInstallerException {
    String serverVersionStr = RB.getString(JRun.class, "jrun.build");
    int serverVersion;
    try {
        serverVersion = Integer.parseInt(serverVersionStr);
    }
    catch(NumberFormatException e) {
        serverVersion = 0;
    }

    int dllVersion;
    try {
        dllVersion=getDllVersion();
    }
    catch(UnsatisfiedLinkError e) {
        dllVersion = 1;
    }

    if (dllVersion > 0 && dllVersion < serverVersion) {
        String msg = RB.getString(this, "Win32Handler.VersionMismatch", dllName,
                                    String.valueOf(serverVersion),
                                    String.valueOf(dllVersion));
        CIUtil.logInfo(msg);
        throw new ConnectorInstallerException(msg);
    }
  }

  /**
   * method to extract a jrunwin32.dll from a jar resource into the jrun directory
   */
  private String extractDll() throws IOException {
    String res = "connectors/installers/intel-win/prebuilt/jrunwin32.dll";
    String dllPath = CIUtil.getJRunDir() + File.separator + "jrunwin32.dll";

    CIUtil.extractConnector(res, dllPath, true);

    return (dllPath);
  }	
}
