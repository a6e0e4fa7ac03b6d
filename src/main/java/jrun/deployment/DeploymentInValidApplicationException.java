package jrun.deployment;

/**
 * No module factory recognises what was to be deployed: it is no module.
 */
public class DeploymentInValidApplicationException extends DeploymentException
{
  public DeploymentInValidApplicationException( String message ) {
    super( message );
  }
}
