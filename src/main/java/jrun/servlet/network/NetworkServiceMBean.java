package jrun.servlet.network;

import solberel.kernel.ServiceAdapterMBean;

/**
 * The management interface of the network services.
 */
public interface NetworkServiceMBean extends ServiceAdapterMBean
{
    void setPort( int port );
    int getPort();
    void setBindAddress( String addr );
    String getBindAddress();
    void setInterface( String iface );
    String getInterface();
}
