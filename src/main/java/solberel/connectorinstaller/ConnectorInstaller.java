/*
 * Turns command-line options, and optionally a property file, into one Properties set layered over
 * getDefaults, then runs exactly one web server connector action: install, remove, uninstall all,
 * upgrade one or all, list stored configurations, or list the JRun servers on a host. The
 * constructor's parseArgs checks which option combinations are allowed, sets the mode flags and
 * builds wsInfo and jrunInfo. doIt then calls the matching action method, and those methods read
 * that shared state. The bulk loops and listConfigurations reassign wsInfo for each stored entry
 * so that the single-entry methods can be reused. main converts any exception into a log entry and
 * a process exit code.
 */
package solberel.connectorinstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.naming.AuthenticationException;

import solberel.connectorinstaller.gui.ConfigFrame;
import solberel.kernel.JRun;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * Installs, removes, upgrades and lists web server connector configurations.
 */
public class ConnectorInstaller {

   /**
    * Values for the -i option; only the GUI value is accepted on the command line, and the
    * command-line value is chosen implicitly in main.
    */
   private static final String INTERFACE_GUI     = "gui";
   private static final String INTERFACE_CMDLINE = "cmdline";

   /**
    * Process exit codes; main maps NoServerException to 2, WSVersionNotSupportedException to 3,
    * and every other failure to 1.
    */
   public static final int NORMAL_EXIT = 0;
   public static final int FATAL_ERROR_EXIT = 1;
   public static final int NO_SERVER_ERROR_EXIT = 2;
   public static final int BAD_WS_VERSION_EXIT = 3;

   /**
    * The complete merged configuration, kept after parsing so that listConfigurations can read its
    * ws filter.
    */
   private Properties args;
   /**
    * The target web server of the current action; it stays null for uninstall, list and
    * upgrade-all until the bulk loops assign each stored entry to it.
    */
   private WebServerInfo wsInfo;
   /**
    * The JRun connection, built only when listing servers and on the fresh-install path; remove
    * and upgrade never set it.
    */
   private CIJndi jrunInfo;

   private boolean isRemove;
   private boolean isListConfigurations;
   private boolean isListServers;
   private boolean isUninstall;
   private boolean isUpgrade;
   private boolean doRestart;
   /**
    * The raw coldfusion option; remove and upgrade check it as well as wsInfo.isColdFusion, so the
    * command-line flag still counts when wsInfo was loaded from a stored entry.
    */
   private boolean isCF;

   /**
    * Constructor
    * @param p Properties - Complete configuration.
    */
   public ConnectorInstaller(Properties p) throws Exception, ConnectorInstallerException {
      // The properties are used as given, so they should be backed by getDefaults, because
      // parseArgs calls length() on most values and a missing key would be null.
      this.parseArgs(p);
   }

   /**
    * Constructor
    * @param defaults Properties - Configuration defaults.
    * @param propertyFile String - Configuration properties file.
    */
   public ConnectorInstaller(Properties defaults, String propertyFile) throws FileNotFoundException, IOException, ConnectorInstallerException, Exception {
      // The caller's properties become defaults, so any key present in the file overrides the same
      // key from the command line or from getDefaults.
      Properties p = new Properties(defaults);
      FileInputStream inStream = new FileInputStream(new File(propertyFile));
      p.load(inStream);
      inStream.close();
      this.parseArgs(p);
   }

