package solberel.scheduler;

/**
 * The source of the work that the worker threads of a {@link ThreadPool}
 * do: each worker asks for a task, runs it through the factory, and hands
 * back the tasks it cannot run.
 */
public interface RunnableFactory
{
    /**
     * Waits for the next task.
     *
     * @return the task, or null if there is none for now
     */
    Runnable createRunnable() throws InterruptedException;

    /**
     * Exchanges a task for another one to run in its place.
     */
    Runnable swapRunnable( Runnable task ) throws InterruptedException;

    /**
     * Drops a task that will not run.
     *
     * @param condition 1 dropped on overload, 3 the worker is exiting
     */
    void destroyRunnable( Runnable task, int condition );

    /**
     * Runs a task on the calling worker thread.
     */
    void invokeRunnable( Runnable task );
}
