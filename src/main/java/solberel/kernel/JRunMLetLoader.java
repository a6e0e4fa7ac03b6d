package solberel.kernel;

import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.loading.MLet;

import solberel.util.RB;

/**
 * Loads the MBeans listed in a server's SERVER-INF/jrun.mlets (MLET tags).
 */
public class JRunMLetLoader
{
    /**
     * @param server the kernel's MBeanServer
     * @param mletFile the URL of jrun.mlets, or null when the server has none
     */
    public static void loadMLets( MBeanServer server, URL mletFile ) throws Exception
    {
        if ( mletFile == null )
            return;
        MLet mlet = new MLet( new URL[0], Thread.currentThread().getContextClassLoader() );
        server.registerMBean( mlet, new ObjectName( ":service=MLet" ) );
        Set loaded = mlet.getMBeansFromURL( mletFile );
        for ( Iterator i = loaded.iterator(); i.hasNext(); )
        {
            Object o = i.next();
            if ( o instanceof Throwable )
                JRun.getLogger().logError( RB.getString( JRunMLetLoader.class, "JRunMLetLoader.Failed", mletFile ), (Throwable)o );
        }
    }
}
