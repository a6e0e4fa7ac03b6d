package jrun.j2ee.metadata;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An <code>&lt;ejb-ref&gt;</code> of a descriptor. The bean it refers to is
 * named by its <code>&lt;ejb-link&gt;</code> (<code>Bean</code> or
 * <code>beans.jar#Bean</code>), and a bean's JNDI name is its name.
 */
public class EJBRefMetaData
{
  private String jndiName;

  public EJBRefMetaData( Element ref ) {
    NodeList link = ref.getElementsByTagName( "ejb-link" );
    if ( link.getLength() > 0 ) {
      String name = link.item( 0 ).getTextContent().trim();
      jndiName = name.substring( name.lastIndexOf( '#' ) + 1 );
    }
  }

  /**
   * @return the JNDI name of the bean referred to, or null
   */
  public String getJNDIName() {
    return jndiName;
  }
}
