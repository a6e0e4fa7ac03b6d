package solberel.scheduler;

import java.util.LinkedList;

/**
 * A mutex that hands itself to the thread that came last: the worker that
 * just finished is warm and takes the next connection first.
 */
public class StackMutex
{
    private Thread owner;
    private LinkedList waiting = new LinkedList();

    /**
     * Waits until the calling thread holds the mutex.
     *
     * @param timeoutMillis the longest wait, 0 for no limit
     * @throws InterruptedException when the wait times out or is interrupted
     */
    public synchronized void enter( int timeoutMillis ) throws InterruptedException
    {
        Thread me = Thread.currentThread();
        if ( owner == null )
        {
            owner = me;
            return;
        }
        waiting.addFirst( me );
        long end = System.currentTimeMillis() + timeoutMillis;
        try
        {
            while ( owner != me )
            {
                long left = end - System.currentTimeMillis();
                if ( timeoutMillis > 0 && left <= 0 )
                    throw new InterruptedException();
                wait( timeoutMillis > 0 ? left : 0 );
            }
        }
        catch ( InterruptedException e )
        {
            if ( owner == me )
                exit();
            throw e;
        }
        finally
        {
            waiting.remove( me );
        }
    }

    /**
     * Releases the mutex to the thread that waited last.
     */
    public synchronized void exit()
    {
        owner = waiting.isEmpty() ? null : (Thread)waiting.removeFirst();
        notifyAll();
    }
}
