package jrun.security;

/**
 * A refused authentication or an unknown security context.
 */
public class JRunSecurityException extends Exception
{
    public JRunSecurityException( String message )
    {
        super( message );
    }
}
