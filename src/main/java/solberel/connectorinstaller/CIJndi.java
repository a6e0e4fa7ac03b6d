package solberel.connectorinstaller;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import jrun.naming.JRunContextFactory;

import solberel.cluster.ClusterableService;
import solberel.cluster.ServerInfo;
import solberel.util.RB;
import solberel.util.Trace;

/**
 * The JRun servers of a host, found through their naming services, and the
 * ones a web server is connected to: a server chosen by name, or the servers
 * of a cluster chosen by the cluster's name. Their proxy urls (the "bootstrap"
 * of the connector) and ssl flag are what each ProxyService publishes at
 * jrun:service/ProxyService: a Map with "host" ("*" when it listens on all
 * addresses: this host is used then), "port" and "ssl".
 */
public class CIJndi {

    /** The server whose credentials are refused or missing; AddConfigDialog asks for them. */
    public String credentialsForServer;

    private String host;
    private String principal;
    private String credentials;
    private ArrayList servers;                  // names, in the order of their naming ports
    private Hashtable ports = new Hashtable();  // server name -> naming port
    private String name;                        // the selected server or cluster
    private ArrayList proxies = new ArrayList(); // what the selected servers' ProxyServices publish (Maps)

    /**
     * @param host the host of the JRun servers
     */
    public CIJndi(String host) {
        this(host, false);
    }

    /**
     * @param host the host of the JRun servers
     * @param isColdFusion whether the web server is configured for ColdFusion,
     *        whose servers are found in the same way
     */
    public CIJndi(String host, boolean isColdFusion) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public String getHostName() {
        try {
            return InetAddress.getByName(host).getHostName();
        } catch (IOException e) {
            return host;
        }
    }

    public String getHostAddress() {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            return host;
        }
    }

    public boolean hostsEqual(String otherHost) {
        return host.equalsIgnoreCase(otherHost);
    }

    /**
     * @param user the user name, null or empty for none
     * @param password the password
     */
    public void setCredentials(String user, String password) {
        principal = (user != null && user.length() > 0) ? user : null;
        credentials = password;
    }

    /**
     * Forgets the credentials.
     */
    public void setCredentials() {
        setCredentials(null, null);
    }

    public String getPrincipal() {
        return principal;
    }

    public String getCredentials() {
        return credentials;
    }

    /**
     * @return the selected server or cluster
     */
    public String getName() {
        return name;
    }

    /**
     * Asks each naming port of the host (CIConstants.DEFAULT_PORT_SCAN_*) for
     * the stub of its own server, once.
     *
     * @return the names of the servers that answered
     */
    public ArrayList getServers() {
        if (servers == null) {
            servers = new ArrayList();
            int start = Integer.parseInt(CIConstants.DEFAULT_PORT_SCAN_START_PORT);
            int count = Integer.parseInt(CIConstants.DEFAULT_PORT_SCAN_PORT_COUNT);
            for (int port = start; port < start + count; port++) {
                try {
                    Hashtable env = new Hashtable();
                    env.put("jrun.naming.stubs.only", "true");
                    env.put("jrun.naming.pinnedrequest", ServerInfo.UNKNOWN_NAME);
                    ArrayList stubs = (ArrayList) request(port, env);
                    String server = ((ClusterableService) stubs.get(0)).getRemoteServerName();
                    if (!ports.containsKey(server)) {
                        servers.add(server);
                        ports.put(server, Integer.valueOf(port));
                    }
                } catch (Exception e) {
                    if (Trace.ci)
                        Trace.trace("CIJndi: no JRun server at " + host + ":" + port + ": " + e);
                }
            }
        }
        return servers;
    }

    /**
     * Selects a server of the host by name.
     *
     * @throws NoServerException if there is no such server
     * @throws AuthenticationException if the credentials are refused, or missing where they are needed
     */
    public void setSelectedServer(String server) throws NamingException, NoServerException {
        getServers();
        setSelectedServerFromList(server);
    }

    /**
     * Selects a server that getServers() found.
     *
     * @throws NoServerException if there is no such server
     * @throws AuthenticationException if the credentials are refused, or missing where they are needed
     * @throws NoPermissionException if the user may not read the server's names
     */
    public void setSelectedServerFromList(String server)
        throws AuthenticationException, NoPermissionException, NamingException, NoServerException {
        if (!ports.containsKey(server))
            throw new NoServerException(RB.getString(this, "CIJndi.NoServer", server, host));
        proxies.clear();
        proxies.add(lookup(server, "jrun:service/ProxyService"));
        name = server;
    }

    /**
     * Selects the servers of the host whose cluster (the name their naming
     * services bind at jrun.server.cluster.name) is <code>cluster</code>.
     *
     * @throws NoServerException if no server of the host is in that cluster
     */
    public void setSelectedCluster(String cluster) throws NamingException, NoServerException {
        proxies.clear();
        for (int i = 0; i < getServers().size(); i++) {
            String server = (String) servers.get(i);
            if (cluster.equals(lookup(server, "jrun.server.cluster.name")))
                proxies.add(lookup(server, "jrun:service/ProxyService"));
        }
        if (proxies.isEmpty())
            throw new NoServerException(RB.getString(this, "CIJndi.NoCluster", cluster, host));
        name = cluster;
    }

    /**
     * @return the selected servers' proxies as host:port, comma-separated
     */
    public String getProxyServerUrl() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < proxies.size(); i++) {
            Map proxy = (Map) proxies.get(i);
            String proxyHost = String.valueOf(proxy.get("host"));
            if (i > 0)
                sb.append(',');
            sb.append("*".equals(proxyHost) ? host : proxyHost).append(':').append(proxy.get("port"));
        }
        return sb.toString();
    }

    /**
     * @return whether the selected servers' proxies talk SSL
     */
    public String getSSL() {
        return String.valueOf(((Map) proxies.get(0)).get("ssl"));
    }

    // looks up a name on a server, after checking the credentials when there are some
    private Object lookup(String server, String jndiName) throws NamingException {
        int port = ((Integer) ports.get(server)).intValue();
        Hashtable env = new Hashtable();
        if (principal != null) {
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, String.valueOf(credentials));
        }
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory");
        env.put(Context.PROVIDER_URL, host + ":" + port);
        Context ctx = null;
        try {
            ctx = new InitialContext(env);
            return ctx.lookup(jndiName);
        } catch (AuthenticationException e) {
            // the factory checked the credentials first
            credentialsForServer = server;
            throw e;
        } catch (NoPermissionException e) {
            if (principal != null)
                throw e;
            credentialsForServer = server;
            throw new AuthenticationException(server);
        } finally {
            if (ctx != null)
                ctx.close();
        }
    }

    // one request to a naming port: a MarshalledObject of env out, one object back
    private Object request(int port, Hashtable env) throws IOException, ClassNotFoundException {
        return JRunContextFactory.request(host + ":" + port, env,
            Integer.parseInt(CIConstants.DEFAULT_PORT_SCAN_TIMEOUT), Integer.parseInt(CIConstants.CONNECT_TIMEOUT_IN_SEC) * 1000);
    }
}
