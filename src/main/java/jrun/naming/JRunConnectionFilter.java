package jrun.naming;

import java.net.InetAddress;

import solberel.kernel.NetAccessController;

/**
 * The default connection filter: the rules of the NetAccessController.
 */
public class JRunConnectionFilter implements JNDIConnectionFilterItfc
{
    public JRunConnectionFilter()
    {
    }

    public boolean isAllowed( InetAddress client )
    {
        return NetAccessController.getInstance().canAccess( client.getHostAddress() );
    }
}
