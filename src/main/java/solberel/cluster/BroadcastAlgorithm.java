package solberel.cluster;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the calls of its broadcast methods to every server, and the others
 * round robin.
 */
public class BroadcastAlgorithm extends RoundRobinAlgorithm
{
    private ArrayList broadcastMethods = new ArrayList();

    /**
     * Makes every server take the calls of <code>methodName</code>.
     */
    public void addBroadcastMethod( String methodName )
    {
        broadcastMethods.add( methodName );
    }

    public boolean isBroadcast( String methodName )
    {
        return broadcastMethods.contains( methodName );
    }

    public List getServers( String methodName, List servers )
    {
        return isBroadcast( methodName ) ? new ArrayList( servers ) : super.getServers( methodName, servers );
    }
}
