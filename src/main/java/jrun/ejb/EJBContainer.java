package jrun.ejb;

import jrun.j2ee.J2EEModuleAdapter;
import jrun.j2ee.metadata.ServerJ2EEMetaData;

import solberel.kernel.ServiceAdapter;

/**
 * Stand-in for the container of an enterprise bean, an engine this project
 * does not rebuild: a module service that is registered, started and
 * stopped, and serves nothing; it knows the bean's JNDI name and references.
 */
public class EJBContainer extends J2EEModuleAdapter
{
  public EJBContainer( ServiceAdapter factory, String name, ServerJ2EEMetaData ejbMetaData ) {
    super( factory, name, ejbMetaData );
  }

  /**
   * @return the bean's metadata: its JNDI name and its EJB references
   */
  public ServerJ2EEMetaData getEJBMetaData() {
    return (ServerJ2EEMetaData)getJ2EEMetaData();
  }
}
