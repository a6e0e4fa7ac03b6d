/*
 * Runs the server's naming service. The constructor reads naming settings from system properties,
 * can start an ORB, builds the root ContextManager, and binds comp/env, ORB and HandleDelegate
 * plus a per-server subcontext under "service". start() needs the license service and registers
 * for server events. It then adds federation links and clusters the root context, so bind, rebind
 * and unbind become broadcast methods, and wraps that context in a marshalled dynamic proxy. It
 * tries candidate ports until the listener binds. Each accepted socket reaches handleRequest,
 * which answers with a security ID, RMI stubs or the root proxy.
 */
package jrun.naming;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jrun.ejb.JRunHandleDelegate;
import jrun.security.JRunSecurityException;
import jrun.security.JRunSecurityManager;

import solberel.cluster.BroadcastAlgorithm;
import solberel.cluster.ClusterableService;
import solberel.cluster.ServerInfo;
import solberel.iiop.ORBManager;
import solberel.kernel.JRun;
import solberel.kernel.NetAccessController;
import solberel.kernel.ServerEvent;
import solberel.kernel.ServerEventListener;
import solberel.kernel.ServicePartition;
import solberel.kernel.security.SecurityIdentityItfc;
import solberel.rmi.RMIBroker;
import solberel.rmi.RemoteInvocationHandler;
import solberel.util.ExceptionUtil;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * Hosts the JRun JNDI service: the root naming context, the optional ORB and
 * the network listener that hands out the naming proxy to clients.
 */
public class NamingService extends ServicePartition implements NamingServiceMBean, ServerEventListener {
    /**
     * Replaced with a new ContextManager on every deployJNDI call, and also installed as the local
     * manager of JRunNamingContext.
     */
    public static ContextManager rootContext;

    /**
     * The "service/<server name>" subcontext created in deployJNDI. It stays null if that step
     * fails, and lookupInServerContext locks on it, so deployJNDI must have run first.
     */
    static JRunNamingContext serverContext;

    /**
     * Shared static: set to the head candidate port once the listener starts, and reset to -1 by
     * stop().
     */
    private static int serverPort;
    /**
     * Built by clusterContextManager and written to every client whose request holds neither the
     * auth-only key nor the stubs-only key.
     */
    private MarshalledObject rootProxy;

    /**
     * Looked up once, on the first stubs-only request, and reused after that.
     */
    private RMIBroker rmiBroker;
    private ServerSocket serverSocket;
    /**
     * Passed to the root ContextManager's setPort; jrun.naming.rmi.port can override it.
     */
    private int jrmpPort = 0;
    private NamingNetworkService networkService;
    private String connectionFilter;

    /**
     * Cached by getSecurityManager. authenticate reads this field directly once that method has
     * returned a non-null value.
     */
    JRunSecurityManager securityManager = null;

    /**
     * Ordered NamingProviderEntry candidates. Index 0 is always the current one: getPort,
     * getBindHost and setPort read or replace it, and start() drops failed heads.
     */
    private ArrayList potentialPorts = new ArrayList();

    /**
     * Default ORB port. jrun.naming.orb.port overrides it, but only when CORBA is enabled.
     */
    private int orbPort = 900;

    public static final String OBJECT_NAME = "NamingService";

