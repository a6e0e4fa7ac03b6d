package jrun.servlet.network;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.management.ObjectInstance;
import javax.net.ServerSocketFactory;

import solberel.license.LicenseService;
import solberel.metrics.Metrics;
import solberel.scheduler.RunnableFactory;
import solberel.scheduler.StackMutex;
import solberel.scheduler.ThreadPoolService;
import solberel.scheduler.WorkerThread;
import solberel.util.RB;
import solberel.util.StringUtils;

/**
 * Base class for services that operate on TCP/IP ports
 *
 */
public abstract class NetworkService extends ThreadPoolService implements NetworkServiceMBean, RunnableFactory {

    // attributes of the service that make up an endpoint
    private String bindAddress = "*";

    private int port = -1;
    private int backlog = 1000;

    // pattern of client addresses or host names allowed to connect, "*" for all
    private String iface = "127.0.0.1";
    private String socketFactoryName;
    private int timeoutMs = 5 * 60 * 1000;

    /**
     * Set from the license service; when true, only the licensed IPs may connect.
     */
    protected boolean singleIP;

    /**
     * metrics
     */
    public static final String BYTES_IN = ".bytesIn";
    public static final String BYTES_OUT = ".bytesOut";
    public static final String HANDLED_RQ = ".handledRq";
    public static final String HANDLED_MS = ".handledMs";

    protected int metricsIndexIn;
    protected int metricsIndexOut;
    protected int metricsServicedIndex;
    protected int metricsElapsedIndex;

    protected ServerSocketFactory serverSocketFactory;

    protected ServerSocket ss;

    private StackMutex guard = new StackMutex();

    public NetworkService() {
        setMaxHandlerThreads(1000);
    }

    /**
     * Initialize the service.
     */
    public void init() throws Exception {
        super.init();
    }

    /**
     * Specify the IP address(es) to bind this service to, * for all
     *
     * @param addr the IP binding
     */
    public void setBindAddress(String addr) {
        bindAddress = addr;
    }

    /**
     * Retrieve the current IP binding, "*" for all
     *
     * @return current IP binding
     */
    public String getBindAddress() {
        return bindAddress;
    }

    /**
     * Specifies the port to bind to.
     *
     * @param port the port number
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the port number bound.
     *
     * @return the port number
     */
    public int getPort() {
        return port;
    }

