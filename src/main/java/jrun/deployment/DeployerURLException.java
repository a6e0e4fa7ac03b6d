package jrun.deployment;

import java.net.MalformedURLException;

/**
 * A file name of the deployer's configuration does not make a URL.
 */
public class DeployerURLException extends RuntimeException
{
  public DeployerURLException( MalformedURLException cause, String message ) {
    super( message, cause );
  }
}
