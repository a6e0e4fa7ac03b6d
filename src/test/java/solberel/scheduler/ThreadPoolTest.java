package solberel.scheduler;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ThreadPoolTest
{
    /** Hands out the queued tasks to the workers. */
    static class Factory implements RunnableFactory
    {
        LinkedBlockingQueue queue = new LinkedBlockingQueue();

        public Runnable createRunnable() throws InterruptedException
        {
            return (Runnable)queue.poll( 50, TimeUnit.MILLISECONDS );
        }
        public Runnable swapRunnable( Runnable task ) { return task; }
        public void destroyRunnable( Runnable task, int condition ) { }
        public void invokeRunnable( Runnable task ) { task.run(); }
    }

    static ThreadPool pool( Factory f, int min, int active, int max, int timeout )
    {
        ThreadPool pool = new ThreadPool( "test", f );
        pool.setMaxThreads( max );
        pool.setMinThreads( min );
        pool.setActiveThreads( active );
        pool.setThreadWaitTimeout( timeout );
        pool.start();
        return pool;
    }

    static Runnable blocking( CountDownLatch started, CountDownLatch release )
    {
        return () -> {
            started.countDown();
            try { release.await(); } catch ( InterruptedException e ) { }
        };
    }

    @Test
    void spawnsWorkersUpToTheMaximum() throws Exception
    {
        Factory f = new Factory();
        ThreadPool pool = pool( f, 1, 10, 3, 60 );
        CountDownLatch started = new CountDownLatch( 5 ), release = new CountDownLatch( 1 );
        for ( int i = 0; i < 5; i++ )
            f.queue.add( blocking( started, release ) );

        Thread.sleep( 500 );
        assertEquals( 2, started.getCount() );      // three run, two wait for a worker
        assertEquals( 3, pool.activeCount() );
        release.countDown();
        assertTrue( started.await( 5, TimeUnit.SECONDS ) );
        pool.shutdown();
    }

    @Test
    void activeLimitQueuesAWorkerUntilTheSlotFrees() throws Exception
    {
        Factory f = new Factory();
        ThreadPool pool = pool( f, 1, 1, 3, 60 );
        CountDownLatch first = new CountDownLatch( 1 ), release = new CountDownLatch( 1 );
        CountDownLatch second = new CountDownLatch( 1 );
        f.queue.add( blocking( first, release ) );
        assertTrue( first.await( 5, TimeUnit.SECONDS ) );
        f.queue.add( (Runnable)second::countDown );

        assertFalse( second.await( 300, TimeUnit.MILLISECONDS ) );
        release.countDown();
        assertTrue( second.await( 5, TimeUnit.SECONDS ) );
        pool.shutdown();
    }

    @Test
    void shutdownLetsAQueuedWorkerGoWithoutItsTask() throws Exception
    {
        Factory f = new Factory();
        ThreadPool pool = pool( f, 1, 1, 3, 60 );
        CountDownLatch first = new CountDownLatch( 1 ), second = new CountDownLatch( 1 );
        Semaphore release = new Semaphore( 0 );
        f.queue.add( (Runnable)() -> { first.countDown(); release.acquireUninterruptibly(); } );
        assertTrue( first.await( 5, TimeUnit.SECONDS ) );
        f.queue.add( (Runnable)second::countDown );
        Thread.sleep( 300 );
        pool.shutdown();
        Thread.sleep( 300 );
        release.release();
        assertFalse( second.await( 500, TimeUnit.MILLISECONDS ) );
    }

    @Test
    void aQueuedWorkerTimesOut() throws Exception
    {
        AtomicReference failure = new AtomicReference();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler( ( t, e ) -> failure.set( e ) );
        try
        {
            Factory f = new Factory();
            ThreadPool pool = pool( f, 1, 1, 3, 1 );
            CountDownLatch first = new CountDownLatch( 1 ), release = new CountDownLatch( 1 );
            CountDownLatch second = new CountDownLatch( 1 );
            f.queue.add( blocking( first, release ) );
            assertTrue( first.await( 5, TimeUnit.SECONDS ) );
            f.queue.add( (Runnable)second::countDown );

            Thread.sleep( 2000 );
            release.countDown();
            assertFalse( second.await( 500, TimeUnit.MILLISECONDS ) );
            assertEquals( "Timed out waiting for an active thread of the pool",
                          ( (Throwable)failure.get() ).getMessage() );
            pool.shutdown();
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler( old );
        }
    }
}
