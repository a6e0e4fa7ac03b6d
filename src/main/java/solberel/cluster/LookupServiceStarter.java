package solberel.cluster;

import java.io.StringReader;
import java.lang.reflect.Constructor;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationFile;

import com.sun.jini.reggie.TransientRegistrarImpl;
import com.sun.jini.start.LifeCycle;

import solberel.logger.LoggerService;
import solberel.util.RB;

/**
 * Starts a Jini lookup service (Apache River's reggie) in this VM for the
 * servers of one cluster domain, which find it at their locator
 * jini://host:port (it does not take part in multicast discovery):
 * <pre>
 *   java -Xbootclasspath/a:lib/jrun-activation.jar -cp lib/jrun.jar solberel.cluster.LookupServiceStarter 4160 mydomain
 * </pre>
 * The lookup service keeps its registrations in memory and ends with the VM.
 */
public class LookupServiceStarter
{
    public static void main( String[] args ) throws Exception
    {
        if ( args.length != 2 )
        {
            System.err.println( RB.getString( LookupServiceStarter.class, "LookupServiceStarter.usage" ) );
            System.exit( 1 );
        }
        start( Integer.parseInt( args[0] ), args[1] );
        LoggerService.createDefaultLogger().logInfo( RB.getString( LookupServiceStarter.class, "LookupServiceStarter.started", args[1], args[0] ) );
    }

    /**
     * Starts a lookup service of the group <code>group</code> ("" for the
     * public group) listening for unicast discovery on <code>port</code>.
     */
    public static Object start( int port, String group ) throws Exception
    {
        // no multicast: the servers reach it at their unicast locator
        String text = "com.sun.jini.reggie { initialMemberGroups = new String[] { \"" + group
                + "\" }; initialUnicastDiscoveryPort = " + port
                + "; multicastInterfaces = new java.net.NetworkInterface[] {}; }";
        Configuration config = new ConfigurationFile( new StringReader( text ), null );
        Constructor c = TransientRegistrarImpl.class.getDeclaredConstructor( new Class[] { Configuration.class, LifeCycle.class } );
        c.setAccessible( true );
        return c.newInstance( new Object[] { config, new LifeCycle()
        {
            public boolean unregister( Object impl )
            {
                return true;
            }
        } } );
    }
}
