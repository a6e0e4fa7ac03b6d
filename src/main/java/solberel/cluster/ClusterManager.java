package solberel.cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;

import jrun.naming.JndiSecurityHelper;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * The cluster settings of the server, bound at
 * jrun:JRunServer-Domain/ClusterManager for the clustered services: whether
 * the server clusters, its cluster domain (a Jini group; "none", "all" and
 * "public" are special) and the unicast locators (jini://host:port) of the
 * lookup services. It logs the servers that join and leave the cluster.
 */
public class ClusterManager extends ServiceAdapter
{
    /** True when this server clusters. */
    public static boolean PROCESS_CLUSTERED = false;

    private boolean enabled = false;
    private String clusterDomain = "public";
    private ArrayList locators = new ArrayList();

    // peer stub -> ServerInfo, and server name -> number of its services that joined
    private Hashtable peers = new Hashtable();
    private Hashtable servers = new Hashtable();

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        this.enabled = enabled;
    }

    public String getClusterDomain()
    {
        return clusterDomain;
    }

    public void setClusterDomain( String clusterDomain )
    {
        this.clusterDomain = clusterDomain;
    }

    /**
     * Returns the unicast locators, or null when there are none.
     */
    public Collection getLocators()
    {
        return locators.isEmpty() ? null : locators;
    }

    /**
     * Adds unicast locators: one URL or a comma list.
     */
    public void setLocators( String urls )
    {
        for ( StringTokenizer st = new StringTokenizer( urls, ", " ); st.hasMoreTokens(); )
            locators.add( st.nextToken() );
    }

    public void init() throws Exception
    {
        super.init();
        PROCESS_CLUSTERED = enabled;
        if ( enabled )
            System.setProperty( "jrun.cluster.server.name", clusterDomain );
        JndiSecurityHelper.rebind( "jrun:JRunServer-Domain/ClusterManager", this );
    }

    /**
     * Records that a clustered service of another server joined or left.
     */
    public void updateClusterServers( ClusterableService peer, boolean added ) throws Exception
    {
        synchronized ( servers )
        {
            ServerInfo info = added ? peer.getServerInfo() : (ServerInfo)peers.remove( peer );
            if ( info == null )
                return;
            if ( added )
                peers.put( peer, info );
            Integer count = (Integer)servers.get( info.getName() );
            int n = ( count == null ? 0 : count.intValue() ) + ( added ? 1 : -1 );
            servers.put( info.getName(), Integer.valueOf( n ) );
            if ( added && n == 1 )
                getLogger().logInfo( RB.getString( this, "ClusterManager.ServerJoined", info.getName(), info.getHost(), clusterDomain ) );
            else if ( ! added && n == 0 )
                getLogger().logInfo( RB.getString( this, "ClusterManager.ServerLeft", info.getName(), info.getHost(), clusterDomain ) );
        }
    }
}
