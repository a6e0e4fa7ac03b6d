package jrun.j2ee;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;

import jrun.deployment.DeploymentException;

/**
 * Creates the modules of one kind. The DeployerService asks its factories in
 * turn whether they recognise what is to be deployed (its fingerprints), and
 * the first that does creates its modules. A factory is a service: the
 * deployer registers its own factories as MBeans, and the services nested in
 * the DeployerService of jrun.xml that are factories are asked first.
 */
public interface J2EEModuleFactory
{
  /**
   * @return the <code>service</code> key of the factory's MBean name
   */
  String getObjectName();

  /**
   * @param deployURL where the module is: a directory (an expanded copy of an
   *        archive) or a URL that is no local file
   * @param originalURL the URL that is deployed
   * @return true if the module is of this factory's kind
   */
  boolean matchesFingerPrints( URL deployURL, URL originalURL ) throws DeploymentException;

  /**
   * Creates the modules of a deployment.
   *
   * @param deploymentOrigin the URL that is deployed
   * @param fileName the name of the deployed file or directory
   * @return the modules (J2EEModule), not yet initialised
   */
  Collection create( URL deployURL, String deploymentOrigin, String fileName ) throws Exception;

  /**
   * @return the files of the module at <code>deployURL</code> that are
   *         watched for changes when it is deployed from a directory
   */
  Collection getResources( URL deployURL ) throws IOException;

  /**
   * Forgets and deletes what the factory keeps for the deployment at
   * <code>url</code>.
   */
  void clearResources( URL url ) throws DeploymentException;

  void setTemporaryDirectory( String path ) throws IOException;

  void setPersistXML( boolean persistXML );

  void setValidateXML( boolean validateXML );
}
