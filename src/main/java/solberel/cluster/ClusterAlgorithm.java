package solberel.cluster;

import java.io.Serializable;
import java.util.List;

/**
 * Chooses which servers of a cluster a call goes to.
 */
public interface ClusterAlgorithm extends Serializable
{
    /**
     * Returns the servers to call for <code>methodName</code>, in order: a
     * broadcast calls each of them, otherwise the first that answers serves.
     *
     * @param servers the known servers (ClusterableService stubs)
     */
    List getServers( String methodName, List servers );

    /**
     * Returns true when every server takes the call.
     */
    boolean isBroadcast( String methodName );
}
