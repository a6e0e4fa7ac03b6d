package solberel.cluster;

import solberel.kernel.ServiceAdapterMBean;

/**
 * The management interface of the clustered services.
 */
public interface ClusterableServiceAdapterMBean extends ServiceAdapterMBean
{
    int getPort();
    void setPort( int portNumber );
    int numPeers();
}
