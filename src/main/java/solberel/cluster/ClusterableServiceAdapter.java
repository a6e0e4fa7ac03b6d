package solberel.cluster;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jrun.naming.ContextManager;
import jrun.naming.NamingConstants;
import jrun.naming.NamingService;
import jrun.security.JRunClientSecurityContext;

import solberel.kernel.ConfigurableServicePartition;
import solberel.kernel.JRun;
import solberel.kernel.NetAccessController;
import solberel.rmi.Invocation;
import solberel.rmi.InvocationAlgorithm;
import solberel.util.MethodUtils;
import solberel.util.NetUtil;
import solberel.util.RB;
import solberel.util.Trace;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceDiscoveryManager;

/**
  * This base class implements conveniently the {@link ClusterableService}
  * interface, integrated with other services.
  * ClusterableService defines the interface for calls between
  * members of the clustering algorithm.  This default implementation
  * implements the behavior of exporting itself on network startup
  * and adds automatic clustering functionality.  Subclasses may add their
  * own custom clustering behavior.
  */

public class ClusterableServiceAdapter extends ConfigurableServicePartition implements ClusterableService, ClusterableServiceAdapterMBean, ClusterConstants {


    protected ClusterAlgorithm defaultAlgorithm;

    protected ArrayList myPeers;

    protected Remote myStub;
    protected String myHost, myIP;
    protected int port = 0;
    protected String serverSocketFactoryName, clientSocketFactoryName;
    private List peerListeners;

    private LookupDiscoveryManager lookupMan = null;
    private ClusterListener clusterListener = null;
    private JoinManager joinMan = null;
    private ServiceDiscoveryManager serviceDiscoMan = null;
    private boolean killDuplicates = true;
    private transient ClusterManager clusterManager;

    public ClusterableServiceAdapter () {
        defaultAlgorithm = new RoundRobinAlgorithm();
        myPeers = new ArrayList();
        peerListeners = new ArrayList();
    }

    /**
      * Add a peer listener to this service
      */

    public void addPeerListener(PeerListener peerListener) {
        peerListeners.add(peerListener);
    }


