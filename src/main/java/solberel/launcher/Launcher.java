package solberel.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import jrun.naming.JRunContextFactory;

import solberel.cluster.ClusterableService;
import solberel.kernel.JRun;
import solberel.server.ServerManagement;
import solberel.util.RB;

/**
 * Talks to a running server through its naming port, the
 * java.naming.provider.url of its SERVER-INF/jndi.properties, with the
 * requests that the naming service answers.
 */
public class Launcher
{
    /**
     * Returns true when the server answers on its naming port.
     */
    public static boolean status( String server ) throws Exception
    {
        return findServer( server, getProviderURL( server ) ) != null;
    }

    /**
     * Returns true when the server answers on its naming port.
     */
    public static boolean status( String server, String username, String password ) throws Exception
    {
        return status( server );
    }

    /**
     * Stops the server: authenticates with the credentials, when given,
     * then asks the server to shut down.
     *
     * @throws Exception when the server does not answer or refuses the credentials
     */
    public static void stop( String server, String username, String password ) throws Exception
    {
        String url = getProviderURL( server );
        if ( username != null || password != null )
        {
            Hashtable env = new Hashtable();
            env.put( "jrun.naming.auth.only", "true" );
            if ( username != null )
                env.put( "java.naming.security.principal", username );
            if ( password != null )
                env.put( "java.naming.security.credentials", password );
            Object id = ( (MarshalledObject)JRunContextFactory.request( url, env ) ).get();
            if ( "AuthenticationError".equals( id ) )
                throw new SecurityException( RB.getString( Launcher.class, "Launcher.AuthenticationFailed", server ) );
        }
        ClusterableService stub = findServer( server, url );
        if ( stub == null )
            throw new Exception( RB.getString( Launcher.class, "Launcher.NotRunning", server ) );
        stub.killRemoteServer();
    }

    /**
     * Returns 1 when the server is running, 0 otherwise.
     */
    public static int getActualStatus( String server )
    {
        try
        {
            return status( server ) ? 1 : 0;
        }
        catch ( Exception e )
        {
            return 0;
        }
    }

    /**
     * Returns true, with the reason in <code>errors</code>, when the naming
     * port of <code>server</code> already answers.
     */
    public static boolean hasServerConflict( String server, StringBuffer errors )
    {
        String url;
        ArrayList stubs;
        try
        {
            url = getProviderURL( server );
            stubs = getStubs( url );
        }
        catch ( Exception e )
        {
            return false;   // nothing answers: no conflict
        }
        String other = null;
        for ( int i = 0; i < stubs.size() && other == null; i++ )
        {
            try
            {
                other = ( (ClusterableService)stubs.get( i ) ).getRemoteServerName();
            }
            catch ( Exception e )
            {
                // ask the next one
            }
        }
        if ( server.equals( other ) )
            errors.append( RB.getString( Launcher.class, "Launcher.AlreadyRunning", server ) );
        else
            errors.append( RB.getString( Launcher.class, "Launcher.PortInUse", server, url, other ) );
        return true;
    }

    /**
     * Returns the stub of the naming service's broker for <code>server</code>
     * among those the port answers with, or null when none is that server.
     */
    private static ClusterableService findServer( String server, String url )
    {
        try
        {
            ArrayList stubs = getStubs( url );
            for ( int i = 0; i < stubs.size(); i++ )
            {
                ClusterableService stub = (ClusterableService)stubs.get( i );
                try
                {
                    if ( server.equals( stub.getRemoteServerName() ) )
                        return stub;
                }
                catch ( Exception e )
                {
                    // a peer that left
                }
            }
        }
        catch ( Exception e )
        {
            // not running
        }
        return null;
    }

    private static ArrayList getStubs( String url ) throws Exception
    {
        Hashtable env = new Hashtable();
        env.put( "jrun.naming.stubs.only", "true" );
        return (ArrayList)JRunContextFactory.request( url, env );
    }

    /**
     * Returns the first host:port of the server's java.naming.provider.url.
     *
     * @throws Exception when the server is unknown or has no provider url
     */
    static String getProviderURL( String server ) throws Exception
    {
        File dir = ServerManagement.getServerRootDirectoryFile( server );
        if ( dir == null )
            throw new Exception( RB.getString( Launcher.class, "Launcher.NoSuchServer", server ) );
        Properties props = new Properties();
        InputStream in = new FileInputStream( new File( dir, JRun.JRUN_SERVER_INF + "/jndi.properties" ) );
        try
        {
            props.load( in );
        }
        finally
        {
            in.close();
        }
        String url = props.getProperty( "java.naming.provider.url" );
        if ( url == null )
            throw new Exception( RB.getString( Launcher.class, "Launcher.NoProviderURL", server ) );
        url = url.trim();
        if ( url.indexOf( ',' ) >= 0 )
            url = url.substring( 0, url.indexOf( ',' ) );
        return url;
    }
}
