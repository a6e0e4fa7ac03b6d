package solberel.cluster;

/**
 * Marks the clustered services.
 */
public interface ClusterConstants
{
}
