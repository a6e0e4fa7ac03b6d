package solberel.scheduler;

import java.util.LinkedList;

/**
 * The queue of workers waiting for an active slot, first come first served.
 * All methods are synchronized: contains() is called without the pool's lock.
 */
class ThreadList
{
    private LinkedList list = new LinkedList();

    synchronized void enqueue( WorkerThread t )
    {
        list.addLast( t );
    }

    /**
     * Removes and returns the first waiting worker, or null if none waits.
     */
    synchronized WorkerThread remove()
    {
        return list.isEmpty() ? null : (WorkerThread)list.removeFirst();
    }

    synchronized boolean contains( WorkerThread t )
    {
        return list.contains( t );
    }

    /**
     * Removes a waiting worker; returns false if it no longer waits.
     */
    synchronized boolean cancel( WorkerThread t )
    {
        return list.remove( t );
    }
}
