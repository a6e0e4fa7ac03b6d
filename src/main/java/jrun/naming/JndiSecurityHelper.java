package jrun.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

import jrun.security.JRunSecurityException;

import solberel.kernel.JRun;
import solberel.kernel.security.SecurityIdentityItfc;

/**
 * The server's own identity in naming, and the local context that the
 * server's code uses under it.
 */
public class JndiSecurityHelper
{
    private static final SecurityIdentityItfc serverIdentity = new SecurityIdentityItfc() {
        public Object getSecurityId()
        {
            return JRun.getVMID();
        }
    };

    /**
     * Returns the identity of the server itself.
     */
    public static SecurityIdentityItfc getServerIdentityPriveleged()
    {
        return serverIdentity;
    }

    /**
     * Returns a context over this server's own name tree, calling under the
     * server's identity; names beginning with jrun: are the server's own.
     */
    public static Context getInitialContext( Hashtable env ) throws NamingException
    {
        ContextManager manager = JRunNamingContext.getLocalContextManager();
        if ( manager == null )
            throw new NamingException( "no naming service in this VM" );
        JRunNamingContext ctx = new JRunNamingContext( manager, "", env );
        try
        {
            ctx.setSecurityID( serverIdentity.getSecurityId() );
        }
        catch ( JRunSecurityException e )
        {
            throw new NamingException( e.getMessage() );
        }
        ctx.setUseSecurityId( true );
        return ctx;
    }

    /**
     * Binds <code>obj</code> at <code>name</code> in this server's own name
     * tree, creating the contexts on the way that are not there yet.
     */
    public static void rebind( String name, Object obj ) throws NamingException
    {
        Context ctx = getInitialContext( null );
        for ( int i = name.indexOf( '/' ); i > 0; i = name.indexOf( '/', i + 1 ) )
        {
            try
            {
                ctx.createSubcontext( name.substring( 0, i ) );
            }
            catch ( NameAlreadyBoundException e )
            {
                // there already
            }
        }
        ctx.rebind( name, obj );
    }
}
