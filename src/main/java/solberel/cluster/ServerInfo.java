package solberel.cluster;

import java.io.Serializable;

/**
 * Describes a server of a cluster: its name, host name and IP address.
 */
public class ServerInfo implements Serializable
{
    /** The server name of a client that does not know which server it talks to. */
    public static final String UNKNOWN_NAME = "unknown";

    private String name;
    private String host;
    private String ip;

    public ServerInfo( String serverName, String hostName, String hostIP )
    {
        name = serverName;
        host = hostName;
        ip   = hostIP;
    }

    public String getName()
    {
        return name;
    }

    public String getHost()
    {
        return host;
    }

    public String getIP()
    {
        return ip;
    }

    public String toString()
    {
        return name + "@" + host + "/" + ip;
    }
}
