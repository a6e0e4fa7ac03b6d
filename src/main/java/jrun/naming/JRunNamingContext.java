package jrun.naming;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CannotProceedException;
import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import solberel.rmi.RemoteInvocationHandler;

/**
 * A JNDI context over a server's name tree: the local {@link ContextManager}
 * in the server, or a client's proxy of it. Names are taken from the
 * context's base; a name that begins with <code>jrun:</code> is taken from
 * the server's own context, <code>service/&lt;server name&gt;</code>.
 * LinkRefs are followed and References resolved through NamingManager.
 */
public class JRunNamingContext implements Context
{
    private static ContextManager localContextManager;

    private ContextProxy proxy;
    private String base;
    private Hashtable env;

    private Object securityID;
    private boolean useSecurityId;

    public JRunNamingContext( ContextProxy proxy, String base, Hashtable env )
    {
        this.proxy = proxy;
        this.base  = base;
        this.env   = env == null ? new Hashtable() : (Hashtable)env.clone();
    }

    /**
     * Sets the name tree of this server.
     */
    public static void setLocalContextManager( ContextManager manager )
    {
        localContextManager = manager;
    }

    /**
     * Returns the name tree of this server, or null outside a server.
     */
    public static ContextManager getLocalContextManager()
    {
        return localContextManager;
    }

    public Object getSecurityID()
    {
        return securityID;
    }

    /**
     * Sets the security id sent with the calls of this context.
     */
    public void setSecurityID( Object id )
    {
        securityID = id;
        if ( proxy instanceof SecureBinding )
            ( (SecureBinding)proxy ).setSecurityID( id );
    }

    /**
     * Sets whether calls on the local name tree carry this context's security id.
     */
    public void setUseSecurityId( boolean use )
    {
        useSecurityId = use;
    }

    /**
     * Returns the full name, from the tree's root, of <code>name</code>.
     */
    private String resolve( String name ) throws NamingException
    {
        if ( name.startsWith( "jrun:" ) )
            return "service/" + getServerName() + "/" + name.substring( 5 );
        if ( base.length() == 0 )
            return name;
        return name.length() == 0 ? base : base + "/" + name;
    }

    private String getServerName()
    {
        if ( proxy instanceof Proxy && Proxy.getInvocationHandler( proxy ) instanceof RemoteInvocationHandler )
            return ( (RemoteInvocationHandler)Proxy.getInvocationHandler( proxy ) ).getServerName();
        return System.getProperty( "jrun.server.name" );
    }

    // sets the caller's security id on the local tree, returning the one it replaces
    private Object enter()
    {
        if ( ! useSecurityId || ! ( proxy instanceof ContextManager ) )
            return null;
        Object old = ( (ContextManager)proxy ).getSecurityId();
        ( (ContextManager)proxy ).setSecurityID( securityID );
        return old;
    }

    private void exit( Object old )
    {
        if ( useSecurityId && proxy instanceof ContextManager )
            ( (ContextManager)proxy ).setSecurityID( old );
    }

    private static NamingException communication( RemoteException e )
    {
        CommunicationException ce = new CommunicationException( e.getMessage() );
        ce.setRootCause( e );
        return ce;
    }

    /**
     * Turns what the tree holds into what the caller gets.
     */
    private Object toObject( Object obj, String name ) throws NamingException
    {
        if ( obj instanceof ContextManager.Subcontext )
            return child( ( (ContextManager.Subcontext)obj ).getPath() );
        if ( obj instanceof LinkRef )
            return lookup( ( (LinkRef)obj ).getLinkName() );
        if ( obj instanceof Reference )
        {
            try
            {
                return NamingManager.getObjectInstance( obj, new CompositeName( name ), this, env );
            }
            catch ( NamingException e )
            {
                throw e;
            }
            catch ( Exception e )
            {
                NamingException ne = new NamingException( name );
                ne.setRootCause( e );
                throw ne;
            }
        }
        return obj;
    }

