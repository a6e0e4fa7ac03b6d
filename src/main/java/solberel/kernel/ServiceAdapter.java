package solberel.kernel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import solberel.logger.Logger;
import solberel.logger.LoggerService;

/**
 * The base of every service of the server: its name and domain, its status
 * and life cycle, the server's logger, and access to the other services
 * through the kernel's MBeanServer.
 * <p>
 * Status: 0 not initialised or destroyed, 1 initialised, 3 started, 5 stopped.
 */
public class ServiceAdapter implements ServiceAdapterMBean, MBeanRegistration
{
    /** The kernel's MBeanServer. */
    public MBeanServer server;

    /** The service's status: 0, 1, 3 or 5. */
    public int status = 0;

    private String name;
    private String domainName = "DefaultDomain";
    protected Logger logger;

    // the kernel timer and the tasks it has pending, by Runnable
    private static Timer timer;
    private static Hashtable scheduled = new Hashtable();

    public ServiceAdapter()
    {
        List servers = MBeanServerFactory.findMBeanServer( null );
        if ( servers.size() > 0 )
            server = (MBeanServer)servers.get( 0 );
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public void setDomainName( String domainName )
    {
        this.domainName = domainName;
    }

    public int getStatus()
    {
        return status;
    }

    public void init() throws Exception
    {
        status = 1;
    }

    public void start() throws Exception
    {
        status = 3;
    }

    public void stop() throws Exception
    {
        status = 5;
    }

    public void destroy() throws Exception
    {
        status = 0;
    }

    /**
     * Returns the server's logger, the one of <code>:service=JRunServer</code>,
     * or the default logger where there is no server.
     */
    public Logger getLogger()
    {
        if ( logger == null && server != null )
        {
            try
            {
                ObjectName serverName = new ObjectName( getDomainName(), "service", "JRunServer" );
                if ( server.isRegistered( serverName ) )
                    logger = (Logger)server.invoke( serverName, "getLogger", new Object[0], new String[0] );
            }
            catch ( Exception e )
            {
                // use the default logger
            }
        }
        return logger != null ? logger : LoggerService.createDefaultLogger();
    }

    /**
     * Returns the name of the server this service runs in.
     */
    public String getServerName()
    {
        return System.getProperty( "jrun.server.name" );
    }

    /**
     * Returns the server's properties: jrun.home, jrun.server.name,
     * jrun.server.rootdir and the rest of the system properties.
     */
    public Properties getServerProperties()
    {
        return System.getProperties();
    }

    /**
     * Finds the MBean whose key <code>service</code> is <code>serviceName</code>.
     *
     * @return the MBean, or null if there is none
     */
    public ObjectInstance findObjectInstance( String serviceName )
    {
        if ( server == null )
            return null;
        try
        {
            Set found = server.queryMBeans( new ObjectName( "*:service=" + serviceName ), null );
            Iterator i = found.iterator();
            return i.hasNext() ? (ObjectInstance)i.next() : null;
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    /**
     * Invokes an operation of another service.
     */
    public Object invokeMethod( ObjectName objectName, String operation, Object[] params, String[] signature )
    throws Exception
    {
        return server.invoke( objectName, operation, params, signature );
    }

    /**
     * Runs <code>runnable</code> once, after <code>delayMillis</code>, on the
     * kernel's timer thread.
     */
    public void scheduleRunnable( final Runnable runnable, long delayMillis )
    {
        TimerTask task = new TimerTask() {
            public void run()
            {
                scheduled.remove( runnable );
                try
                {
                    runnable.run();
                }
                catch ( Throwable t )
                {
                    getLogger().logError( String.valueOf( runnable ), t );
                }
            }
        };
        synchronized ( scheduled )
        {
            if ( timer == null )
                timer = new Timer( "JRun-Scheduler", true );
            TimerTask old = (TimerTask)scheduled.put( runnable, task );
            if ( old != null )
                old.cancel();
            timer.schedule( task, Math.max( 0, delayMillis ) );
        }
    }

    /**
     * Cancels the pending run of <code>runnable</code>, if any.
     */
    public void unscheduleRunnable( Runnable runnable )
    {
        TimerTask task = (TimerTask)scheduled.remove( runnable );
        if ( task != null )
            task.cancel();
    }

    public ObjectName preRegister( MBeanServer server, ObjectName objectName ) throws Exception
    {
        this.server = server;
        return objectName;
    }

    public void postRegister( Boolean registrationDone )
    {
    }

    public void preDeregister() throws Exception
    {
    }

    public void postDeregister()
    {
    }
}
