package jrun.deployment;

import java.net.MalformedURLException;

/**
 * A file name of the deployer's configuration does not make a URL.
 */
public class DeployerServiceClosure extends RuntimeException
{
  public DeployerServiceClosure( DeployerService owner, MalformedURLException cause, String message ) {
    super( message, cause );
  }
}
