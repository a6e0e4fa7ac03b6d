package solberel.cluster;

/**
 * A failure of the cluster's own machinery.
 */
public class ClusterException extends Exception
{
    /**
     * Returns true when a throwable of a clustered call is worth logging: an
     * unexpected runtime failure, rather than an exception the called
     * method declares as its answer.
     */
    public static boolean isReportable( Throwable t )
    {
        return t instanceof RuntimeException || t instanceof Error;
    }
}
