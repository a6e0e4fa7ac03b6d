package jrun.ejb;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jrun.j2ee.J2EEModuleFactoryAdapter;
import jrun.j2ee.metadata.ServerJ2EEMetaData;

/**
 * Stand-in for the factory of the EJB container, an engine this project does
 * not rebuild: it recognises an EJB jar by its META-INF/ejb-jar.xml and
 * creates one EJBContainer for each enterprise bean there, named
 * <code>jar#ejb-name</code>; the bean's JNDI name is its ejb-name.
 */
public class EJBContainerFactory extends J2EEModuleFactoryAdapter
{
  public EJBContainerFactory() {
    super( "META-INF/ejb-jar.xml" );
  }

  public Collection create( URL deployURL, String deploymentOrigin, String fileName ) throws Exception {
    ArrayList containers = new ArrayList();
    NodeList names = readDescriptor( deployURL ).getElementsByTagName( "ejb-name" );
    for ( int i = 0; i < names.getLength(); i++ ) {
      Element bean = (Element)names.item( i ).getParentNode();
      if ( bean.getParentNode().getNodeName().equals( "enterprise-beans" ) ) {
        String ejbName = names.item( i ).getTextContent().trim();
        containers.add( new EJBContainer( this, fileName + "#" + ejbName, new ServerJ2EEMetaData( bean, ejbName ) ) );
      }
    }
    return containers;
  }
}
