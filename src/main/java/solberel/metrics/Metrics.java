package solberel.metrics;

import java.util.ArrayList;

/**
 * A set of named counters. A gauge holds a current value (threads busy); a
 * cumulative metric only adds up (requests handled).
 */
public class Metrics
{
    private ArrayList names = new ArrayList();
    private long[] values   = new long[8];

    /**
     * Creates a gauge.
     *
     * @return the index of the new metric
     */
    public int createMetric( String name )
    {
        return createMetric( name, false );
    }

    /**
     * Creates a metric.
     *
     * @param isCumulative true for a metric that only adds up
     * @return the index of the new metric
     */
    public synchronized int createMetric( String name, boolean isCumulative )
    {
        names.add( name );
        if ( names.size() > values.length )
        {
            long[] grown = new long[values.length * 2];
            System.arraycopy( values, 0, grown, 0, values.length );
            values = grown;
        }
        return names.size() - 1;
    }

    /**
     * Adds <code>delta</code> to the metric at <code>index</code>.
     */
    public synchronized void updateMetric( int index, int delta )
    {
        values[index] += delta;
    }
}
