package jrun.deployment.resource;

import java.util.Properties;

import solberel.kernel.ServiceAdapterMBean;

/**
 * The management operations of the ResourceDeployer: each adds, changes or
 * removes a resource of the server, binding or unbinding it, and writes
 * jrun-resources.xml. Properties carry the JmcHelper names.
 */
public interface ResourceDeployerMBean extends ServiceAdapterMBean
{
    String[] getDestinationNames() throws Exception;
    Properties getDestinationProps(String name) throws Exception;
    void setDestinationProps(String oldName, Properties props) throws Exception;
    void addDestination(String destName, Properties props) throws Exception;
    void removeDestination(String destName) throws Exception;

    String[] getConnectionFactoryNames() throws Exception;
    Properties getConnectionFactoryProps(String name) throws Exception;
    void setConnectionFactoryProps(String oldName, Properties props) throws Exception;
    void addConnectionFactory(String name, Properties props) throws Exception;
    void removeConnectionFactory(String name) throws Exception;

    String[] getMailSessionNames() throws Exception;
    Properties getMailSessionProps(String name) throws Exception;
    void setMailSessionProps(String oldName, Properties props) throws Exception;
    void addMailSession(String name, Properties props) throws Exception;
    void removeMailSession(String name) throws Exception;

    void createDataSource(Properties properties) throws Exception;
    void removeDataSource(String dbname) throws Exception;

    String[] getUrlResourceNames() throws Exception;
    Properties getUrlResourceProps(String strUrlName) throws Exception;
    void setUrlResourceProps(String strJndiName, Properties props) throws Exception;
    void addUrlResource(String strJndiName, Properties props) throws Exception;
    void removeUrlResource(String strUrlName) throws Exception;
}
