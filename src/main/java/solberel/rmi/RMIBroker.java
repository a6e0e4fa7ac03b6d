package solberel.rmi;

import javax.naming.Context;

import jrun.naming.JndiSecurityHelper;

import solberel.cluster.ClusterableServiceAdapter;

/**
 * The server's broker of remote services, bound at jrun:JRunRMIBroker: its
 * peers are the brokers of the servers of the cluster, whose stubs the
 * naming port hands to the clients that ask for them.
 */
public class RMIBroker extends ClusterableServiceAdapter
{
    public void init() throws Exception
    {
        super.init();
        Context ctx = JndiSecurityHelper.getInitialContext( null );
        ctx.rebind( "jrun:JRunRMIBroker", this );
    }

    public void destroy() throws Exception
    {
        try
        {
            JndiSecurityHelper.getInitialContext( null ).unbind( "jrun:JRunRMIBroker" );
        }
        finally
        {
            super.destroy();
        }
    }
}
