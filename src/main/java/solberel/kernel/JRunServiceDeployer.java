package solberel.kernel;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.ObjectName;

import solberel.kernel.metadata.AttributeMetaData;
import solberel.kernel.metadata.JRunServerMetaData;
import solberel.kernel.metadata.ServiceMetaData;
import solberel.util.PropertiesUtil;
import solberel.util.RB;

/**
 * Loads the services of a server's jrun.xml (<code>:service=JRunServiceDeployer</code>).
 * <p>
 * Each <code>&lt;service class name&gt;</code> is created, each of its
 * <code>&lt;attribute name&gt;</code> set through its setter, and it is
 * registered as <code>DefaultDomain:service=name</code>; nested services are
 * children of their parent, the top ones children of the root
 * {@link JRunServer}. Then all are initialised and started in order, and the
 * listeners hear ServerEvent 1. At exit they hear ServerEvent 2, and the
 * services are stopped and destroyed in reverse order.
 */
public class JRunServiceDeployer extends ServiceAdapter implements JRunServiceDeployerMBean
{
    private URL url;
    private JRunServer root;

    // pairs of listener and handback
    private ArrayList listeners = new ArrayList();

    public void setURL( URL url )
    {
        this.url = url;
    }

    public URL getURL()
    {
        return url;
    }

    /**
     * Creates, configures, registers, initialises and starts the services
     * of the jrun.xml at the URL set.
     */
    public void loadServices() throws Exception
    {
        if ( url == null )
            throw new Exception( RB.getString( this, "JRunServiceDeployer.NoDescriptor" ) );
        JRunServerMetaData serverMetaData = new JRunServerMetaData( url );

        root = new JRunServer();
        root.setName( "JRunServer" );
        server.registerMBean( root, new ObjectName( root.getDomainName(), "service", root.getName() ) );
        for ( Iterator i = serverMetaData.getServices(); i.hasNext(); )
            createService( (ServiceMetaData)i.next(), root );

        root.init();
        root.start();
        Runtime.getRuntime().addShutdownHook( new Thread( "JRun-Shutdown" ) {
            public void run()
            {
                shutdown();
            }
        } );
        fireEvent( new ServerEvent( ServerEvent.STARTED ) );
    }

    /**
     * Registers a listener of the server's events.
     */
    public void addEventListener( ServerEventListener listener, Object handback )
    {
        synchronized ( listeners )
        {
            listeners.add( new Object[] { listener, handback } );
        }
    }

    /**
     * Tells the listeners that the server stops, then stops and destroys its
     * services in reverse order.
     */
    void shutdown()
    {
        if ( root == null || root.getStatus() != 3 )
            return;
        fireEvent( new ServerEvent( ServerEvent.STOPPING ) );
        try
        {
            root.stop();
            root.destroy();
        }
        catch ( Exception e )
        {
            getLogger().logError( e );
        }
    }

    private void fireEvent( ServerEvent event )
    {
        Object[] all;
        synchronized ( listeners )
        {
            all = listeners.toArray();
        }
        for ( int i = 0; i < all.length; i++ )
        {
            Object[] pair = (Object[])all[i];
            try
            {
                ( (ServerEventListener)pair[0] ).handleEvent( event, pair[1] );
            }
            catch ( Throwable t )
            {
                getLogger().logError( t );
            }
        }
    }

    /**
     * Creates, configures and registers the service of <code>md</code> and
     * its nested ones, as a child of <code>parent</code>. The service
     * modules of solberel.service.ServiceFactory are made the same way.
     */
    public ServiceAdapter createService( ServiceMetaData md, ServicePartition parent ) throws Exception
    {
        String className = md.getClassName();
        Object object;
        try
        {
            Class c = Class.forName( className, true, Thread.currentThread().getContextClassLoader() );
            object = c.getDeclaredConstructor().newInstance();
        }
        catch ( ClassNotFoundException e )
        {
            throw new Exception( RB.getString( this, "JRunServiceDeployer.ClassNotFound", md.getName(), className ), e );
        }
        if ( ! ( object instanceof ServiceAdapter ) )
            throw new Exception( RB.getString( this, "JRunServiceDeployer.NotAService", md.getName(), className ) );
        ServiceAdapter service = (ServiceAdapter)object;
        service.setName( md.getName() );

        for ( Iterator i = md.getAttributes(); i.hasNext(); )
        {
            AttributeMetaData attribute = (AttributeMetaData)i.next();
            String text = PropertiesUtil.expandDynamicVariables( attribute.getText(), null, System.getProperties() );
            setAttribute( service, attribute.getName(), text );
        }

        server.registerMBean( service, new ObjectName( service.getDomainName(), "service", service.getName() ) );
        parent.addService( service );

        for ( Iterator i = md.getServices(); i.hasNext(); )
        {
            if ( ! ( service instanceof ServicePartition ) )
                throw new Exception( RB.getString( this, "JRunServiceDeployer.NotAPartition", md.getName(), className ) );
            createService( (ServiceMetaData)i.next(), (ServicePartition)service );
        }
        return service;
    }

    /**
     * Calls the setter of <code>name</code> with <code>text</code> converted
     * to the setter's parameter type.
     */
    private void setAttribute( ServiceAdapter service, String name, String text ) throws Exception
    {
        String setter = "set" + name;
        Method[] methods = service.getClass().getMethods();
        for ( int i = 0; i < methods.length; i++ )
        {
            Method m = methods[i];
            if ( m.getName().equalsIgnoreCase( setter ) && m.getParameterTypes().length == 1 )
            {
                Object value;
                try
                {
                    value = convert( text, m.getParameterTypes()[0] );
                }
                catch ( Exception e )
                {
                    continue;
                }
                m.invoke( service, new Object[] { value } );
                return;
            }
        }
        throw new Exception( RB.getString( this, "JRunServiceDeployer.NoSetter",
                                           service.getName(), name, service.getClass().getName() ) );
    }

    private static Object convert( String text, Class type ) throws Exception
    {
        if ( type == String.class || type == Object.class )
            return text;
        if ( type == Boolean.TYPE || type == Boolean.class )
            return Boolean.valueOf( text.trim() );
        if ( type == Integer.TYPE || type == Integer.class )
            return Integer.valueOf( text.trim() );
        if ( type == Long.TYPE || type == Long.class )
            return Long.valueOf( text.trim() );
        if ( type == Short.TYPE || type == Short.class )
            return Short.valueOf( text.trim() );
        if ( type == Double.TYPE || type == Double.class )
            return Double.valueOf( text.trim() );
        if ( type == Float.TYPE || type == Float.class )
            return Float.valueOf( text.trim() );
        return type.getConstructor( new Class[] { String.class } ).newInstance( new Object[] { text.trim() } );
    }
}
