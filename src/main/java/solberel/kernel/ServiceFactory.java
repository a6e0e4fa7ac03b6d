package solberel.kernel;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Creates the kernel's own services as MBeans.
 */
public class ServiceFactory
{
    /**
     * Creates and registers the MBean <code>className</code>.
     *
     * @param params the constructor's arguments, null for none
     */
    public static ObjectInstance createService( MBeanServer server, String objectName, String className, Object[] params )
    throws Exception
    {
        String[] signature = null;
        if ( params != null )
        {
            signature = new String[params.length];
            for ( int i = 0; i < params.length; i++ )
                signature[i] = params[i].getClass().getName();
        }
        return server.createMBean( className, new ObjectName( objectName ), params, signature );
    }
}
