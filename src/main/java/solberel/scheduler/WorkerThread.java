package solberel.scheduler;

/**
 * A worker of a {@link ThreadPool}: it takes tasks from its factory and runs
 * them until it is interrupted or its factory lets it go.
 */
public class WorkerThread extends Thread
{
    /** True while the current task waited for an active slot. */
    boolean delayed;

    /** When the current task started, in milliseconds. */
    long startTime;

    /** True until the worker first asks for a task. */
    boolean isNew = true;

    private ThreadPool pool;
    private RunnableFactory factory;

    public WorkerThread( ThreadPool pool, String name, RunnableFactory factory )
    {
        super( pool, name );
        this.pool    = pool;
        this.factory = factory;
    }

    public void run()
    {
        try
        {
            while ( ! isInterrupted() )
            {
                Runnable task = factory.createRunnable();
                if ( task == null )
                    continue;
                startTime = System.currentTimeMillis();
                delayed   = false;
                factory.invokeRunnable( task );
            }
        }
        catch ( InterruptedException e )
        {
            // the pool lets this worker go
        }
        finally
        {
            pool.cleanupHandler();
        }
    }

    /**
     * Returns true once the pool is shutting its workers down.
     */
    boolean isShutdown()
    {
        return isInterrupted();
    }

    /**
     * Returns the time at which the calling worker started its current task,
     * or now if the caller is not a worker.
     */
    public static long currentTimeMillis()
    {
        Thread t = Thread.currentThread();
        if ( t instanceof WorkerThread )
            return ( (WorkerThread)t ).startTime;
        return System.currentTimeMillis();
    }
}
