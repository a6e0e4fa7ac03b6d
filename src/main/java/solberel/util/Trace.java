package solberel.util;

/**
 * Diagnostic tracing to stderr, switched on per area with the system
 * properties trace.ci, trace.jndi and trace.cluster (e.g. -Dtrace.ci=true).
 */
public final class Trace
{
    /** Traces the connector installer (wsconfig). */
    public static boolean ci      = Boolean.getBoolean( "trace.ci" );

    /** Traces the naming service. */
    public static boolean jndi    = Boolean.getBoolean( "trace.jndi" );

    /** Traces clustering. */
    public static boolean cluster = Boolean.getBoolean( "trace.cluster" );

    private Trace()
    {
    }

    /**
     * Writes one trace line to stderr.
     *
     * @param msg the text
     */
    public static void trace( String msg )
    {
        System.err.println( "[" + Thread.currentThread().getName() + "] " + msg );
    }
}
