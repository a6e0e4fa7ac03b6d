package solberel.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NameNotFoundException;

import solberel.cluster.ClusterAlgorithm;
import solberel.cluster.ClusterableService;
import solberel.cluster.ClusterableServiceAdapter;

/**
 * The handler of the proxies that clients receive for a clustered service.
 * Each call becomes an {@link Invocation} sent to the servers that the
 * service's algorithm picks: one after another until one answers (a name
 * that one does not have is asked of the next), or each
 * of them, and each server they know, for a broadcast. The servers a callee
 * knows and the caller does not are learnt from the returned invocation; its
 * throwable is rethrown, otherwise its result returned.
 * <p>
 * getSecurityID and setSecurityID are answered by the handler itself: the
 * id travels with each invocation.
 */
public class RemoteInvocationHandler implements InvocationHandler, Serializable
{
    private ArrayList servers = new ArrayList();
    private ClusterAlgorithm algorithm;
    private boolean clustered;
    private String serverName;
    private Object securityID;

    /**
     * @param target the service the proxy stands for, in the server that hands it out
     */
    public RemoteInvocationHandler( ClusterableServiceAdapter target )
    {
        algorithm  = target.getClusterAlgorithm();
        serverName = target.getServerName();
    }

    /**
     * Sets the servers the proxy may call (ClusterableService stubs).
     */
    public synchronized void setAvailableServers( ArrayList servers )
    {
        this.servers = servers;
    }

    /**
     * Sets whether the calls may go to the other servers of the cluster;
     * when false, only the first server is called.
     */
    public void setClustered( boolean clustered )
    {
        this.clustered = clustered;
    }

    /**
     * Returns the name of the server that handed the proxy out.
     */
    public String getServerName()
    {
        return serverName;
    }

    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
    {
        String name = method.getName();
        if ( method.getDeclaringClass() == Object.class )
        {
            if ( name.equals( "equals" ) )
                return Boolean.valueOf( proxy == args[0] );
            if ( name.equals( "hashCode" ) )
                return Integer.valueOf( System.identityHashCode( proxy ) );
            return "Proxy[" + serverName + "]";
        }
        if ( name.equals( "setSecurityID" ) && args != null && args.length == 1 )
        {
            securityID = args[0];
            return null;
        }
        if ( name.equals( "getSecurityID" ) && args == null )
            return securityID;

        Class[] types = method.getParameterTypes();
        String[] signature = new String[types.length];
        for ( int i = 0; i < types.length; i++ )
            signature[i] = types[i].getName();

        List targets;
        synchronized ( this )
        {
            targets = clustered ? algorithm.getServers( name, servers )
                                : servers.subList( 0, Math.min( 1, servers.size() ) );
        }
        boolean broadcast = clustered && algorithm.isBroadcast( name );

        Invocation answer = null;
        RemoteException failure = null;
        for ( int i = 0; i < targets.size(); i++ )
        {
            Invocation inv = new Invocation( name, signature, args, securityID, algorithm, servers );
            try
            {
                Invocation result = ( (ClusterableService)targets.get( i ) ).invoke( inv );
                learn( result.getKnownServices() );
                if ( answer == null || ! broadcast )
                    answer = result;
                if ( ! broadcast && ! ( clustered && result.getThrowable() instanceof NameNotFoundException ) )
                    break;
                // a broadcast, and a name that this server does not have, go to the servers the callee knows too
                for ( int j = 0; j < result.getKnownServices().size(); j++ )
                    if ( ! targets.contains( result.getKnownServices().get( j ) ) )
                        targets.add( result.getKnownServices().get( j ) );
            }
            catch ( RemoteException e )
            {
                failure = e;
            }
        }
        if ( answer == null )
            throw failure != null ? failure : new RemoteException( "No server for " + name );
        if ( answer.getThrowable() != null )
            throw answer.getThrowable();
        return answer.getMethodResult();
    }

    private synchronized void learn( ArrayList known )
    {
        if ( known == null )
            return;
        ArrayList merged = new ArrayList( servers );
        for ( int i = 0; i < known.size(); i++ )
            if ( ! merged.contains( known.get( i ) ) )
                merged.add( known.get( i ) );
        servers = merged;
    }
}
