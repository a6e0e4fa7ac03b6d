package solberel.cluster;

/**
 * Hears the peers that join and leave a clustered service.
 */
public interface PeerListener
{
    void peerAddedEvent( ClusterableService peer );
    void peerRemovedEvent( ClusterableService peer );
}
