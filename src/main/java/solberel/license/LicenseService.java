package solberel.license;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import solberel.kernel.ServiceAdapter;

/**
 * The licence service. No licence key exists for this server, so it runs
 * unlicensed: only this machine's own addresses may connect to its network
 * services.
 */
public class LicenseService extends ServiceAdapter implements LicenseServiceMBean
{
    /**
     * Always true: the server is not licensed for other hosts.
     */
    public boolean isSingleIP()
    {
        return true;
    }

    /**
     * Returns true when <code>client</code> is one of this machine's own
     * addresses.
     */
    public static boolean checkRestrictedIPs( InetAddress client )
    {
        try
        {
            return client.isLoopbackAddress() || NetworkInterface.getByInetAddress( client ) != null;
        }
        catch ( Exception e )
        {
            return false;
        }
    }

    /**
     * Returns the addresses that may connect, for messages.
     */
    public static String getAllowedIPs()
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            for ( Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
            {
                NetworkInterface ni = (NetworkInterface)e.nextElement();
                for ( Iterator i = Collections.list( ni.getInetAddresses() ).iterator(); i.hasNext(); )
                {
                    if ( sb.length() > 0 )
                        sb.append( ", " );
                    sb.append( ( (InetAddress)i.next() ).getHostAddress() );
                }
            }
        }
        catch ( Exception e )
        {
            sb.append( "127.0.0.1" );
        }
        return sb.toString();
    }
}
