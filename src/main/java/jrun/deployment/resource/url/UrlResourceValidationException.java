package jrun.deployment.resource.url;

/**
 * A URL resource that was to be validated could not be read.
 */
public class UrlResourceValidationException extends Exception
{
    public UrlResourceValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