    private JRunNamingContext child( String path )
    {
        JRunNamingContext ctx = new JRunNamingContext( proxy, path, env );
        ctx.securityID    = securityID;
        ctx.useSecurityId = useSecurityId;
        return ctx;
    }

    /**
     * A naming operation on one name. It is done on the tree at the name's
     * full path; a link or reference met on the way is resolved, and the
     * operation done on the context it leads to, at the rest of the name.
     */
    private abstract class Operation
    {
        abstract Object on( String full ) throws NamingException, RemoteException;

        abstract Object on( Context ctx, Name rest ) throws NamingException;

        Object run( String name ) throws NamingException
        {
            Object old = enter();
            try
            {
                return on( resolve( name ) );
            }
            catch ( CannotProceedException e )
            {
                Object resolved = toObject( e.getResolvedObj(), name );
                if ( ! ( resolved instanceof Context ) )
                    throw e;
                return on( (Context)resolved, e.getRemainingName() );
            }
            catch ( RemoteException e )
            {
                throw communication( e );
            }
            finally
            {
                exit( old );
            }
        }
    }

    public Object lookup( final String name ) throws NamingException
    {
        if ( name.length() == 0 )
            return child( base );
        return new Operation() {
            Object on( String full ) throws NamingException, RemoteException { return toObject( proxy.lookup( full ), name ); }
            Object on( Context ctx, Name rest ) throws NamingException      { return ctx.lookup( rest ); }
        }.run( name );
    }

    public void bind( String name, final Object obj ) throws NamingException
    {
        new Operation() {
            Object on( String full ) throws NamingException, RemoteException { proxy.bind( full, obj ); return null; }
            Object on( Context ctx, Name rest ) throws NamingException      { ctx.bind( rest, obj ); return null; }
        }.run( name );
    }

    public void rebind( String name, final Object obj ) throws NamingException
    {
        new Operation() {
            Object on( String full ) throws NamingException, RemoteException { proxy.rebind( full, obj ); return null; }
            Object on( Context ctx, Name rest ) throws NamingException      { ctx.rebind( rest, obj ); return null; }
        }.run( name );
    }

    public void unbind( String name ) throws NamingException
    {
        new Operation() {
            Object on( String full ) throws NamingException, RemoteException { proxy.unbind( full ); return null; }
            Object on( Context ctx, Name rest ) throws NamingException      { ctx.unbind( rest ); return null; }
        }.run( name );
    }

    /**
     * Renames within one context: a link on the way of the old name is
     * followed when the new name goes the same way.
     */
    public void rename( final String oldName, final String newName ) throws NamingException
    {
        new Operation() {
            Object on( String full ) throws NamingException, RemoteException { proxy.rename( full, resolve( newName ) ); return null; }
            Object on( Context ctx, Name rest ) throws NamingException
            {
                Name from = new CompositeName( oldName ), to = new CompositeName( newName );
                Name way = from.getPrefix( from.size() - rest.size() );
                if ( ! to.startsWith( way ) )
                    throw new OperationNotSupportedException( newName );
                ctx.rename( rest, to.getSuffix( way.size() ) );
                return null;
            }
        }.run( oldName );
    }

    public Context createSubcontext( String name ) throws NamingException
    {
        return (Context)new Operation() {
            Object on( String full ) throws NamingException, RemoteException { proxy.createSubcontext( full ); return child( full ); }
            Object on( Context ctx, Name rest ) throws NamingException      { return ctx.createSubcontext( rest ); }
        }.run( name );
    }

    public void destroySubcontext( String name ) throws NamingException
    {
        new Operation() {
            Object on( String full ) throws NamingException, RemoteException { proxy.destroySubcontext( full ); return null; }
            Object on( Context ctx, Name rest ) throws NamingException      { ctx.destroySubcontext( rest ); return null; }
        }.run( name );
    }

