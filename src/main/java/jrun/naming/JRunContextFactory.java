package jrun.naming;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import solberel.util.RB;

/**
 * The JNDI provider of the server (java.naming.factory.initial). In the
 * server, while jrun.naming.local is "true", contexts work on the local name
 * tree. Elsewhere the factory connects to java.naming.provider.url
 * (host:port, or a comma list tried in turn): with a principal it first
 * authenticates, then receives the server's naming proxy.
 */
public class JRunContextFactory implements InitialContextFactory
{
    private static final int TIMEOUT = 30000;

    public Context getInitialContext( Hashtable env ) throws NamingException
    {
        env = env == null ? new Hashtable() : (Hashtable)env.clone();
        ContextManager local = JRunNamingContext.getLocalContextManager();
        if ( local != null && "true".equals( System.getProperty( "jrun.naming.local" ) ) )
            return new JRunNamingContext( local, "", env );

        String urls = (String)env.get( Context.PROVIDER_URL );
        if ( urls == null )
            urls = System.getProperty( Context.PROVIDER_URL, "localhost:2908" );
        Exception failure = null;
        for ( StringTokenizer st = new StringTokenizer( urls, "," ); st.hasMoreTokens(); )
        {
            try
            {
                return connect( st.nextToken().trim(), env );
            }
            catch ( AuthenticationException e )
            {
                throw e;
            }
            catch ( Exception e )
            {
                failure = e;
            }
        }
        CommunicationException ce = new CommunicationException( RB.getString( this, "JRunContextFactory.NoServer", urls ) );
        ce.setRootCause( failure );
        throw ce;
    }

    private Context connect( String url, Hashtable env ) throws Exception
    {
        Object securityID = null;
        if ( env.containsKey( Context.SECURITY_PRINCIPAL ) || env.containsKey( Context.SECURITY_CREDENTIALS ) )
        {
            Hashtable auth = (Hashtable)env.clone();
            auth.put( "jrun.naming.auth.only", "true" );
            securityID = ( (MarshalledObject)request( url, auth ) ).get();
            if ( "AuthenticationError".equals( securityID ) )
                throw new AuthenticationException( RB.getString( this, "JRunContextFactory.AuthenticationFailed",
                                                                 env.get( Context.SECURITY_PRINCIPAL ), url ) );
        }
        Hashtable root = (Hashtable)env.clone();
        root.remove( Context.SECURITY_CREDENTIALS );
        ContextProxy proxy = (ContextProxy)( (MarshalledObject)request( url, root ) ).get();
        JRunNamingContext ctx = new JRunNamingContext( proxy, "", env );
        if ( securityID != null )
            ctx.setSecurityID( securityID );
        return ctx;
    }

    /**
     * Sends one request to a naming port: a MarshalledObject holding
     * <code>env</code>; returns the answer.
     *
     * @param url host:port
     */
    public static Object request( String url, Hashtable env ) throws Exception
    {
        return request( url, env, TIMEOUT, TIMEOUT );
    }

    /**
     * Sends one request to a naming port, waiting at most
     * <code>connectTimeout</code> ms for the connection and
     * <code>readTimeout</code> ms for the answer.
     */
    public static Object request( String url, Hashtable env, int connectTimeout, int readTimeout )
    throws IOException, ClassNotFoundException
    {
        int colon = url.lastIndexOf( ':' );
        Socket socket = new Socket();
        try
        {
            socket.connect( new InetSocketAddress( url.substring( 0, colon ), Integer.parseInt( url.substring( colon + 1 ) ) ), connectTimeout );
            socket.setSoTimeout( readTimeout );
            ObjectOutputStream out = new ObjectOutputStream( socket.getOutputStream() );
            out.writeObject( new MarshalledObject( env ) );
            out.flush();
            return new ObjectInputStream( socket.getInputStream() ).readObject();
        }
        finally
        {
            socket.close();
        }
    }
}