    /** What a request on the naming port may hold: its environment of plain values. */
    private static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
            "java.rmi.MarshalledObject;java.util.Hashtable;java.util.Map$Entry;java.lang.*;!*");

    /**
     * Set from jrun.naming.file.enable. When true, createFederations binds the "file" federation.
     */
    private boolean usingFileFederation = false;
    /**
     * setAttributes overwrites this from jrun.naming.orb.enable. new Boolean(null) is false, so
     * CORBA ends up off unless that property reads "true" in any case.
     */
    private boolean usingCORBA = true;
    private String orbHost = NamingConstants.DEFAULT_ORB_HOST;
    
    /**
     * Socket factory class names, handed to the root context only when non-null.
     */
    private String serverSocketFactory;
    private String clientSocketFactory;
    
    /**
     * Filled in start() from the license service's isSingleIP answer.
     */
    private boolean singleIP = false;

    /**
     * Read from jrun.naming.authorization in setAttributes. The constructor does this before
     * setSystemProps(false) overwrites that property with "false", and setSystemProps(true)
     * publishes it again.
     */
    private boolean requiresJNDIAuthorization = false;

    /**
     * Loads the class named by connectionFilter with its no-arg constructor and keeps it only if
     * it implements JNDIConnectionFilterItfc. Otherwise a JRunConnectionFilter is used. An error
     * is logged only when loading or instantiating throws; a class of the wrong type falls back
     * silently apart from the info message.
     */
    JNDIConnectionFilterItfc getConnectionFilter() {
        JNDIConnectionFilterItfc _connFilter = null;
        try {
            Class _filterClass = Class.forName(connectionFilter);
            Object _obj = _filterClass.newInstance();
            if (JNDIConnectionFilterItfc.class.isAssignableFrom(_obj.getClass())) {
                _connFilter = (JNDIConnectionFilterItfc) _obj;
            }
        } catch (Exception ex) {
            this.getLogger().logError(RB.getString(this, "NamingService.FailToCreateCustomConnectionFilter", connectionFilter, ex.getClass() + ":" + ex.getMessage()));
        }
        if (_connFilter == null) {
            _connFilter = new JRunConnectionFilter();
            if (this.getLogger().isInfoEnabled()) {
                this.getLogger().logInfo(RB.getString(this, "NamingService.UsingDefaultConnectionFilter"));
            }
        }
        return _connFilter;
    }

    /**
     * setAttributes must run before deployJNDI, because deployJNDI reads usingCORBA, orbPort and
     * orbHost. setSystemProps(false) marks naming as local before deployJNDI makes its
     * InitialContext calls. The network service gets a reference to this service.
     */
    public NamingService() {
        NetAccessController.initialize();
        setAttributes();
        setSystemProps(false);
        deployJNDI();
        networkService = new NamingNetworkService(this);
    }

    /**
     * false puts naming in local mode and removes the cluster-name binding; true, sent on server
     * STARTED, binds the cluster name and switches to remote mode with the authorization flag.
     */
    private void setSystemProps(boolean reset) {
        if (!reset) {
            System.setProperty("jrun.naming.local", "true");
            System.setProperty("jrun.naming.authorization", "false");
            try {
                // Unbind failures, for example when nothing is bound yet, are ignored on purpose.
                new InitialContext().unbind("jrun.server.cluster.name");
            } catch (Exception e) {
                // ignored
            }
        } else {
            try {
                // Binds the value of jrun.cluster.server.name. If the name is already bound, bind
                // throws and the exception is swallowed.
                new InitialContext().bind("jrun.server.cluster.name", System.getProperty("jrun.cluster.server.name"));
            } catch (Exception e) {
            // ignored
            }
            System.setProperty("jrun.naming.local", "false");
            System.setProperty("jrun.naming.authorization", requiresJNDIAuthorization ? "true" : "false");
        }
    }

    /**
     * The attributes are primed from the system
     * properties. jrun.naming.rmi.port and jrun.naming.orb.port can be used to
     * set the RMI and ORB port, respectively. jrun.naming.orb.host can be used
     * to set the ORB's host.
     */
    private void setAttributes() {
        try {
            // Expects host:port pairs separated by commas. Example: on host "alpha",
            // "alpha:2908,beta:2910,localhost:2920" keeps (alpha,2908) and (localhost,2920) in
            // that order and drops beta.
            String allProviders = System.getProperty("java.naming.provider.url");
            if (allProviders.indexOf(",") != -1) {
                InetAddress localHost = InetAddress.getLocalHost();
                String hostName = localHost.getHostName();
                String hostIP = localHost.getHostAddress();
                StringTokenizer st = new StringTokenizer(allProviders, ",");
                while (st.hasMoreTokens()) {
                    String provider = st.nextToken();
                    StringTokenizer stt = new StringTokenizer(provider, ":");
                    // Only the host part is compared, against the local host name, its IP address,
                    // or the literal "localhost".
                    provider = stt.nextToken();
                    if (provider.equals(hostName) || provider.equals(hostIP) || provider.equals("localhost")) {
                        String providerPort = stt.nextToken();
                        // parseInt only validates here. A non-numeric port jumps to the catch
                        // below, and entries added earlier stay ahead of the default.
                        Integer.parseInt(providerPort);
                        potentialPorts.add(new NamingProviderEntry(provider, providerPort));
                    }
                }
            } else {
                // A single provider is taken as is, without checking its host against the local
                // host. Example: "myhost:2908" gives (myhost,"2908").
                StringTokenizer stt = new StringTokenizer(allProviders, ":");
                String provider = stt.nextToken();
                allProviders = stt.nextToken();
                Integer.parseInt(allProviders);
                potentialPorts.add(new NamingProviderEntry(provider, allProviders));
            }
        } catch (Exception e) {
            // Reached when the property is missing (indexOf on null throws) or malformed. Port
            // 1099 is appended with a null host, and getPort still reports whatever entry is at
            // index 0.
            potentialPorts.add(new NamingProviderEntry(null, "1099"));
            if (this.getLogger().isInfoEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.noProviderUseDefault", getPort() + "");
                this.getLogger().logInfo(message);
            }
        }
        // Uses the current jrmpPort as the default, so a value set earlier through setJRMPPort
        // survives when the property is absent.
        jrmpPort = Integer.parseInt(System.getProperty("jrun.naming.rmi.port", jrmpPort + ""));
        try {
            Boolean b = new Boolean(System.getProperty("jrun.naming.orb.enable"));
            usingCORBA = b.booleanValue();
        } catch (Exception ex) {
        // ignore and use default
        }
        if (usingCORBA) {
            orbPort = Integer.parseInt(System.getProperty("jrun.naming.orb.port", orbPort + ""));
            orbHost = System.getProperty("jrun.naming.orb.host", orbHost);
        }
        try {
            Boolean b = new Boolean(System.getProperty("jrun.naming.file.enable"));
            this.usingFileFederation = b.booleanValue();
        } catch (Exception e) {
        // ignore and use default
        }
        try {
            // Any value other than "true" in any case gives false.
            Boolean b = new Boolean(System.getProperty("jrun.naming.authorization"));
            this.requiresJNDIAuthorization = b.booleanValue();
        } catch (Exception e) {
            this.requiresJNDIAuthorization = false;
        }
        this.connectionFilter = System.getProperty("jrun.naming.connection.filter", "jrun.naming.JRunConnectionFilter");
    }

    public static int getServerPort() {
        return serverPort;
    }

    /**
     * This method should be called when the ENC is being setup after the system
     * properties have already been set up.
     */
    private void deployJNDI() {
        try {
            // The ORB starts before the root context, because the ENC step below binds
            // ORBManager.getORB().
            if (usingCORBA) {
                startORB(getOrbPort());
            }
            rootContext = new ContextManager();
            JRunNamingContext.setLocalContextManager(rootContext);
            if (usingCORBA) {
                // When orbHost is null, the local host name is used instead.
                if (orbHost == null) {
                    InetAddress iaddr = InetAddress.getLocalHost();
                    orbHost = iaddr.getHostName();
                }
                // Example: host "alpha" with ORB port 900 gives "corbaname:iiop:1.2@alpha:900#".
                rootContext.setIIOPProviderURL("corbaname:iiop:1.2@" + orbHost + ":" + getOrbPort() + "#");
            } else if (this.getLogger().isDebugEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.noCOSNaming");
                this.getLogger().logDebug(message);
            }
        } catch (Exception e) {
            if (this.getLogger().isErrorEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.exportFailure");
                this.getLogger().logError(message, e);
            }
            // If the ORB or root context setup fails, the ENC and service subcontexts are not
            // created at all.
            return;
        }
        try {
            // comp/env is bound as a Reference naming the ENCFactory class, with an "nns" address
            // of "ENC", rather than as a stored context.
            RefAddr refAddr = new StringRefAddr("nns", "ENC");
            Reference envRef = new Reference("javax.naming.Context", refAddr, "jrun.naming.ENCFactory", null);
            Context ctx = new InitialContext();
            ctx = ctx.createSubcontext("comp");
            ctx.rebind("env", envRef);
            if (usingCORBA) {
                ctx.rebind("ORB", ORBManager.getORB());
            }
            ctx.rebind("HandleDelegate", new JRunHandleDelegate());
        } catch (Exception e) {
            if (this.getLogger().isErrorEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.encError");
                this.getLogger().logError(message, e);
            }
        }
        try {
            Context ctx = new InitialContext();
            ctx = ctx.createSubcontext("service");
            // The cast requires the subcontext to be a JRunNamingContext. A failure here leaves
            // serverContext at its previous value.
            serverContext = (JRunNamingContext) ctx.createSubcontext(JRun.getServerName());
        } catch (Exception e) {
            if (this.getLogger().isErrorEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.jrunServiceError");
                this.getLogger().logError(message, e);
            }
        }
    }

    /**
     * Registers the network listener as a child service and initializes it, so start() can
     * configure and start it later.
     */
    public void init() throws Exception {
        super.init();
        addService(networkService);
        networkService.init();
    }

    public void start() throws Exception {
        // Without a LicenseService MBean, start aborts before any federation, clustering or
        // listener work.
        ObjectInstance oi = findObjectInstance("LicenseService");
        if (oi == null) {
            String message = RB.getString(this, "JRunServiceDeployer.MissingLicenseService");
            throw new Exception(message);
        }
        singleIP = ((Boolean) invokeMethod(oi.getObjectName(), "isSingleIP", null, null)).booleanValue();
        registerServerEventListener();
        // Federations and clustering happen before the listener starts, so rootProxy exists before
        // any client can be served.
        createFederations();
        clusterContextManager(rootContext);
        boolean _started = false;
        // Tries the head candidate; on failure it drops that candidate and tries the next. Only
        // the last candidate's failure is logged. Example: [2908, 2920] with 2908 busy drops 2908
        // quietly and starts on 2920. If 2920 also fails, the list ends empty, start returns
        // normally and serverPort stays unchanged.
        while (!_started && potentialPorts.size() > 0) {
            try {
                startServer();
                serverPort = getPort();
                _started = true;
            } catch (Exception e) {
                if (potentialPorts.size() == 1 && this.getLogger().isErrorEnabled()) {
                    String message = RB.getString(NamingService.class, "NamingService.notListening", getPort() + "");
                    this.getLogger().logError(message, e);
                }
                potentialPorts.remove(0);
            }
        }
    }

    /**
     * Registers this object with the deployer MBean via addEventListener(listener, null handback).
     * A failure is only logged, and then handleEvent is never called, so the naming properties
     * stay in local mode.
     */
    private void registerServerEventListener() {
        try {
            ObjectName objectName = new ObjectName(":service=JRunServiceDeployer");
            Object[] params = new Object[2];
            params[0] = this;
            params[1] = null;
            String[] types = new String[2];
            types[0] = "solberel.kernel.ServerEventListener";
            types[1] = "java.lang.Object";
            invokeMethod(objectName, "addEventListener", params, types);
        } catch (Exception exception) {
            if (this.getLogger().isErrorEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.registerFailed");
                this.getLogger().logError(message, exception);
            }
        }
    }

    /**
     * Only STARTED and STOPPING change anything; all other event types are ignored.
     */
    public void handleEvent(ServerEvent event, Object handback) {
        if (event.getType() == ServerEvent.STARTED) {
            setSystemProps(true);
        } else if (event.getType() == ServerEvent.STOPPING) {
            setSystemProps(false);
        }
    }

    /**
     * Port, broadcast methods and socket factories must be set before init() and start() on the
     * context.
     */
    private void clusterContextManager(ContextManager ctx) throws Exception {
        ctx.setPort(jrmpPort);
        BroadcastAlgorithm alg = new BroadcastAlgorithm();
        alg.addBroadcastMethod("bind");
        alg.addBroadcastMethod("rebind");
        alg.addBroadcastMethod("unbind");
        ctx.setClusterAlgorithm(alg);
        if (serverSocketFactory != null) {
            ctx.setServerSocketFactoryClass(serverSocketFactory);
        }
        if (clientSocketFactory != null) {
            ctx.setClientSocketFactoryClass(clientSocketFactory);
        }
        ctx.init();
        ctx.start();
        RemoteInvocationHandler jndiHandler = new RemoteInvocationHandler(ctx);
        // Clones the peer list, a shallow ArrayList copy, so later changes to the context's own
        // list do not reach the handler.
        jndiHandler.setAvailableServers((ArrayList) ctx.getPeers().clone());
        jndiHandler.setClustered(true);
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Both proxy interfaces come from the thread's context class loader. MarshalledObject
        // serializes the proxy at construction, so rootProxy is a snapshot of the handler at this
        // point.
        Class[] classes = { classLoader.loadClass("jrun.naming.ContextProxy"), classLoader.loadClass("jrun.naming.SecureBinding") };
        rootProxy = new MarshalledObject(Proxy.newProxyInstance(classLoader, classes, jndiHandler));
    }

    private void createFederations() {
        if (usingFileFederation) {
            try {
                Properties serverProps = getServerProperties();
                // A missing jrun.server.rootdir throws NullPointerException here, which is caught
                // and logged as a federation error.
                String serverHome = serverProps.get("jrun.server.rootdir").toString();
                Reference fsRef = new Reference("javax.naming.Context", new StringRefAddr("nns", "file"));
                // The root dir is appended after "file:/". Example: "C:/srv" gives "file:/C:/srv".
                fsRef.add(new StringRefAddr("URL", "file:/" + serverHome));
                Context ctx = new InitialContext();
                ctx.rebind("file", fsRef);
            } catch (Exception e) {
                if (this.getLogger().isErrorEnabled()) {
                    String message = RB.getString(NamingService.class, "NamingService.fileFederationError");
                    this.getLogger().logError(message, e);
                }
            }
        }
        try {
            Context ctx = new InitialContext();
            // Binds the server's own name to a LinkRef to "jrun:", so a lookup of that name
            // follows the link to the root.
            ctx.rebind(getServerName(), new LinkRef("jrun:"));
        } catch (Exception e) {
            if (this.getLogger().isErrorEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.serverAliasError", getServerName());
                this.getLogger().logError(message, e);
            }
        }
    }

    /**
     * The bind address is set only when getBindHost returns a literal IP. The port always comes
     * from the head candidate.
     */
    private void startServer() throws Exception {
        if (getBindHost() != null) {
            networkService.setBindAddress(getBindHost());
        }
        networkService.setPort(getPort());
        networkService.start();
    }

    /**
     * Reads exactly one MarshalledObject holding a Hashtable environment and writes one reply
     * object. Reply precedence is auth-only first, then stubs-only, then the root proxy.
     */
    public void handleRequest(Socket socket) {
        Hashtable env = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
            // The filter applies to this stream and admits only MarshalledObject, Hashtable,
            // Map$Entry and java.lang classes, rejecting anything else.
            in.setObjectInputFilter(REQUEST_FILTER);
            env = (Hashtable) ((MarshalledObject) in.readObject()).get();
            // The output stream is opened only after the request has been read and unwrapped.
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            if (env.containsKey("jrun.naming.auth.only")) {
                // On any authentication failure the reply carries the string "AuthenticationError"
                // rather than an exception. JRunSecurityException is logged without a stack trace.
                Object securityID = NamingConstants.DEFAULT_SECURITY_ID;
                try {
                    securityID = authenticate(env);
                } catch (Exception se) {
                    securityID = "AuthenticationError";
                    if (se instanceof JRunSecurityException) {
                        this.getLogger().logError(se.getMessage());
                    } else {
                        this.getLogger().logError(se.getMessage(), se);
                    }
                }
                out.writeObject(new MarshalledObject(securityID));
            } else if (env.containsKey("jrun.naming.stubs.only")) {
                if (rmiBroker == null) {
                    rmiBroker = (RMIBroker) serverContext.lookup("JRunRMIBroker");
                }
                ArrayList stubs = null;
                // A pinned request names a target server. For another named server, the reply
                // holds only the first peer whose remote name matches, or is empty if none
                // matches. Peers that throw RemoteException are skipped. A null, unknown or own
                // name gets this server's stub alone.
                if (env.containsKey("jrun.naming.pinnedrequest")) {                    
                    stubs = new ArrayList();                    
                    String _serverName = (String) env.get("jrun.naming.pinnedrequest");
                    if (_serverName != null && !_serverName.equals(ServerInfo.UNKNOWN_NAME) && !_serverName.equals(getServerName())) {
                        ArrayList _allStubs = rmiBroker.getPeers();
                        for (int i = 0; i < _allStubs.size(); i++) {
                            ClusterableService _peer = (ClusterableService) _allStubs.get(i);
                            try {
                                if (_peer != null && _serverName.equals(_peer.getRemoteServerName())) {
                                    stubs.add(_peer);                                    
                                    break;
                                }
                            } catch (RemoteException re) {
                            // ignore connecting to that server or bad server
                            }
                        }
                    } else {
                        stubs.add(rmiBroker.toStub());
                    }
                } else {
                    // Without a pin, the broker's whole peer list is returned.
                    stubs = rmiBroker.getPeers();
                }
                out.writeObject(stubs);
            } else {
                out.writeObject(rootProxy);
            }
        } catch (Exception ex) {
            // I/O errors before any request was read are only traced
            if (env == null && ex instanceof IOException) {
                // Example: a client that disconnects before sending its request gets only a trace
                // line. Every other failure is logged as an error.
                if (Trace.jndi)
                    Trace.trace("NamingService.run: ignoring " + ExceptionUtil.toString(ex));
            } else {
                if (this.getLogger().isErrorEnabled()) {
                    String message = RB.getString(NamingService.class, "NamingService.stubWriteError");
                    this.getLogger().logError(message, ex);
                }
            }
        }
    }

    /**
     * Shuts down the listener, the ORB and the root context, then marks the static port as not
     * listening.
     */
    public void stop() {
        stopServer();
        serverPort = -1;
    }

    /**
     * A listener failure does not prevent the root context stop. ORBManager.destroy sits outside
     * any try block, so an exception from it propagates out of stop().
     */
    private void stopServer() {
        boolean error = false;
        try {
            networkService.stop();
        } catch (Exception e) {
            error = true;
        }
        ORBManager.destroy();
        try {
            rootContext.stop();
        } catch (Exception e) {
            error = true;
        }
        // Failures are reported only at debug level and without their exceptions.
        if (error && this.getLogger().isDebugEnabled()) {
            String message = RB.getString(NamingService.class, "NamingService.stopServerError");
            this.getLogger().logDebug(message);
        }
        if (this.getLogger().isInfoEnabled()) {
            String message = RB.getString(NamingService.class, "NamingService.serverStopped");
            this.getLogger().logInfo(message);
        }
    }

    /**
     * Repeats the full lifecycle. setAttributes appends to potentialPorts without clearing it, so
     * the index 0 entry from the earlier start stays first.
     */
    public void restartJNDI() throws Exception {
        stopServer();
        setAttributes();
        deployJNDI();
        start();
    }

    public void setPort(int port) {
        // Replaces only the head candidate, with a null host. This throws
        // IndexOutOfBoundsException when the list is empty, for example after every candidate
        // failed.
        potentialPorts.set(0, new NamingProviderEntry(null, port + ""));
    }

    /**
     * Returns -1, and prints the stack trace, when the list is empty or the head port is not
     * numeric.
     */
    public int getPort() {
        int port = -1;
        try {
            NamingProviderEntry npe = (NamingProviderEntry) (potentialPorts.get(0));
            port = Integer.parseInt(npe.port);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return port;
    }

    public String getBindHost() {
        String host = null;
        try {
            NamingProviderEntry npe = (NamingProviderEntry) (potentialPorts.get(0));
            host = npe.host;
            if (host.equalsIgnoreCase("localhost"))
                return null;
            if (host.equalsIgnoreCase("127.0.0.1"))
                return null;
            InetAddress addr = InetAddress.getByName(host);
            String ip = addr.getHostAddress();
            if (host.equals(ip))
                return host;
            else
                host = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    public void setJRMPPort(int port) {
        jrmpPort = port;
    }

    public int getJRMPPort() {
        return jrmpPort;
    }

    public void setOrbPort(int port) {
        // Restarts the ORB only when the port changes. orbPort is updated even if the start fails,
        // because startORB logs errors instead of throwing. usingCORBA is not checked.
        if (orbPort != port) {
            startORB(port);
        }
        orbPort = port;
    }

    public int getOrbPort() {
        return orbPort;
    }

    /**
     * Returns whether the CORBA/COS naming service is used for JNDI.
     */
    public boolean isUsingCORBA() {
        return usingCORBA;
    }

    /**
     * Sets whether the CORBA/COS naming service is used for JNDI.
     */
    public void setUsingCORBA(boolean b) {
        usingCORBA = b;
    }

    /**
     * Destroys any existing ORB first. Errors are logged, not thrown, so callers go on without an
     * ORB.
     */
    private void startORB(int port) {
        try {
            ORBManager.destroy();
            ORBManager.start(port);
            if (this.getLogger().isInfoEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.startedORB", port + "");
                this.getLogger().logInfo(message);
            }
        } catch (Exception e) {
            if (this.getLogger().isErrorEnabled()) {
                String message = RB.getString(NamingService.class, "NamingService.unableToStartORB", port + "");
                this.getLogger().logError(message, e);
            }
        }
    }

    /**
     * This method determines if the requestor identified by the <code>
     * principal</code> and <code> credential</code> should allowed to proceed with
     * whatever operation is being requested.
     * @param env a <code>Hashtable</code> holding the request's environment.
     * @exception Exception if the requestor's authentication should fail.
     * @return the requestor's current security ID.
     */
    final Object authenticate(Hashtable env) throws Exception {
        // Returned unchanged only when getSecurityManager yields null, which happens when its JMX
        // invoke failed with InstanceNotFoundException.
        Object securityID = NamingConstants.DEFAULT_SECURITY_ID;
        Object principal = null;
        if (getSecurityManager() != null) {
            try {
                // Identity sources are checked in order: explicit principal, server identity,
                // context ID. Only the context-ID branch can return early.
                if (env.containsKey("java.naming.security.principal")) {
                    principal = env.get("java.naming.security.principal");
                } else if (env.containsKey("jrun.naming.security.ServerIdentity")) {
                    principal = env.get("jrun.naming.security.ServerIdentity");
                } else if (env.containsKey("jrun.naming.security.ContextId")) {
                    final Object _securityID = env.get("jrun.naming.security.ContextId");
                    // Anonymous
                    if (_securityID instanceof String && NamingConstants.DEFAULT_SECURITY_ID.equalsIgnoreCase((String) _securityID)) {
                        if (securityManager.isGuestAccessAllowed()) {
                            return _securityID;
                        }
                    } else {
                        // validity check
                        if (_securityID != null && AccessController.doPrivileged(new PrivilegedAction() {
                            public Object run() {
                                try {
                                    return securityManager.getSecurityContext(_securityID);
                                } catch (NullPointerException npe) {
                                    return null;
                                }
                            }
                        }) != null) {
                            // A known context ID is returned as is, without checking credentials
                            // again.
                            return _securityID;
                        }
                    }
                }
            } catch (NullPointerException ne) {
            // ignore
            }
            // Reached with the found principal or a null one. Credentials always come from
            // java.naming.security.credentials.
            securityID = securityManager.authenticateSecurityContext(principal, env.get("java.naming.security.credentials"));
        } else if (this.getLogger().isWarningEnabled()) {
            String message = RB.getString(NamingService.class, "NamingService.noSecurityManagerFound", principal);
            this.getLogger().logWarning(message);
        }
        return securityID;
    }

    /**
     * Gets a handle to the JRunSecurityManager server service using JMX.
     */
    private synchronized JRunSecurityManager getSecurityManager() throws Exception {
        if (securityManager == null) {
            ObjectInstance _objInstance = findObjectInstance("JRunSecurityManager");
            if (_objInstance == null) {
                if (this.getLogger().isWarningEnabled()) {
                    String message = RB.getString(NamingService.class, "NamingService.noSecurityManagerFound");
                    this.getLogger().logWarning(message);
                }
                throw new InstanceNotFoundException(RB.getString(NamingService.class, "NamingService.noSecurityManagerFound"));
            }
            try {
                securityManager = (JRunSecurityManager) server.invoke(_objInstance.getObjectName(), "getJRunSecurityManager", null, new String[0]);
            } catch (Exception ex) {
                if (!(ex instanceof InstanceNotFoundException)) {
                    if (ex instanceof MBeanException) {
                        // Unwraps MBeanException so callers see the security service's own
                        // exception.
                        throw ((MBeanException) ex).getTargetException();
                    } else {
                        throw ex;
                    }
                } else if (this.getLogger().isWarningEnabled()) {
                    String message = RB.getString(NamingService.class, "NamingService.noSecurityManagerFound");
                    this.getLogger().logWarning(message);
                }
            }
        }
        return securityManager;
    }

    /**
     * Looks up an object in the serverContext under the server's own
     * security identity.
     */
    public static Object lookupInServerContext(String name) throws NamingException {
        Object _result = null;
        // make sure we are synchronized .. in case we set the security id for the jrun:service context
        Object _oldSecurityID = null;
        synchronized (serverContext) {
            // get the old security id
            _oldSecurityID = serverContext.getSecurityID();
            if (Trace.jndi) {
                Trace.trace("NamingService.lookupInServerContext(..) : _oldSecurityID=" + _oldSecurityID);
            }
            try {
                SecurityIdentityItfc _identity = JndiSecurityHelper.getServerIdentityPriveleged();
                try {
                    if (Trace.jndi) {
                        Trace.trace("NamingService.lookupInServerContext(..) :" + "ServerIdentityId="
                                + _identity.getSecurityId());
                    }
                    serverContext.setSecurityID(_identity.getSecurityId());
                    serverContext.setUseSecurityId(true);
                } catch (JRunSecurityException jrse) {
                    // The security exception's message is rethrown as a NamingException, so
                    // callers handle only naming errors.
                    throw new NamingException(jrse.getMessage());
                }
                _result = serverContext.lookup(name);
            } finally {
                // restore the old security id
                serverContext.setSecurityID(_oldSecurityID);
                serverContext.setUseSecurityId(false);
            }
        }
        return _result;
    }

    /**
     * Returns the jrun-local context. This method requires that the caller has
     * the getServerJNDIContext RuntimePermission.
     */
    public static JRunNamingContext getServerContext() {
        RuntimePermission perm = new RuntimePermission("getServerJNDIContext");
        // checkPermission throws AccessControlException when the permission is missing.
        AccessController.checkPermission(perm);
        return serverContext;
    }

    /**
     * One provider candidate. host is null for the default and setPort entries, and port stays a
     * string that getPort parses on each call.
     */
    class NamingProviderEntry {
        String host;
        String port;

        public NamingProviderEntry(String host, String port) {
            this.host = host;
            this.port = port;
        }
    }
}
