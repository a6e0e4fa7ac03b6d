package solberel.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network helpers.
 */
public final class NetUtil
{
    private NetUtil()
    {
    }

    /**
     * Returns the IP address of <code>host</code>, or of this host when it is null.
     */
    public static String resolveIP( String host ) throws UnknownHostException
    {
        InetAddress addr = host == null ? InetAddress.getLocalHost() : InetAddress.getByName( host );
        return addr.getHostAddress();
    }
}
