package jrun.servlet.jrpp;

import java.io.IOException;
import java.util.Properties;

import javax.net.ssl.SSLServerSocketFactory;

import jrun.naming.JndiSecurityHelper;
import jrun.servlet.network.NetworkService;

/**
 * Stand-in for the servlet engine's connector endpoint, which this project
 * does not rebuild: the port that the web server connectors (mod_jrun and
 * the others that wsconfig installs) talk to. It accepts each connection and
 * closes it, since no servlet engine stands behind it; while it listens it
 * publishes its endpoint at <code>jrun:service/ProxyService</code>: a
 * Properties with "host" (its bind address, "*" for all), "port" and "ssl",
 * which wsconfig writes as the connector's Bootstrap.
 */
public class ProxyService extends NetworkService {

    private static final String JNDI_NAME = "jrun:service/ProxyService";

    public void start() throws Exception {
        super.start();
        Properties endpoint = new Properties();
        endpoint.setProperty("host", getBindAddress());
        endpoint.setProperty("port", String.valueOf(getPort()));
        endpoint.setProperty("ssl", String.valueOf(serverSocketFactory instanceof SSLServerSocketFactory));
        JndiSecurityHelper.rebind(JNDI_NAME, endpoint);
    }

    public void stop() throws Exception {
        super.stop();
        JndiSecurityHelper.getInitialContext(null).unbind(JNDI_NAME);
    }

    public Runnable createRunnable() throws InterruptedException {
        try {
            accept().close();
        } catch (IOException e) {
            if (!ss.isClosed()) // a refused client, not the port closing
                getLogger().logWarning(e.getMessage());
        }
        return null;
    }

    public Runnable swapRunnable(Runnable task) {
        return task;
    }

    public void destroyRunnable(Runnable task, int condition) {
    }

    public void invokeRunnable(Runnable task) {
        task.run();
    }

    public String getMetricsPrefix() {
        return "jrpp";
    }

    public String getServiceName() {
        return "ProxyService";
    }
}
