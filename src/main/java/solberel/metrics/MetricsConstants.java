package solberel.metrics;

/**
 * Marks the classes that record metrics.
 */
public interface MetricsConstants
{
}
