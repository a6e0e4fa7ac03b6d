package jrun.jms.wrapper;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ActiveMQDestination;

import jrun.naming.JndiSecurityHelper;

/**
 * The JMS provider of a server: an ActiveMQ broker in the server's VM,
 * started when the first JMS resource needs it, not persistent. Besides the
 * in-VM transport it listens on the loopback interface, on the port of the
 * system property <code>jrun.jms.port</code> (by default a free port that
 * the broker chooses), so that the connection factories that clients look
 * up reach it from other VMs.
 */
public class JMSWrapper
{
    /** The context of the connection factories. */
    private static final String JMS_CONTEXT = "jms";

    private String serverName;
    private BrokerService broker;
    private String brokerURL;

    public JMSWrapper(String serverName)
    {
        this.serverName = serverName;
    }

    /**
     * Returns the URL at which clients reach the broker, starting the broker
     * first if it is not running.
     */
    public synchronized String getBrokerURL() throws Exception
    {
        if (broker == null)
        {
            BrokerService b = new BrokerService();
            b.setBrokerName("jrun-" + serverName);
            b.setPersistent(false);
            b.setUseJmx(false);
            TransportConnector connector =
                b.addConnector("tcp://127.0.0.1:" + System.getProperty("jrun.jms.port", "0"));
            b.start();
            broker = b;
            brokerURL = connector.getPublishableConnectString();
        }
        return brokerURL;
    }

    /**
     * Returns the context of the connection factories,
     * <code>jms</code> in the server's name tree.
     */
    public Context getJMSContext() throws NamingException
    {
        Context ctx = JndiSecurityHelper.getInitialContext(null);
        try
        {
            return (Context) ctx.lookup(JMS_CONTEXT);
        }
        catch (NameNotFoundException e)
        {
            return ctx.createSubcontext(JMS_CONTEXT);
        }
    }

    /**
     * Unbinds the destination <code>destinationName</code> bound at
     * <code>jndiName</code> and removes it, with the messages it holds, from
     * the broker.
     */
    public synchronized void removeDestination(String destinationName, String jndiName) throws Exception
    {
        Context ctx = JndiSecurityHelper.getInitialContext(null);
        Object destination = ctx.lookup(jndiName);
        ctx.unbind(jndiName);
        if (broker != null && destination instanceof ActiveMQDestination)
            broker.removeDestination((ActiveMQDestination) destination);
    }
}
