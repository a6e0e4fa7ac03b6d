package jrun.deployment;

import java.io.IOException;

/**
 * A file name of the deployer's configuration cannot be made canonical.
 */
public class DeployerServiceClosure2 extends RuntimeException
{
  public DeployerServiceClosure2( DeployerService owner, IOException cause, String message ) {
    super( message, cause );
  }
}
