package jrun.connector;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import jrun.j2ee.J2EEModuleFactoryAdapter;

/**
 * Stand-in for the factory of the connector (resource adapter) container,
 * an engine this project does not rebuild: it recognises a resource adapter
 * (RAR) by its META-INF/ra.xml and creates one J2EEConnector for it, which
 * serves nothing.
 */
public class J2EEConnectorFactory extends J2EEModuleFactoryAdapter
{
  public J2EEConnectorFactory() {
    super( "META-INF/ra.xml" );
  }

  public Collection create( URL deployURL, String deploymentOrigin, String fileName ) throws Exception {
    return Collections.singletonList( new J2EEConnector( this, fileName, null ) );
  }
}
