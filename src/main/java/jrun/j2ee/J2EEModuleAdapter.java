package jrun.j2ee;

import java.net.URL;
import java.util.Iterator;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jrun.j2ee.metadata.J2EEMetaData;

import solberel.kernel.ConfigurableServicePartition;
import solberel.kernel.ServiceAdapter;
import solberel.kernel.ServicePartition;
import solberel.util.RB;

/**
 * A deployed module as a service: the MBean <code>domain:service=name</code>
 * from its initialisation to its destruction, in the MBeanServer and domain
 * of the factory that created it. The modules of the stand-in containers and
 * the service modules of solberel.service.ServiceFactory are of this kind;
 * the services of a service module are its children, and leave the
 * MBeanServer with it.
 */
public class J2EEModuleAdapter extends ConfigurableServicePartition implements J2EEModule
{
  private URL url;
  private J2EEMetaData metaData;
  private boolean registered;

  /**
   * @param factory the factory that creates the module
   * @param name the module's name, its MBean's <code>service</code> key
   * @param metaData the module's EJB references, or null
   */
  public J2EEModuleAdapter( ServiceAdapter factory, String name, J2EEMetaData metaData ) {
    server = factory.server;
    setDomainName( factory.getDomainName() );
    setName( name );
    this.metaData = metaData;
  }

  public void setName( URL originalURL ) {
    url = originalURL;
  }

  public J2EEMetaData getJ2EEMetaData() {
    return metaData;
  }

  public void init() throws Exception {
    try {
      server.registerMBean( this, new ObjectName( getDomainName(), "service", getName() ) );
    } catch ( InstanceAlreadyExistsException e ) {
      throw new Exception( RB.getString( J2EEModuleAdapter.class, "J2EEModuleAdapter.NameTaken", getName() ), e );
    }
    registered = true;
    super.init();
  }

  public void postStart() {
    getLogger().logInfo( RB.getString( J2EEModuleAdapter.class, "J2EEModuleAdapter.Started", getName(), url ) );
  }

  public void destroy() throws Exception {
    super.destroy();
    for ( Iterator i = getServices(); i.hasNext(); )
      unregister( (ServiceAdapter)i.next() );
    if ( registered )
      server.unregisterMBean( new ObjectName( getDomainName(), "service", getName() ) );
    registered = false;
  }

  // unregisters a child service and its own children
  private void unregister( ServiceAdapter service ) throws Exception {
    if ( service instanceof ServicePartition ) {
      for ( Iterator i = ( (ServicePartition)service ).getServices(); i.hasNext(); )
        unregister( (ServiceAdapter)i.next() );
    }
    ObjectName name = new ObjectName( service.getDomainName(), "service", service.getName() );
    if ( server.isRegistered( name ) )
      server.unregisterMBean( name );
  }
}
