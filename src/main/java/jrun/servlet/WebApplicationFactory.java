package jrun.servlet;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import jrun.j2ee.J2EEModuleFactoryAdapter;
import jrun.j2ee.metadata.ServerJ2EEMetaData;

/**
 * Stand-in for the factory of the servlet container, an engine this project
 * does not rebuild: it recognises a web application (WAR) by its
 * WEB-INF/web.xml and creates one WebApplicationService for it, which serves
 * nothing.
 */
public class WebApplicationFactory extends J2EEModuleFactoryAdapter
{
  public WebApplicationFactory() {
    super( "WEB-INF/web.xml" );
  }

  public Collection create( URL deployURL, String deploymentOrigin, String fileName ) throws Exception {
    ServerJ2EEMetaData metaData = new ServerJ2EEMetaData( readDescriptor( deployURL ).getDocumentElement(), null );
    return Collections.singletonList( new WebApplicationService( this, fileName, metaData ) );
  }
}