    public NamingEnumeration list( String name ) throws NamingException
    {
        return (NamingEnumeration)new Operation() {
            Object on( String full ) throws NamingException, RemoteException { return new Enumeration( proxy.list( full ) ); }
            Object on( Context ctx, Name rest ) throws NamingException      { return ctx.list( rest ); }
        }.run( name );
    }

    public NamingEnumeration listBindings( String name ) throws NamingException
    {
        return (NamingEnumeration)new Operation() {
            Object on( String full ) throws NamingException, RemoteException
            {
                ArrayList bindings = proxy.listBindings( full );
                for ( int i = 0; i < bindings.size(); i++ )
                {
                    Binding b = (Binding)bindings.get( i );
                    if ( b.getObject() instanceof ContextManager.Subcontext )
                        b.setObject( toObject( b.getObject(), b.getName() ) );
                }
                return new Enumeration( bindings );
            }
            Object on( Context ctx, Name rest ) throws NamingException      { return ctx.listBindings( rest ); }
        }.run( name );
    }

    public Object lookupLink( final String name ) throws NamingException
    {
        return new Operation() {
            Object on( String full ) throws NamingException, RemoteException
            {
                Object obj = proxy.lookup( full );
                return obj instanceof LinkRef ? obj : toObject( obj, name );
            }
            Object on( Context ctx, Name rest ) throws NamingException      { return ctx.lookupLink( rest ); }
        }.run( name );
    }

    public Object lookup( Name name ) throws NamingException                   { return lookup( name.toString() ); }
    public void bind( Name name, Object obj ) throws NamingException           { bind( name.toString(), obj ); }
    public void rebind( Name name, Object obj ) throws NamingException         { rebind( name.toString(), obj ); }
    public void unbind( Name name ) throws NamingException                     { unbind( name.toString() ); }
    public void rename( Name oldName, Name newName ) throws NamingException    { rename( oldName.toString(), newName.toString() ); }
    public NamingEnumeration list( Name name ) throws NamingException          { return list( name.toString() ); }
    public NamingEnumeration listBindings( Name name ) throws NamingException  { return listBindings( name.toString() ); }
    public void destroySubcontext( Name name ) throws NamingException          { destroySubcontext( name.toString() ); }
    public Context createSubcontext( Name name ) throws NamingException        { return createSubcontext( name.toString() ); }
    public Object lookupLink( Name name ) throws NamingException               { return lookupLink( name.toString() ); }
    public NameParser getNameParser( Name name ) throws NamingException        { return getNameParser( name.toString() ); }

    public NameParser getNameParser( String name )
    {
        return new NameParser() {
            public Name parse( String s ) throws NamingException
            {
                return new CompositeName( s );
            }
        };
    }

    public Name composeName( Name name, Name prefix ) throws NamingException
    {
        return ( (Name)prefix.clone() ).addAll( name );
    }

    public String composeName( String name, String prefix )
    {
        return prefix.length() == 0 ? name : prefix + "/" + name;
    }

    public Object addToEnvironment( String propName, Object propVal )
    {
        return env.put( propName, propVal );
    }

    public Object removeFromEnvironment( String propName )
    {
        return env.remove( propName );
    }

    public Hashtable getEnvironment()
    {
        return (Hashtable)env.clone();
    }

    public void close()
    {
    }

    public String getNameInNamespace()
    {
        return base;
    }

    /** The results of list and listBindings. */
    private static class Enumeration implements NamingEnumeration
    {
        private Iterator iterator;

        Enumeration( ArrayList items )
        {
            iterator = items.iterator();
        }

        public boolean hasMore()          { return iterator.hasNext(); }
        public boolean hasMoreElements()  { return iterator.hasNext(); }
        public Object nextElement()       { return iterator.next(); }
        public void close()               { }

        public Object next() throws NamingException
        {
            try
            {
                return iterator.next();
            }
            catch ( NoSuchElementException e )
            {
                throw new javax.naming.NamingException( e.getMessage() );
            }
        }
    }
}
