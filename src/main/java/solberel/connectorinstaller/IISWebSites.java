package solberel.connectorinstaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import solberel.util.RB;

/**
 * Contains lists of IIS web sites organized by configured/unconfigured/configurable.
 */
public class IISWebSites
{
    private static ArrayList webSites = new ArrayList();               // Full list of sites.
    private Win32Handler handler;

    private static int iisMajorVer, iisMinorVer;
    // Property file holding web sites configured with jrun.
    private PropertyFileEditor propEditor;
    private boolean includeGlobal = true;                              // Include 0 node.

    private ArrayList configuredList = new ArrayList();                // Configured sites.
    private ArrayList unconfiguredList = new ArrayList();              // UnConfigured sites.
    private ArrayList configuredGlobalList = new ArrayList();          // Configured at global.
    private ArrayList configuredSiteList = new ArrayList();            // Configured at site.
    private ArrayList configurableList = new ArrayList();              // Configurable sites.

    private static final int IIS_VERSION6 = 6;

    static
    {
        try
        {
            byte[] verArr = new Win32Handler().getIISVersion();
            iisMajorVer = verArr[0];
            iisMinorVer = verArr[1];
        }
        catch (Exception e)
        {
        }
    }

    /**
     * @param includeGlobalSite Include global site in webSites List.
     *
     * @exception ConnectorInstallerException Could be information from
     *            the property file.
     */
    public IISWebSites(boolean includeGlobalSite)
        throws ConnectorInstallerException, IOException
    {
        propEditor = new PropertyFileEditor();
        handler = new Win32Handler();
        scanMetabase(includeGlobalSite);
    }

    /**
     * @param includeGlobalSite Include global site in webSites List.
     *
     * @exception ConnectorInstallerException Could be information from
     *            the property file.
     */
    public IISWebSites(PropertyFileEditor propEditor, boolean includeGlobalSite)
        throws ConnectorInstallerException, IOException
    {
        this.propEditor = propEditor;
        handler = new Win32Handler();
        scanMetabase(includeGlobalSite);
    }

    /**
     * @exception ConnectorInstallerException Could be information from
     *            the property file.
     */
    private void scanMetabase(boolean includeGlobalSite)
        throws ConnectorInstallerException
    {
        WebSite site;

        includeGlobal = includeGlobalSite;
        ListIterator iter;

        try
        {
            iter = getWebSites().listIterator(includeGlobal ? 0 : 1);
        }
        catch (IndexOutOfBoundsException e)
        {
            // If global not wanted and site 1 does not exist, iter cannot be obtained.
            return;
        }

        while (iter.hasNext())
        {
            site = (WebSite)iter.next();

            // Check site level configuration first.
            if (_isConfiguredSite(site))
            {
                configuredSiteList.add(site);
                configuredList.add(site);
                if (site.isGlobalSite())
                {
                    configuredGlobalList.add(site);
                    configurableList.add(site);
                }
            }
            else
            {
                if (_isConfiguredUnderGlobal(site))
                {
                    configuredGlobalList.add(site);
                    configuredList.add(site);
                }
                else
                {
                    unconfiguredList.add(site);
                }

                configurableList.add(site);
            }
        }
    }

    /**
     * Check if web site is configured with jrun.  Only checks for direct site level
     * config, site could potentially be configured at global level.
     *
     * @param site Web site to see if configured.
     *
     * @return true if site is directly configured with jrun.
     */
    private boolean _isConfiguredSite(WebSite site)
    {
        return (propEditor.findEntry("IIS", site.getMetabaseKey()) != null);
    }

    /**
     * Checks if a web site is configured with jrun under the global configuration.
     * <p>
     * For the global site, the property file entry decides.  For other sites without
     * their own entry, the global entry must exist and the site must either have the
     * jrun wildcard script mapping (IIS 6) or contain the jrun virtual directory.
     *
     * @param site Web site to see if configured.
     *
     * @return true if site is configured under the global configuration.
     */
    private boolean _isConfiguredUnderGlobal(WebSite site)
    {
        boolean siteConfigured;
        WebServerInfo globalInfo;
        siteConfigured = (propEditor.findEntry("IIS", site.getMetabaseKey()) != null);

        if (site.isGlobalSite())
            return siteConfigured;    // If site is global site, then we are done.

        if (siteConfigured)
        {
            return false;    // Configured at site level, not under global.
        }
        else
        {
            globalInfo = propEditor.findEntry("IIS", "0");
            if (globalInfo == null)
                return false;    // Global not installed.

            String siteStr = "/" + site.getMetabaseKey();

            // If web site has jrun wildcard mapping, it is configured under global.
            if (isIIS6())
            {
                String wildcardExtPath = globalInfo.getJRunWebServerDir().getPath();
                if (handler.hasWildcardScriptMap(siteStr, wildcardExtPath))
                    return true;
            }

            // If web site contains jrun virtual dir, it is configured under global.
            if (!handler.isIISJrunVirtualDir(siteStr, IISInstaller.getJRunScriptsDir()))
                return false;
        }

        return true;
    }

    public ArrayList getGlobalLevelConfigured()
    {
        return configuredGlobalList;
    }

    public ArrayList getSiteLevelConfigured()
    {
        return configuredSiteList;
    }

    public ArrayList getConfigured()
    {
        return configuredList;
    }

    public ArrayList getUnconfigured()
    {
        return unconfiguredList;
    }

