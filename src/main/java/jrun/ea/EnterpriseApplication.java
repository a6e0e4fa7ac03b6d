package jrun.ea;

import jrun.j2ee.J2EEModuleAdapter;

import solberel.kernel.ServiceAdapter;

/**
 * Stand-in for an enterprise application (EAR) of the application container,
 * an engine this project does not rebuild: a module service that is
 * registered, started and stopped, and serves nothing. Its modules are
 * deployed beside it.
 */
public class EnterpriseApplication extends J2EEModuleAdapter
{
  public EnterpriseApplication( ServiceAdapter factory, String name ) {
    super( factory, name, null );
  }
}
