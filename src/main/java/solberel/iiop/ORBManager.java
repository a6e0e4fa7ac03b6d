package solberel.iiop;

import java.util.Properties;

import org.omg.CORBA.ORB;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

/**
 * The server's CORBA ORB (GlassFish CORBA), listening on the ORB port with a
 * CORBA naming service.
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
        props.setProperty( "com.sun.corba.ee.ORBServerPort", String.valueOf( port ) );
        props.setProperty( "com.sun.corba.ee.ORBRegisterMBeans", "false" );
        orb = ORB.init( new String[0], props );
        // the CORBA naming service of the corbaname URL, on the ORB's port
        new TransientNameService( (com.sun.corba.ee.spi.orb.ORB)orb );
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
