package jrun.naming;

import java.io.IOException;
import java.net.Socket;

import jrun.servlet.network.NetworkService;

import solberel.util.RB;

/**
 * The naming port: each connection that the naming service's connection
 * filter admits is one request for {@link NamingService#handleRequest}.
 */
public class NamingNetworkService extends NetworkService
{
    private NamingService owner;
    private JNDIConnectionFilterItfc filter;

    public NamingNetworkService( NamingService owner )
    {
        this.owner = owner;
        setName( "NamingNetworkService" );
    }

    public void start() throws Exception
    {
        filter = owner.getConnectionFilter();
        super.start();
    }

    public Runnable createRunnable() throws InterruptedException
    {
        Socket socket;
        try
        {
            socket = accept();
        }
        catch ( IOException e )
        {
            if ( ! ss.isClosed() )  // a refused client, not the port closing
                getLogger().logWarning( e.getMessage() );
            return null;
        }
        if ( ! filter.isAllowed( socket.getInetAddress() ) )
        {
            getLogger().logWarning( RB.getString( this, "NamingNetworkService.Refused", socket.getInetAddress().getHostAddress() ) );
            close( socket );
            return null;
        }
        return new Request( socket );
    }

    public Runnable swapRunnable( Runnable task )
    {
        return task;
    }

    public void destroyRunnable( Runnable task, int condition )
    {
        close( ( (Request)task ).socket );
    }

    public void invokeRunnable( Runnable task )
    {
        task.run();
    }

    public String getMetricsPrefix()
    {
        return "jndi";
    }

    public String getServiceName()
    {
        return "NamingService";
    }

    private static void close( Socket socket )
    {
        try
        {
            socket.close();
        }
        catch ( IOException e )
        {
            // gone already
        }
    }

    private class Request implements Runnable
    {
        Socket socket;

        Request( Socket socket )
        {
            this.socket = socket;
        }

        public void run()
        {
            try
            {
                owner.handleRequest( socket );
            }
            finally
            {
                close( socket );
            }
        }
    }
}
