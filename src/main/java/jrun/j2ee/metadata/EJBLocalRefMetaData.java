package jrun.j2ee.metadata;

import org.w3c.dom.Element;

/**
 * An <code>&lt;ejb-local-ref&gt;</code> of a descriptor.
 */
public class EJBLocalRefMetaData extends EJBRefMetaData
{
  public EJBLocalRefMetaData( Element ref ) {
    super( ref );
  }
}
