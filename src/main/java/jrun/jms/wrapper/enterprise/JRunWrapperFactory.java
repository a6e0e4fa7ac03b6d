package jrun.jms.wrapper.enterprise;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;

import jrun.deployment.resource.JmsConnectionFactoryMetaData;
import jrun.deployment.resource.JmsDestinationMetaData;
import jrun.jms.wrapper.JMSWrapper;
import jrun.naming.JndiSecurityHelper;

/**
 * Binds the JMS resources of a server, handing the JMS work to the server's
 * ActiveMQ broker ({@link JMSWrapper}). The connection factories and
 * destinations it binds are ActiveMQ's own, serializable: a client that
 * looks one up connects to the broker over TCP.
 */
public class JRunWrapperFactory
{
    // the JMSWrapper of each server, by name
    private static Hashtable wrappers = new Hashtable();

    /**
     * Returns the JMS provider of server <code>serverName</code>.
     */
    public static synchronized JMSWrapper getJMSWrapper(String serverName)
    {
        JMSWrapper wrapper = (JMSWrapper) wrappers.get(String.valueOf(serverName));
        if (wrapper == null)
        {
            wrapper = new JMSWrapper(serverName);
            wrappers.put(String.valueOf(serverName), wrapper);
        }
        return wrapper;
    }

    /**
     * Binds a connection factory of the broker at the resource's JNDI name,
     * under <code>jms/</code>, with the resource's user name and password.
     *
     * @return the connection factory
     */
    public static ConnectionFactory getConnectionFactoryWrapper(JmsConnectionFactoryMetaData metaData)
        throws Exception
    {
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(getJMSWrapper().getBrokerURL());
        factory.setUserName(metaData.getUsername());
        factory.setPassword(metaData.getPassword());
        String name = metaData.getJNDIName();
        JndiSecurityHelper.rebind(name.startsWith("jms/") ? name : "jms/" + name, factory);
        return factory;
    }

    /**
     * Binds a queue or a topic of the broker (a topic if the resource's type
     * names one) at the resource's JNDI name.
     */
    public static void setupDestination(JmsDestinationMetaData metaData) throws Exception
    {
        getJMSWrapper().getBrokerURL();
        String type = metaData.getDestinationType();
        Destination destination = type != null && type.toLowerCase().indexOf("topic") >= 0
                                  ? (Destination) new ActiveMQTopic(metaData.getDestinationName())
                                  : new ActiveMQQueue(metaData.getDestinationName());
        JndiSecurityHelper.rebind(metaData.getJNDIName(), destination);
    }

    private static JMSWrapper getJMSWrapper()
    {
        return getJMSWrapper(System.getProperty("jrun.server.name"));
    }
}
