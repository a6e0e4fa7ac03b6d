package jrun.naming;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.management.ObjectInstance;
import javax.naming.Binding;
import javax.naming.CannotProceedException;
import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.NotContextException;

import jrun.security.JRunSecurityManager;

import solberel.cluster.ClusterableServiceAdapter;
import solberel.rmi.Invocation;
import solberel.util.RB;

/**
 * A server's name tree: the naming operations of {@link ContextProxy}, with
 * names taken from the root. Objects are held as they are given; those a
 * remote client looks up must be serializable. As a clustered service its
 * stub serves the clients' proxies, and bind, rebind and unbind reach every
 * server of the cluster.
 */
public class ContextManager extends ClusterableServiceAdapter implements ContextProxy
{
    private final Node root = new Node( "" );

    // the security id of the caller on each thread
    private final ThreadLocal securityID = new ThreadLocal();

    private String iiopProviderURL;

    private JRunSecurityManager securityManager;

    // set while a client's invocation runs on the thread
    private final ThreadLocal invoking = new ThreadLocal();

    public ContextManager()
    {
        setName( "ContextManager" );
    }

    /**
     * A sub-context, as lookup and listBindings return it; a naming context
     * turns it into a context over the same tree.
     */
    public static final class Subcontext implements Serializable
    {
        private final String path;

        Subcontext( String path )
        {
            this.path = path;
        }

        public String getPath()
        {
            return path;
        }
    }

    /** A context of the tree. */
    private static final class Node
    {
        final String path;
        final Map bindings = new TreeMap();

        Node( String path )
        {
            this.path = path;
        }
    }

    public Object getSecurityId()
    {
        return securityID.get();
    }

    public void setSecurityID( Object id )
    {
        securityID.set( id );
    }

    /**
     * Marks the thread's calls as a client's invocation while it runs.
     */
    public Invocation invoke( Invocation inv ) throws RemoteException
    {
        invoking.set( Boolean.TRUE );
        try
        {
            return super.invoke( inv );
        }
        finally
        {
            invoking.remove();
        }
    }

    /**
     * With jrun.naming.authorization "true", refuses a client's invocation
     * whose security id (a caller without one is "Anonymous") is not a
     * context that the security service knows. The server's own calls on its
     * tree are no invocations.
     */
    private void authorize() throws NoPermissionException
    {
        if ( invoking.get() == null || ! "true".equals( System.getProperty( "jrun.naming.authorization" ) ) )
            return;
        Object id = getSecurityId() == null ? NamingConstants.DEFAULT_SECURITY_ID : getSecurityId();
        JRunSecurityManager manager = getSecurityManager();
        if ( manager == null || manager.getSecurityContext( id ) == null )
            throw new NoPermissionException( RB.getString( this, "ContextManager.NotAuthorized", id ) );
    }

    private synchronized JRunSecurityManager getSecurityManager()
    {
        if ( securityManager == null )
        {
            try
            {
                ObjectInstance oi = findObjectInstance( "JRunSecurityManager" );
                if ( oi != null )
                    securityManager = (JRunSecurityManager)invokeMethod( oi.getObjectName(), "getJRunSecurityManager", null, new String[0] );
            }
            catch ( Exception e )
            {
                getLogger().logError( e );
            }
        }
        return securityManager;
    }

    /**
     * Sets the corbaname URL under which the ORB's naming is reached.
     */
    public void setIIOPProviderURL( String url )
    {
        iiopProviderURL = url;
    }

    public Object lookup( String name ) throws NamingException
    {
        authorize();
        String[] parts = split( name );
        if ( parts.length == 0 )
            return new Subcontext( "" );
        Node node = walk( parts, parts.length - 1 );
        synchronized ( root )
        {
            String last = parts[parts.length - 1];
            if ( ! node.bindings.containsKey( last ) )
                throw new NameNotFoundException( name );
            Object obj = node.bindings.get( last );
            return obj instanceof Node ? new Subcontext( ( (Node)obj ).path ) : obj;
        }
    }

    public void bind( String name, Object obj ) throws NamingException
    {
        authorize();
        put( name, obj, false );
    }

    public void rebind( String name, Object obj ) throws NamingException
    {
        authorize();
        put( name, obj, true );
    }

    public void unbind( String name ) throws NamingException
    {
        authorize();
        String[] parts = leaf( name );
        Node node = walk( parts, parts.length - 1 );
        synchronized ( root )
        {
            node.bindings.remove( parts[parts.length - 1] );
        }
    }

