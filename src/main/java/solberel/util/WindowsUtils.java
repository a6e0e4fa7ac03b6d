package solberel.util;

import java.io.File;

import solberel.connectorinstaller.Win32Handler;

public class WindowsUtils {

   /**
    * Name of portscan DLL
    */
   final static String PORT_SCAN_DLL = "portscan.dll";
   
   /**
    * Checks to see if this JVM is running in Windows O/S.
    * @return true if running on Windows
    */
   public static boolean isWindows() {
      return ( java.io.File.separatorChar == '\\' );
   }      

   /**
    * @param host  Hostname where to ping.
    * @param port  Port to ping
    * @param timeOutinMs Number of milliseconds to wait for response
    */
   public static boolean pingPort(String host, short port, int timeOutinMs) throws Exception {
      String dllName = System.getProperty("jrun.home") 
                  + File.separator 
                  + "bin" 
                  + File.separator 
                  + PORT_SCAN_DLL;
      
      short     startPort = port;
      short     portCount = 1;
      short[] portList = new short[portCount];
      
      Win32Handler handler = new Win32Handler(dllName);
      int  openPortCount = handler.portScan(host, startPort, portCount, timeOutinMs, portList);
      
      if (openPortCount == 0) {
         return false; //Not pingable/open port.
      }
      else {
         return true;  //port is pingable/open.
      } 
   }   
}