   /**
    * Reads the mode flags first, rejects forbidden combinations, and returns early for the modes
    * that need no target; only single remove, single upgrade and install fall through to build
    * wsInfo and apply the server-specific options.
    */
   private void parseArgs(Properties p) throws ConnectorInstallerException, Exception {

      this.args = p;
      
      // Listing/Removal/Uninstalling/Upgrading
      this.isRemove = Boolean.valueOf(p.getProperty("remove")).booleanValue();
      this.isUninstall = Boolean.valueOf(p.getProperty("uninstall")).booleanValue();
      this.isUpgrade = Boolean.valueOf(p.getProperty("upgrade")).booleanValue();
      // The same list option means two things: with no host it lists local configurations, and
      // with a host it lists that host's servers, so -list -host node1 sets isListServers.
      this.isListConfigurations = Boolean.valueOf(p.getProperty("list")).booleanValue() && (p.getProperty("host").length() == 0);
      this.isListServers = Boolean.valueOf(p.getProperty("list")).booleanValue() && (p.getProperty("host").length() > 0);
      this.doRestart = Boolean.valueOf(p.getProperty("restart")).booleanValue();
      isCF = Boolean.valueOf(p.getProperty("coldfusion")).booleanValue();

      // Debug output
      CIUtil.setDebugEnabled(Boolean.valueOf(p.getProperty("debug")).booleanValue());

      // Records only that the directory came from the site key, so the error message names the
      // right option; main stores both -dir and -site under dir, so the site key is read only when
      // it comes from a property file.
      boolean isSite = false;

      String ws  = p.getProperty("ws");
      String wsDir = p.getProperty("dir");
      if (wsDir.length() == 0) {
         wsDir  = p.getProperty("site");
         if (wsDir.length() > 0) {
            isSite = true;
         }
      }

      // The default localhost is used only for the JRun connection; the list tests above checked
      // the raw, possibly empty, host value.
      String hostName = p.getProperty("host");
      if (hostName.length() == 0) {
         hostName = "localhost";
      }

      // remove, upgrade and uninstall are mutually exclusive with each other and with list;
      // uninstall also excludes ws and dir/site.
      if (isRemove) {
         if ((isListConfigurations)||(isListServers)) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "remove", "list"));
         } else if (isUninstall) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "remove", "uninstall"));
         } else if (isUpgrade) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "remove", "upgrade"));
         }
      } else if (isUpgrade) {
         if ((isListConfigurations)||(isListServers)) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "upgrade", "list"));
         } else if (isUninstall) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "upgrade", "uninstall"));
         } else if (isRemove) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "upgrade", "remove"));
         }
      } else if (isUninstall) {
         if ((isListConfigurations)||(isListServers)) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "uninstall", "list"));
         } else if (isUpgrade) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "uninstall", "upgrade"));
         } else if (ws.length() > 0) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "uninstall", "ws"));
         } else if (wsDir.length() > 0) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "uninstall", (isSite ? "site" : "dir")));
         }
         // Uninstall needs neither wsInfo nor jrunInfo, because removeAll loads every target from
         // the stored entries.
         return;
      }

      // Listing configurations reads only stored entries, so nothing else is built.
      if (isListConfigurations) {
         return;
      }

      // Returning here leaves wsInfo null, and doIt uses that null to pick upgradeAll over
      // upgradeConnector.
      if (isUpgrade && (ws.length() == 0) && (wsDir.length() == 0)) {
         // Upgrade all web configurations
         return;
      }

      if (isListServers) {
         // Only the host is needed to enumerate servers; neither credentials nor a ColdFusion flag
         // are set on this path.
         this.jrunInfo = new CIJndi(hostName);
         return;
      }

      // Else, we are creating a new configuration group.
      this.wsInfo = new WebServerInfo(ws, wsDir);
      this.wsInfo.setColdFusion(Boolean.valueOf(p.getProperty("coldfusion")).booleanValue());

      // Only a fresh install enters this block; removing or upgrading a single configuration skips
      // mapping, web root and server selection.
      if (!isRemove && !isUpgrade) {

         // CF web root
         setCFWebRoot(p.getProperty("cfwebroot"));

         // There is no default for map, so null means no mappings were given; that null also
         // drives the IIS filter choice below.
         String map = p.getProperty("map");
         boolean bFilterPrefix = Boolean.valueOf(p.getProperty("filter-prefix-only")).booleanValue();
         if (bFilterPrefix && (map == null)) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Need2Args", "filter-prefix-only", "map"));
         }

         // Various IIS-related actions / setups
         if (wsInfo.getWebServer() == "IIS") {
            // On IIS 6 the prefix-only option is dropped with a warning and the IIS filter is
            // switched off whatever else was asked for.
            if (IISWebSites.isIIS6()) {
               if (bFilterPrefix) {
                  // Output warning saying it's ignored.
                  CIUtil.logWarning(RB.getString(this, 
                        "ConnectorInstaller.IgnoreArgForWS", "filter-prefix-only", wsInfo.getWebServerDisplay() + " " + IISWebSites.getIISVersionStr()));
                  bFilterPrefix = false;
               }
               wsInfo.setUseIISFilter(false);
            } else {
               if (wsInfo.isColdFusion()) {
                  bFilterPrefix = true;
               }
               wsInfo.setUseIISFilter((map == null) || bFilterPrefix);
            }
         } else {
            // Always reset the use of filter regardless
            wsInfo.setUseIISFilter(false);
         }
         // This runs for every web server, so after the IIS 6 branch or a non-IIS server it
         // records the possibly cleared flag value.
         wsInfo.setFilterPrefix(bFilterPrefix);

         // If provided, set mappings
         if (map != null) {
            wsInfo.setMappings(map);
         }

         String serverName = p.getProperty("server");
         String clusterName = p.getProperty("cluster");
         // A cluster and a single server exclude each other; when neither is given, the server
         // named default is selected.
         if (clusterName.length() > 0) {
            // Cluster
            if (serverName.length() > 0) {
               throw new ConnectorInstallerException(
                     RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Bad2Args", "cluster",
                                  "server"));
            }
         } else {
            // Single JRun server
            if (serverName.length() == 0) {
               serverName = "default";
            }
         }

         // The ColdFusion flag is passed when connecting; username and password have no defaults,
         // so they are null unless given.
         this.jrunInfo = new CIJndi(hostName, wsInfo.isColdFusion());
         jrunInfo.setCredentials(p.getProperty("username"), p.getProperty("password"));

         // Set selected server
         if (clusterName.length() > 0) {
            jrunInfo.setSelectedCluster(clusterName);
         } else {
            jrunInfo.setSelectedServer(serverName);
         }
      }

      // Verbose logging
      wsInfo.setVerboseLogging(Boolean.valueOf(p.getProperty("verbose")).booleanValue());

      wsInfo.setApialloc(Boolean.valueOf(p.getProperty("apialloc")).booleanValue());

      // Set Apache related stuff.  Startup service, binary, scripts.
      setApacheServiceName(p.getProperty("service"));
      // Each Apache setter throws for any web server other than Apache, so passing these options
      // with IIS, for example, fails the whole run.
      setApacheBinFile(p.getProperty("bin"));
      setApacheScriptFile(p.getProperty("script"));
   }

   /**
    * doIt - main processing loop.
    */
   private void doIt() throws Exception {
      // parseArgs has already rejected every conflicting combination, and the two list modes
      // depend on opposite host tests, so exactly one branch runs.
      if (this.isRemove) {
         removeConnector();
      } else if (this.isUninstall) {
         removeAll();
      } else if (this.isUpgrade) {
         // wsInfo is null only when upgrade was given without ws, dir or site.
         if (this.wsInfo == null) {
            upgradeAll();  // Upgrade all configurations!
         } else {
            upgradeConnector();
         }
      } else if (this.isListConfigurations) {
         listConfigurations();
      } else if (this.isListServers) {
         listServers();
      } else {
         // Install connector
         installConnector();
      }
   }

   /**
    * null means the option was absent; a bare -cfwebroot stores an empty string, which still
    * counts as given and still requires ColdFusion.
    */
   private void setCFWebRoot(String webRoot) throws ConnectorInstallerException {
      if (webRoot != null) {
         // Because this check runs after all arguments are read, -coldfusion may come before or
         // after -cfwebroot.
         if (!wsInfo.isColdFusion()) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.Need2Args", "cfwebroot", "coldfusion"));
         }
         wsInfo.setCFWebRoot(webRoot);
      }
   }

   /**
    * -service applies only to Apache on Windows, recognised here by the backslash file separator.
    */
   private void setApacheServiceName(String serviceName) throws ConnectorInstallerException {
      if ((serviceName.length() > 0)) {
         if (!wsInfo.getWebServer().equals("Apache") || (File.separatorChar != '\\')) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS", "-service", wsInfo.getWebServer()));
         }
         wsInfo.setApacheNTServiceName(serviceName);
      }
   }

   /**
    * -bin is accepted for Apache on any platform.
    */
   private void setApacheBinFile(String binFile) throws ConnectorInstallerException {
      if (binFile.length() > 0) {
         if (!wsInfo.getWebServer().equals("Apache")) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS", "-bin", wsInfo.getWebServer()));
         }
         wsInfo.setApacheBinPath(binFile);
      }
   }

   /**
    * -script applies only to Apache on systems whose file separator is a forward slash.
    */
   private void setApacheScriptFile(String scriptFile) throws ConnectorInstallerException {
      if (scriptFile.length() > 0) {
         if (!wsInfo.getWebServer().equals("Apache") || (File.separatorChar != '/')) {
            throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.BadArgForWS", "-script", wsInfo.getWebServer()));
         }
         wsInfo.setApacheScriptPath(scriptFile);
      }
   }

   /**
    * installConnector - adds a configuration as per user parameters.
    */
   private void installConnector() throws Exception {

      // The installer receives both the web server target and the JRun connection that parseArgs
      // built on the install path.
      WebServerInstaller installer = WebServerInstaller.createObject(wsInfo, jrunInfo);
      if (!this.doRestart) {
         installer.installConnector(false);
      } else {
         // Non-CF web servers can ignore restart errors, CF cannot.
         if (wsInfo.isColdFusion()) {
            // For ColdFusion the boolean overload is called with true, so any restart failure
            // propagates and ends the run with an error exit.
            installer.installConnector(true);
         } else {
            // For other servers the no-argument overload is used, and a WebServerException from it
            // is only logged at info level, so the success message below still prints.
            try  {
               installer.installConnector();
            }
            catch (WebServerException e)  {
               CIUtil.logInfo(e.getLocalizedMessage());
            }
         }
      }
      System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Install", wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
   }

   /**
    * removeConnector - removes a configuration specified by the user.
    */
   private void removeConnector() throws Exception {
      // Removal needs only the web server target; no JRun connection is involved.
      WebServerInstaller installer = WebServerInstaller.createObject(wsInfo);
      if (!this.doRestart) {
         installer.removeConnector(false);
      } else {
         // Non-CF web servers can ignore restart errors, CF cannot.
         if (isCF || wsInfo.isColdFusion()) {
            installer.removeConnector(true);
         } else {
            try  {
              installer.removeConnector();
            }
            catch (WebServerException e)  {
              CIUtil.logInfo(e.getLocalizedMessage());
            }
         }
      }
      System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Remove", wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
   }

   /**
    * removeAll - removes all configuration groups.
    */
   private void removeAll() throws Exception {
      // Each stored entry is placed in the wsInfo field so that removeConnector acts on it; the
      // same doRestart setting applies to every entry.
      int cnt = 0;
      int errorCnt = 0;
      PropertyFileEditor propEditor = new PropertyFileEditor();
      while ((wsInfo = propEditor.nextEntry()) != null) {
         // Keep going for all others, just flag the errors later.
         try  {
            removeConnector();
         }
         catch (Exception e)  {
            // Failures are reported one by one and counted, so one bad entry does not stop the
            // removal of the rest.
            System.err.println((e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : e.toString());
            errorCnt++;
         }
         cnt++;
      }
      // Having no entries is reported but is not an error, so the exit code stays normal; with 3
      // entries and 1 failure, cnt is 3 and errorCnt is 1, and a single summary exception makes
      // main exit with 1.
      if (cnt == 0) {
         System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
      } else if (errorCnt > 0) {
         throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "CIError.RemoveAll"));
      }
   }

   /**
    * The installer's boolean result only chooses between the upgraded and the nothing-to-upgrade
    * message; neither outcome is an error.
    */
   private void upgradeConnector() throws Exception {
      boolean isUpgraded = false;
      WebServerInstaller installer = WebServerInstaller.createObject(wsInfo);
      try  {
         if (!this.doRestart) {
            isUpgraded = installer.upgradeConnector(false);
         } else {
            // Non-CF web servers can ignore restart errors, CF cannot.
            if (isCF || wsInfo.isColdFusion()) {
               isUpgraded = installer.upgradeConnector(true);
            } else {
               // Unlike install and remove, a restart WebServerException on a non-ColdFusion
               // server is not caught here and reaches the catch below.
               isUpgraded = installer.upgradeConnector();
            }
         }
         if (isUpgraded) {
            System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.Upgrade", wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
         } else {
            System.out.println(RB.getString(ConnectorInstaller.class, "CISuccess.NoUpgrade", wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
         }
      }
      catch (Exception e)  {
         // A per-entry failure line is printed before rethrowing, so under upgradeAll both this
         // line and the exception's own message appear.
         System.err.println(RB.getString(ConnectorInstaller.class, "CIError.NoUpgrade", wsInfo.getWebServerDisplay(), wsInfo.formatWebServerDir()));
         throw e;
      }
   }

   /**
    * upgradeAll - upgrades all configuration groups.
    */
   private void upgradeAll() throws Exception {
      // Works like removeAll: each stored entry becomes wsInfo in turn, failures are counted, and
      // one summary exception is thrown after the loop if any entry failed.
      int cnt = 0;
      int errorCnt = 0;
      PropertyFileEditor propEditor = new PropertyFileEditor();
      while ((wsInfo = propEditor.nextEntry()) != null) {
         // Keep going for all others, just flag the errors later.
         try  {
            upgradeConnector();
         }
         catch (Exception e)  {
            System.err.println((e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : e.toString());
            errorCnt++;
         }
         cnt++;
      }
      if (cnt == 0) {
         System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
      } else if (errorCnt > 0) {
         throw new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "CIError.Upgrade"));
      }
   }
   
   /**
    * listConfigurations - Lists all configuration groups.
    */
   private void listConfigurations() throws Exception {
      // Walks the full stored entries, each an array whose first element is the web server info,
      // and prints one line per shown configuration.
      PropertyFileEditor propEditor = new PropertyFileEditor();
      int cnt=0;
      boolean displayedIIS = false;
      String selectedWS = args.getProperty("ws");
      String host = null, server = null;

      Object [] os;
      while ((os = propEditor.nextFullEntry()) != null) {
         wsInfo = (WebServerInfo) os[0];
         host   = (String) os[1];
         server = (String) os[2];

         // An empty ws value, the default, lists everything; otherwise the web server name is
         // matched case-insensitively.
         if ((!"".equals(selectedWS)) && (!wsInfo.getWebServer().equalsIgnoreCase(selectedWS))) {
            continue;
         } 
         // listIISWebSites prints every IIS site at once, so later IIS entries are skipped, and
         // IIS adds only 1 to cnt however many entries it has.
         if (wsInfo.getWebServer().equals("IIS")) {
            if (displayedIIS) {
               // IIS Sites are enumerated only once.
               continue;
            }
            displayedIIS = true;
            listIISWebSites();
         } else {
            // The directory is shown as a quoted canonical path, so relative or differently
            // written stored paths print in one form.
            String wsDir = CIUtil.quotePath(new File(wsInfo.getWebServerDir()).getCanonicalPath());
            System.out.println(wsInfo.getWebServerDisplay() + " : " + wsDir);
         }
         cnt++;
      }
      if (cnt == 0) {
         System.err.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoConfigurations"));
      }
   }

   /**
    * listIISWebSites - lists configured and unconfigured IIS web sites.
    */
   public void listIISWebSites()  {
      // Builds the site lists from the stored configuration and prints the configured sites, then
      // the unconfigured ones, each under a heading after a summary count line.
      try  {
         String globalTag = RB.getString(this, "CI.IISAllSitesGuiTag");
         PropertyFileEditor propEditor = new PropertyFileEditor();
         IISWebSites sites = new IISWebSites(propEditor, true);
         ArrayList configuredList = sites.getConfigured();
         ArrayList unconfiguredList = sites.getUnconfigured();
         WebSite site;
         ListIterator iter;
         StringBuffer siteId;

         System.out.println(wsInfo.getWebServerDisplay() + " : ");
         System.out.println(RB.getString(this, "CI.IISList", Integer.toString(configuredList.size()), Integer.toString(unconfiguredList.size())));
         if (configuredList.size() > 0)  {
            System.out.println(RB.getString(this, "CI.IISConfiguredSites"));
            iter = configuredList.listIterator();
            while (iter.hasNext())  {
               site = (WebSite) iter.next();
               // The key is padded with 15 spaces and cut to 15 characters to form a fixed-width
               // column; key 1 becomes 1 followed by 14 spaces, and longer keys are truncated.
               siteId = new StringBuffer(site.getMetabaseKey());
               siteId.append("               ");
               System.out.print(RB.getString(this, "CI.IISWebSiteDisplay", siteId.substring(0, 15), site.getSiteName()));
               // The line is printed without a newline first; the tag that marks a site configured
               // under the global site is then appended, and the global site itself never gets the
               // tag.
               if ((site.isGlobalSite()) || (! sites.isConfiguredUnderGlobal(site)))  {
                  System.out.println("");
               }
               else  {
                  System.out.println(" (" + globalTag + ")");
               }
            }
         }
         if (unconfiguredList.size() > 0)  {
            System.out.println(RB.getString(this, "CI.IISUnconfiguredSites"));
            iter = unconfiguredList.listIterator();
            while (iter.hasNext())  {
               site = (WebSite) iter.next();
               siteId = new StringBuffer(site.getMetabaseKey());
               siteId.append("               ");
               System.out.println(RB.getString(this, "CI.IISWebSiteDisplay", siteId.substring(0, 15), site.getSiteName()));
            }
         }
      }
      catch (Exception wsEx)  {
         wsEx.printStackTrace();
         System.out.println(CIConstants.UNKNOWN_VALUE);
      }
   }

   private void listServers() throws Exception {
      // When servers are found, the heading and the space-separated names go on one line without a
      // trailing newline; otherwise the message names the host and its address.
      ArrayList servers = jrunInfo.getServers();
      if (servers.size() != 0) {
         System.out.print(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.ServersFound"));
         for (int i=0; i<servers.size(); i++) {
            System.out.print(" " + servers.get(i));
         }
      } else {
         System.out.println(RB.getString(ConnectorInstaller.class, "ConnectorInstaller.NoServersFound", (jrunInfo.getHostName() + "/" + jrunInfo.getHostAddress())));
      }
   }

   /**
    * Options are stored over getDefaults; the first argument that does not start with - or / ends
    * option parsing.
    */
   public static void main(String args[]) {
      String propertyFile  = "";
      String interfaceType = "";

      Properties props = new Properties(getDefaults());

      // Examine all command arguments.
      int i = 0;
      while ((i < args.length) && (args[i].startsWith("-") || args[i].startsWith("/"))) {

         // Only the first character is stripped, so -list and /list are the same option.
         String arg = args[i++].substring(1);
         if (arg.equals("i")) {
            // Only gui is accepted, case-insensitively; any other value, including cmdline, exits
            // with an error.
            if ((i < args.length) && args[i].equalsIgnoreCase(INTERFACE_GUI)) {
               interfaceType = args[i++];
            } else {
               printErrorAndExit("ConnectorInstaller.BadInterface", arg);
            }
         } else if (arg.equals("f")) {
            if (i < args.length) {
               propertyFile = args[i++];
            } else {
               printErrorAndExit("ConnectorInstaller.BadPropertyFile", arg);
            }
         } else if (arg.equals("ws")) {
            if (i < args.length) {
               props.setProperty("ws", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadWS", arg);
            }
         } else if (arg.equals("dir") || arg.equals("site")) {
            // -dir and -site are both stored under dir.
            if (i < args.length) {
               props.setProperty("dir", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadConfigDir", arg);
            }
         } else if (arg.equals("host")) {
            if (i < args.length) {
               props.setProperty("host", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadHost", arg);
            }
         } else if (arg.equals("server")) {
            if (i < args.length) {
               props.setProperty("server", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadServer", arg);
            }
         } else if (arg.equals("cluster")) {
            if (i < args.length) {
               props.setProperty("cluster", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadCluster", arg);
            }
         } else if (arg.equals("map")) {
            if (i < args.length) {
               props.setProperty("map", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadMapList", arg);
            }
         } else if (arg.equals("filter-prefix-only")) {
            props.setProperty("filter-prefix-only", "true");
         } else if (arg.equals("service")) {
            if (i < args.length) {
               props.setProperty("service", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadServiceName", arg);
            }
         } else if (arg.equals("bin")) {
            if (i < args.length) {
               props.setProperty("bin", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadBinFile", arg);
            }
         } else if (arg.equals("script")) {
            if (i < args.length) {
               props.setProperty("script", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadScriptFile", arg);
            }
         } else if (arg.equals("username")) {
            if (i < args.length) {
               props.setProperty("username", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadValue", arg);
            }
         } else if (arg.equals("password")) {
            if (i < args.length) {
               props.setProperty("password", args[i++]);
            } else {
               printErrorAndExit("ConnectorInstaller.BadValue", arg);
            }
         } else if (arg.equals("cfwebroot")) {
            // "/" starts an option on Windows only: on Unix it starts an absolute web root
            if ((i < args.length) && (!args[i].startsWith("-")) && (!args[i].startsWith("/") || File.separatorChar == '/')) {
               // Web root specified.
               props.setProperty("cfwebroot", args[i++]);
            } else {
               // No web root given.
               props.setProperty("cfwebroot", "");
            }
         } else if (arg.equals("coldfusion")) {
            props.setProperty("coldfusion", "true");

         // Handle -norestart
         } else if (arg.equals("norestart")) {
            // restart defaults to true, so this is the only way to turn it off.
            props.setProperty("restart", "false");

         // Handle list
         } else if (arg.equals("list")) {
            props.setProperty("list", "true");

         // Handle remove
         } else if (arg.equals("remove")) {
            props.setProperty("remove", "true");

         // Handle uninstall
         } else if (arg.equals("uninstall")) {
            props.setProperty("uninstall", "true");

         // Handle upgrade
         } else if (arg.equals("upgrade")) {
            props.setProperty("upgrade", "true");
            
         // Handle version info
         } else if (arg.equals("info")) {
            // Prints the version line to stderr and exits at once with code 0, so later arguments
            // are never examined.
            System.err.println(getInfo());
            System.exit(0);

         // Handle all other flags
         } else {
            // An unmatched option is read as a run of single-letter flags, so -lv sets verbose and
            // debug; h or any unknown letter prints usage, which exits with code 1.
            for (int j = 0; j < arg.length(); j++) {
               char flag = arg.charAt(j);
               switch (flag)
               {
                  case 'a':
                     props.setProperty("apialloc", "true");
                     break;

                  case 'h':
                     usage();
                     break;

                  case 'l':
                     props.setProperty("verbose", "true");
                     break;

                  case 'r':
                     props.setProperty("remove", "true");
                     break;

                  case 'u':
                     props.setProperty("uninstall", "true");
                     break;

                  case 'v':
                     props.setProperty("debug", "true");
                     break;

                  default:
                     usage();

                     break;
               }
            }
         }
      }
      
      // Leftover non-option arguments also end in usage and exit code 1.
      if (i < args.length) {
         usage();
      }

      // If no parameter passed, default is gui, command-line otherwise.
      if (interfaceType.length() == 0) {
         // With no arguments at all the GUI starts; any argument selects the command line unless
         // -i gui was given.
         interfaceType = (args.length > 0) ? INTERFACE_CMDLINE : INTERFACE_GUI;
      }

      // Create logger
      boolean logToStdOut = interfaceType.equals(INTERFACE_CMDLINE) || Trace.ci;
      CIUtil.createLogger(logToStdOut, getInfo());

      // Log command line for debugging purposes
      StringBuffer cmdLine = new StringBuffer();
      for (i = 0; i < args.length; i++) {
         cmdLine.append(args[i] + " ");
      }
      CIUtil.logDebug("command line: " + cmdLine);

      // Start the install process
      try {
         // The GUI path does not call CIUtil.exit here, unlike the command-line path.
         if (interfaceType.equals(INTERFACE_GUI)) {
            ConfigFrame.run();
         } else {
            ConnectorInstaller ci;
            if (propertyFile.length() > 0) {
               ci = new ConnectorInstaller(props, propertyFile);
            } else {
               ci = new ConnectorInstaller(props);
            }
            // The constructor validates and doIt performs the single action; either may throw into
            // the handler below.
            ci.doIt();
            CIUtil.exit(NORMAL_EXIT);
         }
      }
      catch (Exception e) {
         Exception e1 = e;
         int exitCode = FATAL_ERROR_EXIT;
         // An authentication failure is replaced by a localized message but keeps exit code 1; for
         // example, a NoServerException exits with 2.
         if (e1 instanceof AuthenticationException) {
            e1 = new ConnectorInstallerException(RB.getString(ConnectorInstaller.class, "CIError.Authentication"));
         } else if (e1 instanceof NoServerException) {
            exitCode = NO_SERVER_ERROR_EXIT;
         } else if (e1 instanceof WSVersionNotSupportedException) {
            exitCode = BAD_WS_VERSION_EXIT;
         }
         // The exception's own message is logged when present, and its toString otherwise.
         CIUtil.logError((e1.getLocalizedMessage() != null) ? e1.getLocalizedMessage() : e1.toString(), e1);
         CIUtil.exit(exitCode);
      }
   }

   /**
    * Used only for options that are missing a value; it exits with code 1 straight away.
    */
   private static void printErrorAndExit(String resource, String arg) {
      System.err.println(RB.getString(ConnectorInstaller.class, resource, arg));
      System.exit(FATAL_ERROR_EXIT);
   }

   /**
    * usage - prints usage statement.
    */
   private static void usage() {
      // Prints the usage lines numbered from 1 upward, each formatted with the jar file name,
      // until the first missing one, then always exits with code 1, even for -h.
      String prefix = "CI.Usage";
      boolean done = false;

      // Lines of usage start from 1 and go to higher numbers.
      // Stop on first line not found, since they are sequential.
      int i = 1;
      while (!done) {
         try {
            System.out.println(RB.getString(ConnectorInstaller.class, prefix + i, CIUtil.getJarFilename()));
         }
         catch (MissingResourceException e) {
            done = true;
         }
         i++;
      }
      System.exit(FATAL_ERROR_EXIT);
   }

   /**
    * Builds a line of the form vendor, name, version and then (Build number) from the JRun
    * resource bundle; it is used by -info and by the logger.
    */
   static String getInfo()
   {
        StringBuffer sb = new StringBuffer();
        sb.append(RB.getString(JRun.class, "jrun.vendor"));
        sb.append(" ");
        sb.append(RB.getString(JRun.class, "jrun.name"));
        sb.append(" ");
        sb.append(RB.getString(JRun.class, "jrun.version"));
        sb.append(" ");
        sb.append("(Build ");
        sb.append(RB.getString(JRun.class, "jrun.build"));
        sb.append(")");

        return sb.toString();
    }

   /**
    * getDefaults - sets up the default configuration parameters.
    */
   static Properties getDefaults() {
      // Empty strings keep the length() calls in parseArgs from hitting null; map, cfwebroot,
      // username and password have no default, so a null value means they were not given.
      Properties defaultProps = new Properties();
      defaultProps.setProperty("ws", "");
      defaultProps.setProperty("dir", "");
      defaultProps.setProperty("site", "");
      defaultProps.setProperty("host", "");
      defaultProps.setProperty("server", "");
      defaultProps.setProperty("cluster", "");
      defaultProps.setProperty("service", "");
      defaultProps.setProperty("bin", "");
      defaultProps.setProperty("script", "");
      defaultProps.setProperty("filter-prefix-only", "false");
      defaultProps.setProperty("apialloc", "false");
      defaultProps.setProperty("verbose", "false");
      defaultProps.setProperty("restart", "true");
      defaultProps.setProperty("coldfusion", "false");
      defaultProps.setProperty("debug", "false");

      defaultProps.setProperty("remove", "false");
      defaultProps.setProperty("list", "false");
      defaultProps.setProperty("uninstall", "false");
      defaultProps.setProperty("upgrade", "false");

      return defaultProps;
   }
}
