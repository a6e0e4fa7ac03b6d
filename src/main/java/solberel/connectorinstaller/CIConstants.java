/*
 * Constants shared across the connector installer: file names derived from the wsconfig base name,
 * property-file suffixes and keys, web-server identifiers with display names, port-scan and
 * timeout defaults kept as strings, and the ColdFusion names ApacheConfEditor uses to build and
 * recognize DirectoryIndex and Alias lines.
 */
package solberel.connectorinstaller;

import solberel.util.RB;

public class CIConstants {
   // File and directory names
   static final String BASENAME = "wsconfig";
   /**
    * Derived from BASENAME, so changing it renames the jar, log, property file and JRUN_DIR
    * together.
    */
   static final String DEFAULT_JAR_FILE = BASENAME + ".jar";
   static final String DEFAULT_LOG_FILENAME = BASENAME+".log";
   static final String STORE_FILE = "jrunserver.store";
   static final String README_FILE = "README.txt";
   static final String JRUN_DIR = BASENAME;
   /**
    * ApacheConfEditor removes this by substring from DirectoryIndex but insert appends the literal
    * "index.cfm", so the two must stay equal.
    */
   public static final String CF_DEFAULT_DOCUMENT = "index.cfm";
   /**
    * Used both to build the /CFIDE/ and /cfdocs/ aliases and to skip existing ones when reading,
    * so a change alters which alias lines are dropped.
    */
   public static final String CFIDE_DIR = "CFIDE";
   public static final String CFDOCS_DIR = "cfdocs";

   // Default property file
   static final String DEFAULT_PROPERTY_FILE = BASENAME + ".properties";
   static final String PROPERTY_FILE_SERVER_SUFFIX = ".srv";
   static final String PROPERTY_FILE_CFMX_SUFFIX = ".cfmx";
   static final String PROPERTY_FILE_MOD_SUFFIX = ".mod";
   static final String NULL_TOKEN = "<null>";
   static final String PROPERTY_FILE_HEADER = "JRun/ColdFusion MX Web Server Configuration File";

   // JNI paths
   static final String JNI_JAR_PATH = "connectors/installers/intel-win/prebuilt/";
   static final String JNI_DLL = "jrunwin32.dll";

   static final String LIST_SEPARATOR = ",";

   // Web servers
   public static final String WS_IIS = "IIS";
   public static final String WS_NES = "NES";
   public static final String WS_APACHE = "Apache";
   public static final String WS_ZEUS = "Zeus";
   public static final String WS_IPLANET = "iPlanet";
   public static final String WS_SUNONE = "SunONE";
   public static final String WS_IIS_DISPLAY = "Internet Information Server (IIS)";
   public static final String WS_NES_DISPLAY = "Netscape Enterprise Server (NES)";
   public static final String WS_IPLANET_DISPLAY = "Sun ONE Web Server (iPlanet)";
   public static final String WS_APACHE_DISPLAY = "Apache";
   public static final String WS_ZEUS_DISPLAY = "Zeus";

   // defaults
   public static final String DEFAULT_PORT_SCAN_START_PORT = "2900";
   public static final String DEFAULT_PORT_SCAN_TIMEOUT = "10";
   public static final String DEFAULT_PORT_SCAN_PORT_COUNT = "100";
   public static final String DEFAULT_JRUN_HOST = "localhost";
   public static final String DEFAULT_JRUN_SERVER = "default";

   public static final String CONNECT_TIMEOUT_IN_SEC = "15";
   public static final String RECV_TIMEOUT_IN_SEC = "300";
   public static final String SEND_TIMEOUT_IN_SEC = "15";

   // Properties
   public static final String PROP_WS = "ws";
   public static final String PROP_WSDIR = "dir";
   public static final String PROP_SITE = "site";
   public static final String PROP_JRUN_HOST = "host";
   public static final String PROP_JRUN_SERVER = "server";
   public static final String PROP_IIS_MAP = "map";
   public static final String PROP_VERBOSE_LOG = "log";
   public static final String PROP_APIALLOC = "apialloc";
   public static final String PROP_DEBUG = "verbose";


   // sample text with non-ASCII characters
   static public final String TEST_STRING = "se\u00f1or d\u00e9j\u00e0 stra\u00dfe";

   /**
    * Looked up through RB once, when the class is initialized, and not re-read afterwards.
    */
   static final String UNKNOWN_VALUE = RB.getString(CIConstants.class, "CI.UnknownValue");
}
