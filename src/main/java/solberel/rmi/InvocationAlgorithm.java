package solberel.rmi;

import solberel.cluster.ClusterAlgorithm;

/**
 * An algorithm that picks its server per invocation by itself: callees do
 * not send the list of servers back to its callers.
 */
public interface InvocationAlgorithm extends ClusterAlgorithm
{
}
