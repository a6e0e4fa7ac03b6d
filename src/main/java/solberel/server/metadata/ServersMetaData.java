package solberel.server.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solberel.xml.XMLMetaData;

/**
 * lib/servers.xml, the registry of the servers:
 * <code>&lt;servers&gt;&lt;server&gt;&lt;name&gt;..&lt;/name&gt;&lt;directory&gt;..&lt;/directory&gt;&lt;/server&gt;...&lt;/servers&gt;</code>
 */
public class ServersMetaData extends XMLMetaData
{
    private List serverMetaData = new ArrayList();

    /**
     * @return the servers (ServerMetaData) in file order
     */
    public Iterator getServers()
    {
        return serverMetaData.iterator();
    }
}
