package jrun.j2ee;

import java.net.URL;

import jrun.j2ee.metadata.J2EEMetaData;

/**
 * A deployed module: a service (a ConfigurableServicePartition) that a
 * J2EEModuleFactory creates and the DeployerService initialises, starts,
 * stops and destroys.
 */
public interface J2EEModule
{
  /**
   * Tells the module the URL it was deployed from, before it is initialised.
   */
  void setName( URL originalURL );

  /**
   * Called once the module has started.
   */
  void postStart() throws Exception;

  /**
   * @return the module's EJB references, or null
   */
  J2EEMetaData getJ2EEMetaData();
}
