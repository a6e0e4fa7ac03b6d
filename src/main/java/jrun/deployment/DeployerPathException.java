package jrun.deployment;

import java.io.IOException;

/**
 * A file name of the deployer's configuration cannot be made canonical.
 */
public class DeployerPathException extends RuntimeException
{
  public DeployerPathException( IOException cause, String message ) {
    super( message, cause );
  }
}
