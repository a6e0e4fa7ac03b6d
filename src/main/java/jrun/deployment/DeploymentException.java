package jrun.deployment;

/**
 * A module could not be deployed, redeployed or undeployed, or a deploy
 * directory could not be watched. The deployer adds the context of the
 * failure to the message as it passes the exception on.
 */
public class DeploymentException extends Exception
{
  private String message;

  public DeploymentException( String message ) {
    super( message );
    this.message = message;
  }

  public DeploymentException( String message, Throwable cause ) {
    super( message, cause );
    this.message = message;
  }

  public DeploymentException( Throwable cause ) {
    super( cause );
    this.message = super.getMessage();
  }

  /**
   * Puts <code>context</code> in front of the message.
   */
  public void addMessage( String context ) {
    message = message == null ? context : context + ": " + message;
  }

  public String getMessage() {
    return message;
  }
}
