package solberel.kernel;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Decides which hosts may reach the server's network services: this
 * machine always, others when they are in this host's subnet under the
 * mask <code>jrun.subnet.restriction</code>, or named in
 * <code>jrun.trusted.hosts</code> (a comma list of host names or addresses).
 * Both come from security.properties, loaded into the system properties.
 */
public class NetAccessController
{
    private static NetAccessController instance;

    private byte[] mask;
    private byte[] localAddress;
    private ArrayList trusted = new ArrayList();

    private NetAccessController()
    {
        try
        {
            String maskText = System.getProperty( "jrun.subnet.restriction" );
            if ( maskText != null && maskText.trim().length() > 0 )
            {
                mask = InetAddress.getByName( maskText.trim() ).getAddress();
                localAddress = InetAddress.getLocalHost().getAddress();
            }
        }
        catch ( Exception e )
        {
            mask = null;
        }
        StringTokenizer st = new StringTokenizer( System.getProperty( "jrun.trusted.hosts", "" ), "," );
        while ( st.hasMoreTokens() )
        {
            String host = st.nextToken().trim();
            try
            {
                trusted.add( InetAddress.getByName( host ).getHostAddress() );
            }
            catch ( Exception e )
            {
                // an unknown host is trusted by no address
            }
        }
    }

    /**
     * Reads the access rules from the system properties.
     */
    public static synchronized void initialize()
    {
        instance = new NetAccessController();
    }

    public static synchronized NetAccessController getInstance()
    {
        if ( instance == null )
            initialize();
        return instance;
    }

    /**
     * Returns true when the host at <code>ip</code> may connect.
     */
    public boolean canAccess( String ip )
    {
        try
        {
            InetAddress addr = InetAddress.getByName( ip );
            if ( addr.isLoopbackAddress() || NetworkInterface.getByInetAddress( addr ) != null )
                return true;
            if ( trusted.contains( addr.getHostAddress() ) )
                return true;
            byte[] bytes = addr.getAddress();
            if ( mask == null || bytes.length != mask.length || localAddress.length != mask.length )
                return false;
            for ( int i = 0; i < mask.length; i++ )
                if ( ( bytes[i] & mask[i] ) != ( localAddress[i] & mask[i] ) )
                    return false;
            return true;
        }
        catch ( Exception e )
        {
            return false;
        }
    }
}
