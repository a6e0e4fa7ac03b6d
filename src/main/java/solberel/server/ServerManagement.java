package solberel.server;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import solberel.kernel.JRun;
import solberel.server.metadata.ServerMetaData;
import solberel.server.metadata.ServersMetaData;

/**
 * The registry of the servers of this installation: lib/servers.xml names
 * each server and its directory (<code>{jrun.home}</code> stands for the
 * installation's root).
 */
public class ServerManagement
{
    /**
     * Reads lib/servers.xml.
     */
    public static ServersMetaData getServersMetaData() throws Exception
    {
        ServersMetaData servers = new ServersMetaData();
        servers.importXML( new File( JRun.getRootLibDirectory(), "servers.xml" ).toURI().toURL() );
        return servers;
    }

    /**
     * Returns the directory of the server <code>serverName</code>, or null
     * if servers.xml does not name it.
     */
    public static File getServerRootDirectoryFile( String serverName )
    {
        try
        {
            for ( Iterator i = getServersMetaData().getServers(); i.hasNext(); )
            {
                ServerMetaData md = (ServerMetaData)i.next();
                if ( md.getName().equals( serverName ) )
                {
                    String dir = md.getDirectory().replace( "{jrun.home}", JRun.getRootDirectory() );
                    return new File( dir ).getAbsoluteFile();
                }
            }
        }
        catch ( Exception e )
        {
            JRun.getLogger().logError( e );
        }
        return null;
    }

    /**
     * Returns the path of the server's directory, or null if it is unknown.
     */
    public static String getServerRootDirectory( String serverName )
    {
        File dir = getServerRootDirectoryFile( serverName );
        return dir == null ? null : dir.getPath();
    }

    /**
     * Returns a copy of the system properties with the server's own:
     * jrun.server.name, jrun.server.rootdir, and jmx.invoke.getters (the
     * services call each other's getters as operations).
     */
    public static Properties getSystemProperties( String serverName )
    {
        Properties props = new Properties();
        props.putAll( System.getProperties() );
        props.setProperty( "jrun.server.name", serverName );
        String dir = getServerRootDirectory( serverName );
        if ( dir != null )
            props.setProperty( "jrun.server.rootdir", dir );
        props.setProperty( "jmx.invoke.getters", "true" );
        return props;
    }
}
