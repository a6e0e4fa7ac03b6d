package solberel.server.metadata;

import solberel.xml.XMLMetaData;

/**
 * A server of lib/servers.xml: its name and its root directory.
 */
public class ServerMetaData extends XMLMetaData
{
    private String name;
    private String directory;

    /**
     * @return the server's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the server's root directory as written, e.g.
     *         <code>{jrun.home}/servers/default</code>
     */
    public String getDirectory()
    {
        return directory;
    }
}
