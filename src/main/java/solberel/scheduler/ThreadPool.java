package solberel.scheduler;

import solberel.metrics.Metrics;
import solberel.metrics.MetricsConstants;
import solberel.util.RB;

// ***
// *** ThreadPool
// ***

/**
 * <code>ThreadPool</code> implements a caching thread pool that may be shared by
 * multiple specialized tasks competing for a bounded number of threads.
 * 
 */
public final class ThreadPool extends ThreadGroup implements MetricsConstants
{
  protected RunnableFactory service;
  protected Metrics mm;
  
  protected int minHandlers;
  protected int activeHandlers;
  protected int maxHandlers;
  protected int threadTimeout;

  protected int listeningMetric, busyMetric, waitingMetric, delayMetric;
  protected int idleMetric, totalMetric;
  protected int gotDelayed, gotDropped;

  private Throttle throttle;

  /**
   * Flow control mechanism.
   *
   * All the synchronization is on the instance of this class.
   */

  final class Throttle
  {
    /**
     * Current number of worker threads.
     *
     * This is increased whenever a new worker thread is spawned,
     * and decreased whenever a worker thread exits.
     */

    int total;

    /**
     * Current number of busy worker threads.
     *
     * This is a count of the workers running user code. It is
     * decreased when one goes idle, and increased when one gets
     * another unit of work.
     */

    int busy;

    /**
     * Current number of worker threads that are blocked in the factory's
     * <code>createRunnable()</code> method.
     */

    int listening;


    /**
     * Current number of worker threads that are just starting up.
     *
     * A newly spawned worker may reach the factory's
     * <code>createRunnable()</code> only after other listening workers
     * have left it to handle some work. This count is used to make sure
     * that spawned but not yet listening workers are taken into account
     * when deciding whether enough workers are listening.
     */

    int justSpawned;

    ThreadList queue;

    Throttle()
    {
        queue = new ThreadList();

    }

    /**
     * Record a spawned handler.
     *
     * This increases the total and the "just spawned" counts.
     */

    synchronized void spawned()
    {
      total++;
      justSpawned++;
    }

    /**
     * Record the death of a spawned handler.
     */

    synchronized void died()
    {
      total--;
    }

    /**
     * Called just before calling the factory's createRunnable() method.
     */

    synchronized void listening(boolean createdBySpawner)
    {
      if (createdBySpawner)
        justSpawned--;
      listening++;
    }

    /**
     * Called just before invoking the user code.
     */

    void enter()
    {
        // A worker either becomes busy right away or waits in the
        // queue of candidates until a busy worker lets it go.
        // We have to explicitly distinguish a handler
        // standing by in the queue and one actually
        // doing the user code.
        //
        WorkerThread ht = (WorkerThread)Thread.currentThread();
        synchronized (this) // lock on throttle
        {
          if (busy < activeHandlers)
          {
            busy++;
            return;
          }

          ht.delayed = true;
          queue.enqueue(ht);
        }

        synchronized(ht) // wait once it's queued.
        {
          // when busy was greater than or equal to activeHandlers,
          // we wait until we are told to go.
          long endTime = ht.startTime + (1000 * getThreadWaitTimeout());

          while (queue.contains(ht))
          {
              long currentTime = System.currentTimeMillis();
              if (currentTime >= endTime)
              {
                  // exit() may have handed this worker the slot meanwhile
                  if (!queue.cancel(ht))
                      break;
            // throw a RuntimeException
            // and let it bubble up to the ThreadGroup.
            throw new RuntimeException(RB.getString
            (
                this, "ThreadPool.Timeout"
            ));
              }

              try
              {
                  ht.wait(endTime - currentTime);
              }
              catch (InterruptedException ie)
              {
                  // shutdown: keep the interrupt so that the worker exits,
                  // and leave the queue unless the slot was handed over
                  ht.interrupt();
                  if (queue.cancel(ht))
                      throw new RuntimeException(RB.getString(this, "ThreadPool.Interrupted"));
              }
          }
        }
    }

