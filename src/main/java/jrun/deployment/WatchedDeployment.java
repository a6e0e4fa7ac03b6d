package jrun.deployment;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import jrun.j2ee.J2EEModuleFactory;

/**
 * A deployment that the deployer keeps and watches: the URL it came from,
 * the modules created for it (none when it failed), the factory that created
 * them and the expanded temporary copy it was deployed from.
 */
public abstract class WatchedDeployment
{
  private URL url;
  private Collection modules;
  private J2EEModuleFactory factory;
  private File tempFile;

  protected WatchedDeployment( URL url, Collection modules, J2EEModuleFactory factory, File tempFile ) {
    this.url = url;
    this.modules = modules;
    this.factory = factory;
    this.tempFile = tempFile;
  }

  /**
   * @return the modules (J2EEModule), or null if nothing was deployed
   */
  public Iterator getJ2EEModules() {
    return modules == null ? null : modules.iterator();
  }

  public URL getURL() {
    return url;
  }

  /**
   * @return the factory that recognised the deployment, or null
   */
  public J2EEModuleFactory getFactory() {
    return factory;
  }

  /**
   * @return the expanded copy of the deployed archive, or null
   */
  public File getTempFile() {
    return tempFile;
  }

  /**
   * @return true if the deployment has changed since it was deployed
   */
  public abstract boolean changed();

  /**
   * @return false once the deployment is gone
   */
  public abstract boolean exists();

  public String toString() {
    return url.toString();
  }
}