    /**
     * @exception ConnectorInstallerException Could be information from
     *            the property file.
     */
    public ArrayList getConfigurable()
        throws ConnectorInstallerException
    {
        return configurableList;
    }

    /**
     * @return true if passed in web site contains a jrun configuration.
     */
    public boolean isSiteConfigured(WebSite site)
    {
        return configuredList.contains(site);
    }

    /**
     * @return true if passed in web site contains a site level jrun configuration.
     */
    public boolean isConfiguredSite(WebSite site)
    {
        return configuredSiteList.contains(site);
    }

    /**
     * @return true if passed in web site is in the list of sites configured
     *         under the global level.
     */
    public boolean isConfiguredUnderGlobal(WebSite site)
    {
        return configuredGlobalList.contains(site);
    }

    /**
     *
     * @return true if passed in metabase key is configured under the global level.
     */
    public boolean isConfiguredUnderGlobal(String metabaseKey)
    {
        boolean configured = false;

        ListIterator iter = configuredGlobalList.listIterator();
        WebSite site;
        while (iter.hasNext())
        {
            site = (WebSite)iter.next();
            if (site.getMetabaseKey().equals(metabaseKey))
            {
                configured = true;
                break;
            }
        }

        return configured;
    }


    /**
     * @return The metabase key for the passed in site name.
     *
     * @exception ConnectorInstallerException Site name not found.
     */
    public static String getSiteMetabaseKey(String siteName)
        throws ConnectorInstallerException
    {
        ListIterator iter = getWebSites().listIterator();
        WebSite site;

        while (iter.hasNext())
        {
            site = (WebSite)iter.next();
            if (site.getSiteName().equals(siteName))
                return site.getMetabaseKey();
        }

        throw new ConnectorInstallerException(
            RB.getString(IISWebSites.class, "CI.IISWebSiteNotFound",
                siteName));
    }

    /**
     * @return The name of the site for the passed in metabase key.
     *
     * @exception ConnectorInstallerException  Metabase key not found.
     */
    public static String getSiteName(String metabaseKey)
        throws ConnectorInstallerException
    {
        ListIterator iter = getWebSites().listIterator();
        WebSite site;

        while (iter.hasNext())
        {
            site = (WebSite)iter.next();
            if (site.getMetabaseKey().equals(metabaseKey))
                return site.getSiteName();
        }

        throw new ConnectorInstallerException(
            RB.getString(IISWebSites.class, "CI.IISWebSiteNotFound", metabaseKey));
    }

    /**
     * @return The current full WebSite list.
     * @exception ConnectorInstallerException
     */
    private static ArrayList getWebSites()
        throws ConnectorInstallerException
    {
        if (webSites.size() == 0)
        {
            Win32Handler handler = null;

            try
            {
                handler = new Win32Handler();
            }
            catch (IOException e)
            {
                throw new ConnectorInstallerException(e.getLocalizedMessage());
            }

            WebSite site = new WebSite("0",
                RB.getString(IISWebSites.class, "CI.IISAllSitesGuiTag"));
            webSites.add(0, site);           // Insert the all-sites entry at index 0.

            if (!handler.getIISWebSites())
            {
                webSites.clear();
                throw new ConnectorInstallerException(RB.getString(IISWebSites.class,
                    "CI.IISWebSiteListErr"));
            }
        }

        return webSites;
    }

    /**
     * Adds a web site to the full list, skipping administration sites.
     *
     * @param metabaseKey IIS site metadata key.
     * @param siteName    IIS site name.
     *
     * @return true if successful or skipped.
     */
    public static boolean addWebSite(String metabaseKey, String siteName)
    {
        if (siteName.equalsIgnoreCase("Administration Web Site") ||
            siteName.equalsIgnoreCase("Microsoft SharePoint Administration"))
            return true;
        else
            return webSites.add(new WebSite(metabaseKey, siteName));
    }

    /**
     * @return The current IIS major version.
     */
    public static int getIISMajorVer()
    {
        return iisMajorVer;
    }

    /**
     * @return The current IIS minor version.
     */
    public static int getIISMinorVer()
    {
        return iisMinorVer;
    }

    public static String getIISVersionStr()
    {
        return getIISMajorVer() + "." + getIISMinorVer();
    }

    /**
     * @return true if IIS version 6 or later.
     */
    public static boolean isIIS6()
    {
        return (getIISMajorVer() >= IIS_VERSION6);
    }


    /**
     * Prints a list of web sites to stderr.
     *
     * @param title Title of list.
     * @param list List to print out.
     */
    public static void printList(String title, ArrayList list)
    {
        System.err.println(title);
        if (list == null)
            return;

        Iterator iter = list.iterator();
        WebSite site;

        while (iter.hasNext())
        {
            site = (WebSite)iter.next();
            System.err.println(site.getMetabaseKey() + " " + site.getSiteName());
        }
    }

    /**
     * Prints the web site lists.
     *
     */
    public static void main(String[] args)
        throws Exception
    {
        System.out.println("isIIS6: " + isIIS6());

        IISWebSites site = new IISWebSites(true);
        printList("Global Level: ", site.getGlobalLevelConfigured());
        printList("Site Level: ", site.getSiteLevelConfigured());
        printList("Configured: ", site.getConfigured());
        printList("UnConfigured: ", site.getUnconfigured());
        printList("Configurable: ", site.getConfigurable());
    }
}
