package jrun.servlet;

import jrun.j2ee.J2EEModuleAdapter;
import jrun.j2ee.metadata.J2EEMetaData;

import solberel.kernel.ServiceAdapter;

/**
 * Stand-in for a web application of the servlet container, an engine this
 * project does not rebuild: a module service that is registered, started
 * and stopped, and serves nothing.
 */
public class WebApplicationService extends J2EEModuleAdapter
{
  public WebApplicationService( ServiceAdapter factory, String name, J2EEMetaData metaData ) {
    super( factory, name, metaData );
  }
}
