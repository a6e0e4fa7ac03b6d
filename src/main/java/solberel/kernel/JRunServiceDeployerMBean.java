package solberel.kernel;

import java.net.URL;

/**
 * The management interface of the JRunServiceDeployer.
 */
public interface JRunServiceDeployerMBean extends ServiceAdapterMBean
{
    void setURL( URL url );
    URL getURL();
    void loadServices() throws Exception;
    void addEventListener( ServerEventListener listener, Object handback );
}