    public void rename( String oldName, String newName ) throws NamingException
    {
        authorize();
        String[] oldParts = leaf( oldName );
        Node from = walk( oldParts, oldParts.length - 1 );
        synchronized ( root )
        {
            if ( ! from.bindings.containsKey( oldParts[oldParts.length - 1] ) )
                throw new NameNotFoundException( oldName );
            Object obj = from.bindings.get( oldParts[oldParts.length - 1] );
            if ( obj instanceof Node )
                throw new NamingException( oldName );
            put( newName, obj, false );
            from.bindings.remove( oldParts[oldParts.length - 1] );
        }
    }

    public void createSubcontext( String name ) throws NamingException
    {
        authorize();
        String[] parts = leaf( name );
        Node node = walk( parts, parts.length - 1 );
        synchronized ( root )
        {
            String last = parts[parts.length - 1];
            if ( node.bindings.containsKey( last ) )
                throw new NameAlreadyBoundException( name );
            node.bindings.put( last, new Node( join( parts, parts.length ) ) );
        }
    }

    public void destroySubcontext( String name ) throws NamingException
    {
        authorize();
        String[] parts = leaf( name );
        Node node = walk( parts, parts.length - 1 );
        synchronized ( root )
        {
            Object obj = node.bindings.get( parts[parts.length - 1] );
            if ( obj != null && ! ( obj instanceof Node ) )
                throw new NotContextException( name );
            node.bindings.remove( parts[parts.length - 1] );
        }
    }

    public ArrayList list( String name ) throws NamingException
    {
        authorize();
        ArrayList list = new ArrayList();
        synchronized ( root )
        {
            for ( Iterator i = context( name ).bindings.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry e = (Map.Entry)i.next();
                Object obj = e.getValue();
                String className = obj instanceof Node ? "javax.naming.Context"
                                                       : obj == null ? null : obj.getClass().getName();
                list.add( new NameClassPair( (String)e.getKey(), className ) );
            }
        }
        return list;
    }

    public ArrayList listBindings( String name ) throws NamingException
    {
        authorize();
        ArrayList list = new ArrayList();
        synchronized ( root )
        {
            for ( Iterator i = context( name ).bindings.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry e = (Map.Entry)i.next();
                Object obj = e.getValue();
                if ( obj instanceof Node )
                    obj = new Subcontext( ( (Node)obj ).path );
                list.add( new Binding( (String)e.getKey(), obj ) );
            }
        }
        return list;
    }

    private void put( String name, Object obj, boolean replace ) throws NamingException
    {
        String[] parts = leaf( name );
        Node node = walk( parts, parts.length - 1 );
        synchronized ( root )
        {
            String last = parts[parts.length - 1];
            Object old = node.bindings.get( last );
            if ( old instanceof Node || ( ! replace && node.bindings.containsKey( last ) ) )
                throw new NameAlreadyBoundException( name );
            node.bindings.put( last, obj );
        }
    }

    private Node context( String name ) throws NamingException
    {
        String[] parts = split( name );
        return walk( parts, parts.length );
    }

    /**
     * Follows the first <code>count</code> components of a name down the tree.
     * A component bound to an object that is not a context hands the rest of
     * the name to the client, which resolves it (a LinkRef, a Reference).
     */
    private Node walk( String[] parts, int count ) throws NamingException
    {
        Node node = root;
        synchronized ( root )
        {
            for ( int i = 0; i < count; i++ )
            {
                if ( ! node.bindings.containsKey( parts[i] ) )
                    throw new NameNotFoundException( join( parts, i + 1 ) );
                Object next = node.bindings.get( parts[i] );
                if ( ! ( next instanceof Node ) )
                {
                    if ( next == null )
                        throw new NotContextException( join( parts, i + 1 ) );
                    CannotProceedException cpe = new CannotProceedException( join( parts, i + 1 ) );
                    cpe.setResolvedObj( next instanceof Serializable ? next : null );
                    CompositeName rest = new CompositeName();
                    for ( int j = i + 1; j < parts.length; j++ )
                        rest.add( parts[j] );
                    cpe.setRemainingName( rest );
                    throw cpe;
                }
                node = (Node)next;
            }
        }
        return node;
    }

    private static String[] leaf( String name ) throws NamingException
    {
        String[] parts = split( name );
        if ( parts.length == 0 )
            throw new InvalidNameException( name );
        return parts;
    }

    private static String[] split( String name )
    {
        ArrayList parts = new ArrayList();
        for ( StringTokenizer st = new StringTokenizer( name == null ? "" : name, "/" ); st.hasMoreTokens(); )
            parts.add( st.nextToken() );
        return (String[])parts.toArray( new String[parts.size()] );
    }

    private static String join( String[] parts, int count )
    {
        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < count; i++ )
        {
            if ( i > 0 )
                sb.append( '/' );
            sb.append( parts[i] );
        }
        return sb.toString();
    }
}
