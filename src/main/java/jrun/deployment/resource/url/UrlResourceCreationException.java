package jrun.deployment.resource.url;

/**
 * A URL resource could not be made or bound.
 */
public class UrlResourceCreationException extends Exception
{
    public UrlResourceCreationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
