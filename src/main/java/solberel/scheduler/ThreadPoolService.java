package solberel.scheduler;

import solberel.kernel.ServiceAdapter;
import solberel.metrics.Metrics;

/**
 * A service whose work is done by its own {@link ThreadPool}: started with
 * the service, over the service's {@link RunnableFactory}, and shut down
 * when it stops. The pool's sizes are attributes of jrun.xml.
 */
public abstract class ThreadPoolService extends ServiceAdapter
{
    protected ThreadPool threadPool;
    protected Metrics metrics;

    private int minHandlerThreads    = 1;
    private int activeHandlerThreads = 10;
    private int maxHandlerThreads    = 10;
    private int threadWaitTimeout    = 180;

    /**
     * Returns the factory whose tasks the workers run.
     */
    public abstract RunnableFactory getRunnableFactory();

    /**
     * Creates the metrics the pool records.
     */
    public Metrics createMetrics()
    {
        return new Metrics();
    }

    public void init() throws Exception
    {
        super.init();
        metrics = createMetrics();
    }

    public void start() throws Exception
    {
        threadPool = new ThreadPool( getName() );
        threadPool.init( getRunnableFactory(), metrics );
        threadPool.setMaxThreads( maxHandlerThreads );
        threadPool.setMinThreads( minHandlerThreads );
        threadPool.setActiveThreads( activeHandlerThreads );
        threadPool.setThreadWaitTimeout( threadWaitTimeout );
        super.start();
        threadPool.start();
    }

    public void stop() throws Exception
    {
        if ( threadPool != null )
            threadPool.shutdown();
        super.stop();
    }

    public void setMinHandlerThreads( int n )    { minHandlerThreads = n; }
    public int getMinHandlerThreads()            { return minHandlerThreads; }
    public void setActiveHandlerThreads( int n ) { activeHandlerThreads = n; }
    public int getActiveHandlerThreads()         { return activeHandlerThreads; }
    public void setMaxHandlerThreads( int n )    { maxHandlerThreads = n; }
    public int getMaxHandlerThreads()            { return maxHandlerThreads; }

    /** Seconds a worker waits for an active slot before its request fails. */
    public void setThreadWaitTimeout( int seconds ) { threadWaitTimeout = seconds; }
    public int getThreadWaitTimeout()               { return threadWaitTimeout; }
}
