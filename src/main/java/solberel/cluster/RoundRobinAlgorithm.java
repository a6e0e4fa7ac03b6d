package solberel.cluster;

import java.util.ArrayList;
import java.util.List;

/**
 * Spreads the calls over the servers in turn; the ones after the chosen
 * server are the fallbacks when it does not answer.
 */
public class RoundRobinAlgorithm implements ClusterAlgorithm
{
    private int next;

    public synchronized List getServers( String methodName, List servers )
    {
        ArrayList order = new ArrayList( servers.size() );
        if ( servers.isEmpty() )
            return order;
        int first = next++ % servers.size();
        for ( int i = 0; i < servers.size(); i++ )
            order.add( servers.get( ( first + i ) % servers.size() ) );
        return order;
    }

    public boolean isBroadcast( String methodName )
    {
        return false;
    }
}