    public int getAvailablePort(int startPort, int portCount) {
        for (int port = startPort; port <= startPort + portCount; port++) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                try {
                    s.close();
                } catch (Exception e) {}
            } catch (Exception ex) {
                return port;
            }
        }
        return -1;
    }

    /**
     * Specifies the connection backlog size for this listener.
     * @param backlog number of backlog requests
     */
    public void setBacklog(int backlog) {
        this.backlog = backlog;
    }

    /**
     * Returns the backlog for this listener.
     * @return connection backlog
     */
    public int getBacklog() {
        return backlog;
    }

    public void setInterface(String iface) {
        this.iface = iface;
    }

    public String getInterface() {
        return iface;
    }

    public void setSocketFactoryName(String s) {
        socketFactoryName = s;
    }

    public String getSocketFactoryName() {
        return socketFactoryName;
    }

    /**
     * Specifies the socket timeout in seconds for reads.
     *
     * @param seconds the number of seconds before SocketExceptions
     */
    public void setTimeout(int seconds) {
        timeoutMs = seconds * 1000;
    }

    /**
     * Returns the number of seconds before SocketExceptions for reads.
     *
     * @return the number of seconds
     */
    public int getTimeout() {
        return timeoutMs / 1000;
    }

    protected int getTimeoutMs() {
        return timeoutMs;
    }


    /**
     * Starts the endpoint.
     */
    public void start() throws Exception {
        // Check for single IP with license server
        ObjectInstance oi = findObjectInstance("LicenseService");
        if (oi == null) {
            throw new Exception(RB.getString(this, "JRunServiceDeployer.MissingLicenseService"));
        }
        singleIP = ((Boolean) invokeMethod(oi.getObjectName(), "isSingleIP", null, null)).booleanValue();

        initServerSocketFactory();
        bindToSocket();
        getLogger().logInfo(RB.getString(this, "TcpServiceEndpoint.Ready",
                                            getServiceName(), bindAddress + ":" + port));
        super.start();
    }

    public RunnableFactory getRunnableFactory() {
        return this;
    }

    /**
     * EndPoint statistics - 4 items: bytes in/out, handled requests and their
     * total time, in ms
     */
    public Metrics createMetrics() {
        Metrics metrics = super.createMetrics();
        if (metrics != null) {
            String group = getMetricsPrefix();
            metricsIndexIn = metrics.createMetric(group + BYTES_IN, true);
            metricsIndexOut = metrics.createMetric(group + BYTES_OUT, true);
            metricsServicedIndex = metrics.createMetric(group + HANDLED_RQ, true);
            metricsElapsedIndex = metrics.createMetric(group + HANDLED_MS, true);
        }
        return metrics;
    }

    /**
     * Stops the endpoint.
     */
    public void stop() throws Exception {
        if (threadPool != null) {
            threadPool.shutdown();
        }
        if (ss != null) {
            try {
                ss.close();
            } catch (Exception ex) {}
        }
        super.stop();
    }

    public abstract String getMetricsPrefix();

    public abstract String getServiceName();


    private void initServerSocketFactory() {
        if (socketFactoryName != null) {
            try {
                Class serverSocketFactoryClass = Class.forName(socketFactoryName);
                Method getDefaultMethod = serverSocketFactoryClass.getMethod("getDefault", null);
                serverSocketFactory = (ServerSocketFactory) getDefaultMethod.invoke(serverSocketFactoryClass, null);
            } catch (ClassNotFoundException classNotFoundException) {
                getLogger().logWarning(RB.getString(this, "TcpServiceEndpoint.FactoryNotFound", socketFactoryName));
            } catch (IllegalAccessException illegalAccessException) {
                getLogger().logWarning(RB.getString(this, "TcpServiceEndpoint.DoNotHavePermission", socketFactoryName));
            } catch (IllegalArgumentException illegalArgumentException) {
                getLogger().logWarning(RB.getString(this, "TcpServiceEndpoint.IllegalArguments", socketFactoryName));
            } catch (NoSuchMethodException noSuchMethodException) {
                getLogger().logWarning(RB.getString(this, "TcpServiceEndpoint.NoSuchMethod", socketFactoryName));
            } catch (InvocationTargetException invocationTargetException) {
                getLogger().logWarning(RB.getString(this, "TcpServiceEndpoint.NoSuchMethod", socketFactoryName));
            }
        }
        if (serverSocketFactory == null) {
            serverSocketFactory = ServerSocketFactory.getDefault();
        }
    }


    /**
     * Sets up the server socket for this endpoint.
     */
    protected void bindToSocket() throws IOException {
        InetAddress bindAddress = null;
        if (port < 0) {
            throw new IOException(RB.getString(this, "TcpServiceEndpoint.PortMissing"));
        }
        try {
            if (!"*".equals(getBindAddress())) {
                bindAddress = InetAddress.getByName(getBindAddress());
            }
        } catch (UnknownHostException e) {
            getLogger().logWarning(RB.getString(this, "TcpServiceEndpoint.ErrorBinding", getBindAddress()), e);
        }
        try {
            ss = serverSocketFactory.createServerSocket(port, backlog, bindAddress);
        } catch (BindException be) {
            throw new BindException(RB.getString(this, "TcpServiceEndpoint.PortInUse", new Integer(port)));
        }
    }

    /**
     * Waits for the next connection and rejects it if its address is not allowed.
     */
    protected Socket accept() throws IOException, InterruptedException {
        Socket s;
        try {
            guard.enter(timeoutMs);
        } catch (InterruptedException ex) {
            throw new InterruptedException(RB.getString(this, "TcpServiceEndpoint.EndpointTimedout", new Integer(timeoutMs)));
        }
        try {
            s = ss.accept();
        } catch (SocketException ex) {
            if (getStatus() == 3) {
                throw ex;
            } else {
                throw new InterruptedException();
            }
        } finally {
            // exit the mutex
            guard.exit();
        }

        s.setSoTimeout(timeoutMs);

        // Check if single IP
        if (singleIP && !LicenseService.checkRestrictedIPs(s.getInetAddress())) {
            s.close();
            throw new IOException(RB.getString(this, "TcpServiceEndpoint.InvalidConnectSingleIP", LicenseService.getAllowedIPs(), s.getInetAddress().getHostAddress()));
        }

        // verify ip address
        if (iface != null && !iface.equals("*") &&
                !StringUtils.matchString(iface, s.getInetAddress().getHostAddress()) &&
                !StringUtils.matchString(iface, s.getInetAddress().getHostName())) {
            s.close();
            throw new IOException(RB.getString(this, "TcpServiceEndpoint.InvalidConnect",
                                                     iface, s.getInetAddress().getHostAddress()));
        }
        return s;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public int getOutputMetricIndex() {
        return metricsIndexOut;
    }

    public int getInputMetricIndex() {
        return metricsIndexIn;
    }

    public int getServicedMetricIndex() {
        return metricsServicedIndex;
    }

    /**
     * Records one handled request and its elapsed time in the metrics
     */
    public final void updateRequestMetrics() {
        long elapsed = System.currentTimeMillis() - WorkerThread.currentTimeMillis();
        synchronized (metrics) {
            metrics.updateMetric(metricsServicedIndex, 1);
            metrics.updateMetric(metricsElapsedIndex, (int) elapsed);
        }
    }

    public abstract void invokeRunnable(Runnable runnable);

    public abstract void destroyRunnable(Runnable runnable, int status);

    public abstract Runnable swapRunnable(Runnable runnable) throws InterruptedException;

    public abstract Runnable createRunnable() throws InterruptedException;
}
