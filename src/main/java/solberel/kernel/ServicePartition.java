package solberel.kernel;

import java.util.ArrayList;
import java.util.Iterator;

import solberel.util.RB;

/**
 * A service holding child services. Its life cycle reaches its children:
 * init and start in the order they were added, stop and destroy in reverse.
 * A child that fails is logged and the others go on.
 */
public class ServicePartition extends ServiceAdapter
{
    private ArrayList services = new ArrayList();

    /**
     * Adds a child service; it runs in this partition's MBeanServer.
     */
    public void addService( ServiceAdapter service )
    {
        if ( service.server == null )
            service.server = server;
        services.add( service );
    }

    /**
     * Returns the child services, in the order they were added.
     */
    public Iterator getServices()
    {
        return new ArrayList( services ).iterator();
    }

    public void init() throws Exception
    {
        super.init();
        for ( int i = 0; i < services.size(); i++ )
            lifeCycle( (ServiceAdapter)services.get( i ), "init" );
    }

    public void start() throws Exception
    {
        super.start();
        for ( int i = 0; i < services.size(); i++ )
            lifeCycle( (ServiceAdapter)services.get( i ), "start" );
    }

    public void stop() throws Exception
    {
        for ( int i = services.size() - 1; i >= 0; i-- )
            lifeCycle( (ServiceAdapter)services.get( i ), "stop" );
        super.stop();
    }

    public void destroy() throws Exception
    {
        for ( int i = services.size() - 1; i >= 0; i-- )
            lifeCycle( (ServiceAdapter)services.get( i ), "destroy" );
        super.destroy();
    }

    private void lifeCycle( ServiceAdapter service, String step )
    {
        try
        {
            if ( step.equals( "init" ) )
                service.init();
            else if ( step.equals( "start" ) )
                service.start();
            else if ( step.equals( "stop" ) )
                service.stop();
            else
                service.destroy();
        }
        catch ( Throwable t )
        {
            getLogger().logError( RB.getString( ServicePartition.class, "ServicePartition.Failed",
                                                step, service.getName() ), t );
        }
    }
}