    /**
     * Called just after invoking the user code.
     */
    void exit()
    {
        WorkerThread ht = null;

        synchronized(this) // lock on throttle
        {
            // Hand the slot to the first waiting worker, if any;
            // otherwise this worker is no longer busy.

          ht = queue.remove();
          if (ht == null)
            busy--;
        }

        if (ht != null)
        {
            synchronized(ht)
            {
                ht.notify();
            }
        }
    }
  }

  private long handlerId = 0;

  public ThreadPool (String name, RunnableFactory factory)
  {
      super(name);
      this.init(factory, null);
  }

  public ThreadPool(String name)
  {
      super(name);
  }


  public void init(RunnableFactory factory, Metrics metrics)
  {
    this.service = factory;
    this.mm = metrics;
    this.throttle = new Throttle();

    if (metrics != null)
    {
      listeningMetric = metrics.createMetric(getName() + "." + "listenTh");
      waitingMetric   = metrics.createMetric(getName() + "." + "delayTh");
      idleMetric      = metrics.createMetric(getName() + "." + "idleTh");
      busyMetric      = metrics.createMetric(getName() + "." + "busyTh");
      totalMetric     = metrics.createMetric(getName() + "." + "totalTh");
      gotDelayed      = metrics.createMetric(getName() + "." + "delayRq", true);
      gotDropped      = metrics.createMetric(getName() + "." + "droppedRq", true);
      delayMetric     = metrics.createMetric(getName() + "." + "delayMs", true);
    }
  }

  public void start()
  {
    for (int i = 0; i < minHandlers; ++i)
    {
      spawnHandler();
    }
  }

  protected void spawnHandler()
  {
      WorkerThread t;
      StringBuffer sb = new StringBuffer();
      sb.append(getName()).append('-').append(handlerId++);
      String s = sb.toString();

      if (mm != null)
      {
          t = new WorkerThread(this, s, new UpstreamMetrics(new ThreadThrottle(new DownstreamMetrics(service))));
          mm.updateMetric(totalMetric, 1);
          mm.updateMetric(idleMetric, 1);
      }
      else
      {
          t = new WorkerThread(this, s, new ThreadThrottle(service));
      }
      throttle.spawned();
      t.start();
  }

  public void cleanupHandler()
  {
    if (mm != null)
    {
      mm.updateMetric(totalMetric, -1);
      mm.updateMetric(idleMetric, -1);
    }
    throttle.died();
  }

  final class UpstreamMetrics implements RunnableFactory
  {
    RunnableFactory factory;

    UpstreamMetrics(RunnableFactory factory)
    {
      this.factory = factory;
    }

    public Runnable createRunnable()
      throws InterruptedException
    {
      mm.updateMetric(listeningMetric, 1);
      mm.updateMetric(idleMetric, -1);
      try
      {
        return factory.createRunnable();
      }
      finally
      {
        mm.updateMetric(listeningMetric, -1);
        mm.updateMetric(idleMetric, 1);
      }
    }

    public Runnable swapRunnable(Runnable task)
      throws InterruptedException
    {
      return factory.swapRunnable(task);
    }

    public void destroyRunnable(Runnable task, int condition)
    {
      factory.destroyRunnable(task, condition);
    }

    public void invokeRunnable(Runnable task)
    {
      mm.updateMetric(idleMetric, -1);
      mm.updateMetric(waitingMetric, 1);
      try
      {
        factory.invokeRunnable(task);
      }
      finally
      {
        mm.updateMetric(waitingMetric, -1);
        mm.updateMetric(idleMetric, 1);
      }
    }
  }

  final class DownstreamMetrics implements RunnableFactory
  {
    RunnableFactory factory;

    DownstreamMetrics(RunnableFactory factory)
    {
      this.factory = factory;
    }

    public Runnable createRunnable()
      throws InterruptedException
    {
      return factory.createRunnable();
    }

    public Runnable swapRunnable(Runnable task)
      throws InterruptedException
    {
      return factory.swapRunnable(task);
    }

    public void destroyRunnable(Runnable task, int condition)
    {
      // condition 1: the task was dropped because of overload
      if (condition == 1)
      {
        mm.updateMetric(gotDropped, 1);
      }
      factory.destroyRunnable(task, condition);
    }

