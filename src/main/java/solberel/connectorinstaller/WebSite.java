package solberel.connectorinstaller;

public class WebSite {

  private String metabaseKey;
  private String siteName;

  /**
   * WebSite constructor that sets the metabase key and site name of the web site. 
   * @param key IIS metabase key for the site
   * @param name description of the web site 
   */
  public WebSite(String key, String name) {
    metabaseKey = key;
    siteName = name;
  }

  /**
   * returns the key of the metabase entry corresponding to the web site
   * @return the metabase entry associated with the web site
   */

  public String getMetabaseKey() {
    return metabaseKey;
  }

  /**
   * returns the name of the web site
   * @return the name of the web site
   */

  public String getSiteName() {
    return siteName;
  }

  /**
   * indicates whether or not the web site is the global web site
   * @return true if the site corresponds to the global web site
   */

  public boolean isGlobalSite() {
    return "0".equals(metabaseKey);
  }

}
