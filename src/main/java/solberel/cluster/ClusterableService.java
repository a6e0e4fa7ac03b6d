package solberel.cluster;

import java.rmi.Remote;
import java.rmi.RemoteException;

import solberel.rmi.Invocation;

/**
 * The remote interface between the members of a cluster: each clustered
 * service exports one, and its peers call it through their stubs.
 */
public interface ClusterableService extends Remote
{
    /**
     * Returns the name, host and IP address of the server the service runs in.
     */
    ServerInfo getServerInfo() throws RemoteException;

    /**
     * Shuts down the server the service runs in.
     */
    void killRemoteServer() throws RemoteException;

    /**
     * Returns the name of the server the service runs in.
     */
    String getRemoteServerName() throws RemoteException;

    /**
     * Invokes on the service the method that <code>inv</code> names.
     *
     * @return the invocation, holding the result or the throwable
     */
    Invocation invoke( Invocation inv ) throws RemoteException;
}
