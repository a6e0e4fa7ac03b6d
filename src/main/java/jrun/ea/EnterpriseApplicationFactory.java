package jrun.ea;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jrun.appclient.ApplicationContainerFactory;
import jrun.connector.J2EEConnectorFactory;
import jrun.ejb.EJBContainerFactory;
import jrun.j2ee.J2EEModuleFactoryAdapter;
import jrun.servlet.WebApplicationFactory;

/**
 * Stand-in for the factory of the application container, an engine this
 * project does not rebuild: it recognises an enterprise application (EAR) by
 * its META-INF/application.xml and creates an EnterpriseApplication, followed
 * by the modules that application.xml lists (web, ejb, connector and java
 * modules, archives or directories of the EAR), each created by the factory
 * of its kind and named <code>ear#uri</code>.
 */
public class EnterpriseApplicationFactory extends J2EEModuleFactoryAdapter
{
  // the kinds of module of application.xml, and their factories
  private static final List kinds = Arrays.asList( new String[] { "web", "ejb", "connector", "java" } );
  private J2EEModuleFactoryAdapter[] factories = { new WebApplicationFactory(), new EJBContainerFactory(),
                                                   new J2EEConnectorFactory(), new ApplicationContainerFactory() };

  public EnterpriseApplicationFactory() {
    super( "META-INF/application.xml" );
  }

  public void setTemporaryDirectory( String path ) {
    super.setTemporaryDirectory( path );
    for ( int i = 0; i < factories.length; i++ )
      factories[i].setTemporaryDirectory( path );
  }

  public Collection create( URL deployURL, String deploymentOrigin, String fileName ) throws Exception {
    ArrayList modules = new ArrayList();
    modules.add( new EnterpriseApplication( this, fileName ) );
    File ear = deployURL.toString().endsWith( "/" ) ? new File( deployURL.getFile() ) : expand( deployURL, deployURL );

    NodeList list = readDescriptor( deployURL ).getElementsByTagName( "module" );
    for ( int i = 0; i < list.getLength(); i++ ) {
      for ( Node node = list.item( i ).getFirstChild(); node != null; node = node.getNextSibling() ) {
        int kind = kinds.indexOf( node.getNodeName() );
        if ( kind < 0 )
          continue;
        Node uriNode = kind == 0 ? ( (Element)node ).getElementsByTagName( "web-uri" ).item( 0 ) : node;
        String uri = uriNode.getTextContent().trim();
        File module = new File( ear, uri );
        URL moduleURL = module.isDirectory() ? module.toURL() : expand( deployURL, module.toURL() ).toURL();

        J2EEModuleFactoryAdapter factory = factories[kind];
        factory.server = server;
        factory.setDomainName( getDomainName() );
        modules.addAll( factory.create( moduleURL, deploymentOrigin, fileName + "#" + uri ) );
      }
    }
    return modules;
  }
}
