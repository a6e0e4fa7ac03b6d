package jrun.security;

/**
 * The security id under which the calling thread calls the server.
 */
public class JRunClientSecurityContext
{
    private static final ThreadLocal securityID = new ThreadLocal();

    public static Object getSecurityID()
    {
        return securityID.get();
    }

    public static void setSecurityID( Object id )
    {
        securityID.set( id );
    }
}
