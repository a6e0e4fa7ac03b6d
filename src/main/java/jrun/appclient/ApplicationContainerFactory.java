package jrun.appclient;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import jrun.j2ee.J2EEModuleAdapter;
import jrun.j2ee.J2EEModuleFactoryAdapter;
import jrun.j2ee.metadata.ServerJ2EEMetaData;

/**
 * Stand-in for the factory of the application client container, an engine
 * this project does not rebuild: it recognises an application client by its
 * META-INF/application-client.xml and creates one module service for it,
 * which runs nothing.
 */
public class ApplicationContainerFactory extends J2EEModuleFactoryAdapter
{
  public ApplicationContainerFactory() {
    super( "META-INF/application-client.xml" );
  }

  public Collection create( URL deployURL, String deploymentOrigin, String fileName ) throws Exception {
    ServerJ2EEMetaData metaData = new ServerJ2EEMetaData( readDescriptor( deployURL ).getDocumentElement(), null );
    return Collections.singletonList( new J2EEModuleAdapter( this, fileName, metaData ) );
  }
}
