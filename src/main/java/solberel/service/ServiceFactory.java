package solberel.service;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import jrun.j2ee.J2EEModuleAdapter;
import jrun.j2ee.J2EEModuleFactoryAdapter;

import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.metadata.JRunServerMetaData;
import solberel.kernel.metadata.ServiceMetaData;

/**
 * The factory of service modules: an archive or a directory with a
 * META-INF/jrun.xml deploys the services listed there, in the form of the
 * server's own jrun.xml. They are created, configured and registered as the
 * kernel's JRunServiceDeployer does it, with the module's classes, as the
 * children of one module service, and live and die with it.
 */
public class ServiceFactory extends J2EEModuleFactoryAdapter
{
  public ServiceFactory() {
    super( "META-INF/jrun.xml" );
  }

  public Collection create( URL deployURL, String deploymentOrigin, String fileName ) throws Exception {
    JRunServerMetaData services = new JRunServerMetaData( getDescriptor( deployURL ) );
    J2EEModuleAdapter module = new J2EEModuleAdapter( this, fileName, null );

    JRunServiceDeployer deployer = new JRunServiceDeployer();
    deployer.server = server;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader( new URLClassLoader( new URL[] { deployURL }, loader ) );
    try {
      for ( Iterator i = services.getServices(); i.hasNext(); )
        deployer.createService( (ServiceMetaData)i.next(), module );
    } catch ( Exception e ) {
      module.destroy();
      throw e;
    } finally {
      Thread.currentThread().setContextClassLoader( loader );
    }
    return Collections.singletonList( module );
  }
}
