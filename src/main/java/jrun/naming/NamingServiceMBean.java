package jrun.naming;

import solberel.kernel.ServiceAdapterMBean;

/**
 * The management interface of the naming service.
 */
public interface NamingServiceMBean extends ServiceAdapterMBean
{
    void restartJNDI() throws Exception;
    void setPort( int port );
    int getPort();
    String getBindHost();
    void setJRMPPort( int port );
    int getJRMPPort();
    void setOrbPort( int port );
    int getOrbPort();
    boolean isUsingCORBA();
    void setUsingCORBA( boolean b );
}
