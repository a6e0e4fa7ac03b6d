package jrun.naming;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.naming.NamingException;

/**
 * The naming operations of a server's name tree, with names taken from its
 * root. The {@link ContextManager} serves them in the server; clients call
 * them through a proxy. It is the remote interface of the ContextManager's
 * stub, which its peers of the cluster find by that type.
 */
public interface ContextProxy extends Remote
{
    Object lookup( String name ) throws NamingException, RemoteException;
    void bind( String name, Object obj ) throws NamingException, RemoteException;
    void rebind( String name, Object obj ) throws NamingException, RemoteException;
    void unbind( String name ) throws NamingException, RemoteException;
    void rename( String oldName, String newName ) throws NamingException, RemoteException;
    void createSubcontext( String name ) throws NamingException, RemoteException;
    void destroySubcontext( String name ) throws NamingException, RemoteException;

    /** Returns the NameClassPairs of the context <code>name</code>. */
    ArrayList list( String name ) throws NamingException, RemoteException;

    /** Returns the Bindings of the context <code>name</code>. */
    ArrayList listBindings( String name ) throws NamingException, RemoteException;
}