    public void init() throws Exception {
        super.init();

        try {
            if (serverSocketFactoryName != null && clientSocketFactoryName != null) {

                if (getLogger().isDebugEnabled()) {
                    getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportingWithCustomSockets", getName()));
                }

                UnicastRemoteObject.exportObject(this, port,
                    (RMIClientSocketFactory) Class.forName(clientSocketFactoryName).newInstance(),
                    (RMIServerSocketFactory) Class.forName(serverSocketFactoryName).newInstance());
            } else {
                if (port == 0) {
                    if (getLogger().isDebugEnabled()) {
                        getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportingDefaultPort", getName()));
                    }

                } else {
                    if (getLogger().isDebugEnabled()) {
                        getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportingOnCustomPort", getName()));
                    }
                }

                UnicastRemoteObject.exportObject(this, port);

            }
            myPeers.add(this.toStub());
        } catch (Exception re) {
            getLogger().logError(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.exportFailure", getName()), re);
            throw re;
        }

    } // init

    public void start() throws Exception {
        super.start();

        clusterManager = getClusterManager();
        if (clusterManager == null || ! clusterManager.isEnabled()) {
            if (getLogger().isDebugEnabled()) {
                getLogger().logDebug(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.notClustering", getName()));
            }
            return;
        }

        String [] groups = new String[0];
        String group = clusterManager.getClusterDomain();
        if (group.equals("none"))
            groups = DiscoveryGroupManagement.NO_GROUPS;
        else if (group.equals("all"))
            groups = DiscoveryGroupManagement.ALL_GROUPS;
        else if (group.equals ("public"))
            groups = new String[] {""};
        else
            groups = new String[] {group};

        ArrayList locList = new ArrayList();

        if (clusterManager.getLocators() != null) {
            for (Iterator iterator = clusterManager.getLocators().iterator(); iterator.hasNext(); ) {
                String s = (String) iterator.next();
                try {
                    LookupLocator l = new LookupLocator(s);
                    if (! locList.contains(l))
                        locList.add(l);
                }
                catch (MalformedURLException mfe) {
                    getLogger().logError(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.unicastLocatorBadURL", s), mfe);
                }
            }
        }
        LookupLocator [] locators =  (LookupLocator[])locList.toArray(new LookupLocator[0]);

        // be in multicast mode

        lookupMan = new LookupDiscoveryManager (groups, locators ,null);
        clusterListener = new ClusterListener (lookupMan, this);
        lookupMan.addDiscoveryListener(clusterListener);

        // Advertise itself as a joiner

        joinMan = new JoinManager(this.toStub(), null, clusterListener, lookupMan, null);
        Class[] types = new Class[] {this.toStub().getClass() };

        // Discover the other service using some template
        ServiceTemplate template = new ServiceTemplate(null, types, null);

        serviceDiscoMan = new ServiceDiscoveryManager (lookupMan, null);
        serviceDiscoMan.createLookupCache(template, null, clusterListener);
    }


    /**
      * If the process is clustered, terminates the discovery, join and lookup managers.
      */

    public void stop() throws Exception {
        super.stop();
        if (ClusterManager.PROCESS_CLUSTERED) {
            serviceDiscoMan.terminate();
            joinMan.terminate();
            lookupMan.terminate();
        }
    }

    /**
      * Destroys the object, leaving it ready to be garbage collected.
      */
    public void destroy() throws Exception {
        super.destroy();
        try {
            UnicastRemoteObject.unexportObject(this, true);
        } catch (Exception re) {
            getLogger().logError(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.unexportFailure", getName()), re);
            throw re;
        }
    }

    /**
      * Get Default Cluster Algorithm.
      * The default algorithm is used to load-balance methods in clustered objects
      * that do not have a specific algorithm associated.
      */
    public ClusterAlgorithm getClusterAlgorithm() {
        return defaultAlgorithm;
    }

    /**
      * Set Default Cluster Algorithm.
      * The default algorithm is used to load-balance methods in clustered objects
      * that do not have a specific algorithm associated.
      */
    public void setClusterAlgorithm(ClusterAlgorithm defaultAlgorithm) {
        this.defaultAlgorithm = defaultAlgorithm;
    }

    /**
      * set port to export object
      * @param portNumber port number
      */
    public void setPort(int portNumber) {
        port = portNumber;
    }

    /**
      * get port to export object
      * @return port port number
      */
    public int getPort() {
        return port;
    }

    /**
      * set server socket factory classname to export object
      * @param className server socket factory class name
      */
    public void setServerSocketFactoryClass(String className) {
        serverSocketFactoryName = className;
    }

    /**
      * get server socket factory class name to export object
      * @return name server socket factory class name
      */
    public String getServerSocketFactoryClass() {
        return serverSocketFactoryName;
    }

    /**
      * set client socket factory classname to export object
      * @param className client socket factory class name
      */
    public void setClientSocketFactoryClass(String className) {
        clientSocketFactoryName = className;
    }

    /**
      * get client socket factory class name to export object
      * @return name client socket factory class name
      */
    public String getClientSocketFactoryClass() {
        return clientSocketFactoryName;
    }


    /**
      * Get our peers for this service (including our own stub).
      * This is used for the default load-balancing algorithm: RoundRobinAlgorithm.
      * Other algorithms may use this for other purposes.
      * @throws RemoteException
      * @return ArrayList of Remote interfaces in the same cluster as us.
      */
    public ArrayList getPeers() throws java.rmi.RemoteException {
        if (Trace.cluster)
            Trace.trace(getName() + ".getPeers: size = " + myPeers.size());

        return myPeers;
    }

    /**
      * add a new peer to our cluster
      */
    void addPeer(ClusterableService peer, boolean jiniEvent) {
        if(!myPeers.contains(peer)) {
            // Check if a duplicate server IS NOT present

            if (jiniEvent)  // we dont check for peer duplication on RMI discovery
                if (! isValidPeer(peer))
                    return;

            synchronized (myPeers) {
                if (myPeers.contains(peer))
                    return;
                myPeers.add(peer);

                ServerInfo _si = null;
                try {
                    _si = peer.getServerInfo();
                } catch (RemoteException re) {
                    // ignore.
                }
                if (_si != null)
                    getLogger().logInfo(RB.getString(ClusterListener.class, "ClusterListener.serviceAdded", getName(), _si.getName(), _si.getHost()));

                if (jiniEvent) {
                    try {
                        getClusterManager().updateClusterServers(peer, true);
                    } catch (Exception ex) {
                        if (getLogger().isWarningEnabled())
                            getLogger().logWarning(RB.getString(this, "ClusterManager.FailToUpdateServers", ex.getLocalizedMessage()));
                    }
                }
            }

            // notify peer listeners

            for (Iterator iterator = peerListeners.iterator(); iterator.hasNext(); ) {
                PeerListener peerListener = (PeerListener) iterator.next();
                peerListener.peerAddedEvent(peer);
            }
        }
    }

    /**
      * remove a peer from our cluster.
      */
    void removePeer (ClusterableService stub, boolean jiniEvent) {
        if (Trace.cluster)
            Trace.trace ("$$$$$$$$$$$$$$$$ entering removePeer: "+myPeers.size());

        if (myPeers.contains(stub)) {

            synchronized (myPeers) {
                if (! myPeers.remove(stub))
                    return;

                if (Trace.cluster)
                    Trace.trace ("peers remaining: "+myPeers.size());

                if (jiniEvent) {
                    try {
                        getClusterManager().updateClusterServers(stub, false);
                    } catch (Exception ex) {
                        if (getLogger().isWarningEnabled())
                            getLogger().logWarning(RB.getString(this, "ClusterManager.FailToUpdateServers", ex.getLocalizedMessage()));
                    }
                }
            }

            // notify peer listeners

            for (Iterator iterator = peerListeners.iterator(); iterator.hasNext(); ) {
                PeerListener peerListener = (PeerListener) iterator.next();
                peerListener.peerRemovedEvent(stub);
            }
        }
    }


    /**
      * Returns the number of peers in the cluster
      */
    public int numPeers() {
        return myPeers.size();
    }


    /**
      * Get the name of our server.
      */
    public String getRemoteServerName() throws RemoteException {
        return getServerName();

    }

    /**
      * Get the name of the host our service is running on.
      */
    public String getRemoteHostName() throws RemoteException {
        if (myHost == null) {
            try {
                InetAddress thisbox = InetAddress.getLocalHost();
                myHost = thisbox.getHostName();
            } catch (Exception e) {
                getLogger().logError(e);
            }
        }

        return myHost;
    }

    public Remote toStub() throws RemoteException {
        if (myStub == null) {
            try {
                myStub = RemoteObject.toStub(this);
            } catch(java.rmi.NoSuchObjectException nse) {
                throw new java.rmi.RemoteException(RB.getString(ClusterableServiceAdapter.class, "ClusterableServiceAdapter.noStub", getName()));
            }
        }
        return myStub;
    }

    // A clustered service should know how to Kill itself remotely.

    public void killRemoteServer() throws java.rmi.RemoteException {
        try {
            // only a host that may connect may shut this server down
            String caller = RemoteServer.getClientHost();
            if (! NetAccessController.getInstance().canAccess(caller))
                throw new AccessException(RB.getString(this, "ClusterableServiceAdapter.SecurityAlert", caller));
        } catch (ServerNotActiveException local) {
            // called by this server itself
        }
        getLogger().logError(RB.getString(this,"ClusterableServiceUdapter.JRunShutDown", getServerName()));

        try {
            scheduleRunnable(new Runnable () {
                public void run() {
                    JRun.exit(0);
                }
            },
            100);
        } catch (Exception ex) {
            getLogger().logError(RB.getString(this,"ClusterableServiceUdapter.JRunShutDownFailure", ex));
        }
    }

    /**
      * Get the IP address of the host our service is running on.
      */
    public String getRemoteHostIP() throws RemoteException {
        if (myIP == null) {
            try {
                myIP = NetUtil.resolveIP(null);
            } catch (UnknownHostException une) {
                throw new java.rmi.UnknownHostException("localhost", une);
            }
        }

        return myIP;
    }

    /**
      * Get the server description.
      */
    public ServerInfo getServerInfo() throws RemoteException {
        return new solberel.cluster.ServerInfo(getServerName(), getRemoteHostName(), getRemoteHostIP());
    }



    /**
      * @param inv Invocation object representing method to be invoked.
      * @throws RemoteException
      * @return An invocation with an embedded result object.
      * If a user throwable was thrown, it will be embedded in this return object, and be returned.
      * User Throwables indicate the intended operation threw an exception.
      * Distribution Exceptions indicate a problem with machine connectivity.
      */
    public Invocation invoke(Invocation inv) throws RemoteException {

        addServersToClients(inv);
        setClientSecurityId(inv.getSecurityID());
        Object _oldSecurityId = null;

        // NO TRACE FOR THIS FUNCTION. It will toast the stack when there are
        // multiple function calls going through it.

        // set the security id, if there is one
        try {
            if (this instanceof ContextManager) {
                _oldSecurityId = ((ContextManager)this).getSecurityId();
                ((ContextManager)this).setSecurityID(inv.getSecurityID());
            }

            Class[] argTypes = new Class[0];
            if (inv.getArgs() != null)
                argTypes = MethodUtils.getClassesFromSignature(inv.getSignature());
            inv.setMethod(this.getClass().getMethod(inv.getMethodName(), argTypes));

            inv.setMethodResult(inv.getMethod().invoke(this, inv.getArgs()));
            inv.setArgs(null);

        } catch (Exception e) {
            if (e instanceof InvocationTargetException)
                inv.setThrowable( ((InvocationTargetException)e).getTargetException());
            else inv.setThrowable (e);

            if (ClusterException.isReportable(inv.getThrowable()))
                getLogger().logDebug(inv.getMethodName(), e);

            // we have an exception. We need to change the return values to fit the exception

            return inv;
        } finally {
            if (this instanceof ContextManager)
                ((ContextManager)this).setSecurityID(_oldSecurityId);

        }
        return inv;
    }

    /*
      * Be extra careful when sending out the list of servers.
      * Do not send it when the client is using InvocationAlgorithm.
      * It will cause an order(n) message passing overhead
      * for every invocation (and some RMI overhead but let's not talk about that)
      */
    protected void addServersToClients (Invocation inv) {

        // If we are using InvocationAlgorithm, return this.
        if (inv.getClusterAlgorithm() instanceof InvocationAlgorithm)
            return;
        ArrayList invStubs = inv.getKnownServices();
        synchronized (myPeers) {
            for (Iterator iter = myPeers.iterator(); iter.hasNext(); ) {
                ClusterableService peer = (ClusterableService)iter.next();
                if (!invStubs.contains(peer))
                    inv.addService(peer);
            }
        }
    }


    /*
      * Checks if a given remote server is valid for this cluster
      */
    protected boolean isValidPeer (ClusterableService peer) {
        boolean _valid = true;

        // Check if remoteServer is an IP from this IP
        try {
            ServerInfo _si = peer.getServerInfo();
            String _currentHost = getRemoteHostName();

            // Check if there are two servers with the same name on the same cluster domain and host.
            // (a host that may not connect is refused before its name counts)
            if (getServerName().equals(_si.getName()) && NetAccessController.getInstance().canAccess(_si.getIP())) {
                // we have a server with the same name.
                // we check for host equality
                _valid = false;
                if (_currentHost == null ? _si.getHost() == null : _currentHost.equals(_si.getHost()))
                    _valid = true;
                else {
                    getLogger().logError(RB.getString(this,"ClusterableServiceAdapter.DuplicateServer", getServerName(), _si.getHost(), clusterManager.getClusterDomain()));

                    if (killDuplicates) {
                        try {
                            peer.killRemoteServer();
                        } catch (java.rmi.RemoteException remote) {
                            getLogger().logError(RB.getString(this,"ClusterableServiceUdapter.JRunPeerShutDownFailure", getServerName(), _si.getHost(), clusterManager.getClusterDomain(), remote));
                        }
                        this.killRemoteServer();
                    }
                }

            }

            // Security : check if the remoteServer is in our range.
            else if (! NetAccessController.getInstance().canAccess(_si.getIP())) {
                getLogger().logError(RB.getString(this, "ClusterableServiceAdapter.SecurityAlert", _si.getHost()));
                _valid = false;
            }

        } catch (RemoteException re) {
            _valid = false;
        }

        return _valid;
    }


    /*
      * Get the cluster manager.
      */
    private ClusterManager getClusterManager() {

        if (clusterManager == null) {

            try {
                clusterManager = (ClusterManager)NamingService.lookupInServerContext("JRunServer-Domain/ClusterManager");
            } catch (javax.naming.NamingException ne) {
                getLogger().logInfo(RB.getString(this, "FailToLocateClusterManager", ne));
            }

        }

        return clusterManager;
    }

    private void setClientSecurityId (Object securityId) {
        if (securityId != null)
            JRunClientSecurityContext.setSecurityID(securityId);
        else
            JRunClientSecurityContext.setSecurityID(NamingConstants.DEFAULT_SECURITY_ID);

    }
}
