package jrun.j2ee.metadata;

import java.util.Iterator;

/**
 * What the deployer needs to know of a module's descriptor: the EJBs it
 * refers to.
 */
public interface J2EEMetaData
{
  /**
   * @return the EJB references (EJBRefMetaData), or null
   */
  Iterator getEJBRefs();
}
