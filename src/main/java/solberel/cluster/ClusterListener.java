package solberel.cluster;

import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceIDListener;

import solberel.util.Trace;

/**
 * Hears a clustered service's lookup services, its registration with them,
 * and the same service of the other servers of its cluster domain coming
 * and going: those become its peers.
 */
class ClusterListener implements DiscoveryListener, ServiceIDListener, ServiceDiscoveryListener
{
    private LookupDiscoveryManager lookupMan;
    private ClusterableServiceAdapter service;

    ClusterListener( LookupDiscoveryManager lookupMan, ClusterableServiceAdapter service )
    {
        this.lookupMan = lookupMan;
        this.service   = service;
    }

    public void discovered( DiscoveryEvent e )
    {
        if ( Trace.cluster )
            Trace.trace( service.getName() + ": lookup services discovered: " + e.getRegistrars().length );
    }

    public void discarded( DiscoveryEvent e )
    {
        if ( Trace.cluster )
            Trace.trace( service.getName() + ": lookup services discarded: " + e.getRegistrars().length );
    }

    public void serviceIDNotify( ServiceID id )
    {
        if ( Trace.cluster )
            Trace.trace( service.getName() + ": registered as " + id );
    }

    public void serviceAdded( ServiceDiscoveryEvent e )
    {
        Object peer = e.getPostEventServiceItem().service;
        try
        {
            if ( peer instanceof ClusterableService && ! peer.equals( service.toStub() ) )
                service.addPeer( (ClusterableService)peer, true );
        }
        catch ( Exception ex )
        {
            service.getLogger().logError( ex );
        }
    }

    public void serviceRemoved( ServiceDiscoveryEvent e )
    {
        Object peer = e.getPreEventServiceItem().service;
        if ( peer instanceof ClusterableService )
            service.removePeer( (ClusterableService)peer, true );
    }

    public void serviceChanged( ServiceDiscoveryEvent e )
    {
    }
}
