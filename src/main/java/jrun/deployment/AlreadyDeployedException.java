package jrun.deployment;

/**
 * The URL to deploy is deployed already.
 */
public class AlreadyDeployedException extends DeploymentException
{
  public AlreadyDeployedException( String message ) {
    super( message );
  }
}
