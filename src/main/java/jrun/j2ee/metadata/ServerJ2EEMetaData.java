package jrun.j2ee.metadata;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The metadata of a component as the server reads them from its descriptor:
 * its EJB references, remote and local, and for an enterprise bean the JNDI
 * name it is known by.
 */
public class ServerJ2EEMetaData implements J2EEMetaData
{
  private ArrayList ejbRefs = new ArrayList();
  private ArrayList ejbLocalRefs = new ArrayList();
  private String jndiName;

  /**
   * @param component the component's element in its descriptor: a bean's,
   *        or the root of a web or client descriptor
   * @param jndiName the bean's JNDI name, null for other components
   */
  public ServerJ2EEMetaData( Element component, String jndiName ) {
    this.jndiName = jndiName;
    NodeList refs = component.getElementsByTagName( "ejb-ref" );
    for ( int i = 0; i < refs.getLength(); i++ )
      ejbRefs.add( new EJBRefMetaData( (Element)refs.item( i ) ) );
    refs = component.getElementsByTagName( "ejb-local-ref" );
    for ( int i = 0; i < refs.getLength(); i++ )
      ejbLocalRefs.add( new EJBLocalRefMetaData( (Element)refs.item( i ) ) );
  }

  public Iterator getEJBRefs() {
    return ejbRefs.iterator();
  }

  /**
   * @return the local EJB references (EJBLocalRefMetaData)
   */
  public Iterator getEJBLocalRefs() {
    return ejbLocalRefs.iterator();
  }

  /**
   * @return the bean's JNDI name, or null
   */
  public String getJNDIName() {
    return jndiName;
  }
}
