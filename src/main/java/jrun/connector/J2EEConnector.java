package jrun.connector;

import jrun.j2ee.J2EEModuleAdapter;
import jrun.j2ee.metadata.J2EEMetaData;

import solberel.kernel.ServiceAdapter;

/**
 * Stand-in for a resource adapter of the connector container, an engine this
 * project does not rebuild: a module service that is registered, started and
 * stopped, and serves nothing.
 */
public class J2EEConnector extends J2EEModuleAdapter
{
  public J2EEConnector( ServiceAdapter factory, String name, J2EEMetaData metaData ) {
    super( factory, name, metaData );
  }
}