    public void invokeRunnable(Runnable task)
    {
      WorkerThread ht = (WorkerThread)Thread.currentThread();

      if (ht.delayed)
      {
        mm.updateMetric(gotDelayed, 1);
        long t = System.currentTimeMillis();
        mm.updateMetric(delayMetric, (int)(t - ht.startTime));
      }

      // This is only true if no new thread serve this request.
      // If a new thread was spawned to serve this request, then
      // there may be one more thread in waiting counter. However
      // this should be ok, because the spawned thread might have
      // found a new connection right away.
      //
      mm.updateMetric(waitingMetric, -1);
      mm.updateMetric(busyMetric, 1);

      try
      {
        factory.invokeRunnable(task);
      }
      finally
      {
        mm.updateMetric(busyMetric, -1);
        mm.updateMetric(waitingMetric, 1);
      }

    }
  }

  final class ThreadThrottle implements RunnableFactory
  {
    RunnableFactory factory;

    ThreadThrottle(RunnableFactory factory)
    {
      this.factory = factory;
    }

    public Runnable createRunnable()
      throws InterruptedException
    {
      Runnable task = null;
      WorkerThread ht = (WorkerThread)Thread.currentThread();
      throttle.listening(ht.isNew);
      ht.isNew = false;
      try
      {
        task = factory.createRunnable();
        if (task != null && ht.isInterrupted())
        {
          // condition 3: the worker thread is exiting
          factory.destroyRunnable(task, 3);
          task = null;
          throw new InterruptedException();
        }
      }
      finally
      {
        boolean sendTaskToDestroy = false;
        synchronized (throttle)
        {
          throttle.listening--;
          int workforce = throttle.listening + throttle.justSpawned;
          if (task != null)
          {
            // Kill the task only if
            //   (1) unable to spawn a new worker and,
            //   (2) all active workers are already busy.
            //
            if (workforce <= 0 && 
                (throttle.total >= maxHandlers) &&
                (throttle.busy >= activeHandlers))
            {
              sendTaskToDestroy = true;
            }
            else if ((workforce < minHandlers) &&
                (throttle.total < maxHandlers))
            {
              spawnHandler();
            }
          }
          else
          {
            if (workforce == 0)
            {
              if ((throttle.total < maxHandlers) &&
                  (!ht.isShutdown()))

              {
                spawnHandler();
              }
            }

            // Let this thread exit if we already have enough workers listening.
            //
            if (workforce >= minHandlers)
            {
              throw new InterruptedException();
            }
          }
        }
        if (sendTaskToDestroy)
        {
          // condition 1: overload
          factory.destroyRunnable(task, 1);
          task = null;
        }
      }
      return task;
    }

    public Runnable swapRunnable(Runnable task)
      throws InterruptedException
    {
      return factory.swapRunnable(task);
    }

    public void destroyRunnable(Runnable task, int condition)
    {
      factory.destroyRunnable(task, condition);
    }

    public void invokeRunnable(Runnable task)
    {
      throttle.enter();
      try
      {
        factory.invokeRunnable(task);
      }
      finally
      {
        throttle.exit();
      }
    }
  }

  /** Set minimum worker threads to service requests */
  public void setMinThreads(int i)
  {
    if (i < 1)
      i = 1;
    if (i > maxHandlers)
      i = maxHandlers;
    minHandlers = i;
  }
  /** Set active worker threads to service requests */
  public void setActiveThreads(int i)
  {
    if (i < 1)
      i = 1;
    if (i > maxHandlers)
      i = maxHandlers;
    activeHandlers = i;
  }
  /** Set maximum worker threads to service requests */
  public void setMaxThreads(int i)
  {
    if (i < 1)
      i = 1;

    if (minHandlers > i)
      minHandlers = i;

    if (activeHandlers > i)
      activeHandlers = i;

    maxHandlers = i;
  }

  public void setThreadWaitTimeout(int i)
  {
    threadTimeout = i;
  }

  public int getThreadWaitTimeout()
  {
    return threadTimeout;
  }

  public synchronized void shutdown()
  {
      int             nHandlers;
      Thread[]        list = new Thread[this.activeCount()];

      nHandlers = this.enumerate(list, false);
      while (nHandlers-- > 0)
      {
          list[nHandlers].interrupt();
      }
  }
}
