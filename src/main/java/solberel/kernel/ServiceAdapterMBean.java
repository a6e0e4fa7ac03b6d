package solberel.kernel;

import solberel.logger.Logger;

/**
 * The management interface of every service that has none of its own.
 */
public interface ServiceAdapterMBean
{
    String getName();
    void setName( String name );
    String getDomainName();
    void setDomainName( String domainName );
    int getStatus();
    Logger getLogger();
    String getServerName();

    void init() throws Exception;
    void start() throws Exception;
    void stop() throws Exception;
    void destroy() throws Exception;
}
