package jrun.mail;

/**
 * A mail session could not be created.
 */
public class MailServiceException extends Exception
{
    public MailServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
