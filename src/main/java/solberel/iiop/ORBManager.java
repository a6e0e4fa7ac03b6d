package solberel.iiop;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * The server's CORBA ORB (GlassFish CORBA), listening on the ORB port.
 */
public class ORBManager
{
    private static ORB orb;

    /**
     * Starts an ORB listening on <code>port</code>.
     */
    public static synchronized void start( int port ) throws Exception
    {
        Properties props = new Properties();
        props.setProperty( "org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl" );
        props.setProperty( "org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton" );
        props.setProperty( "org.omg.CORBA.ORBInitialPort", String.valueOf( port ) );
        props.setProperty( "com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf( port ) );
        orb = ORB.init( new String[0], props );
        org.omg.PortableServer.POAHelper.narrow( orb.resolve_initial_references( "RootPOA" ) ).the_POAManager().activate();
    }

    /**
     * Returns the ORB, or null when none runs.
     */
    public static synchronized Object getORB()
    {
        return orb;
    }

    /**
     * Shuts the ORB down, if one runs.
     */
    public static synchronized void destroy()
    {
        if ( orb == null )
            return;
        orb.shutdown( false );
        orb.destroy();
        orb = null;
    }
}
