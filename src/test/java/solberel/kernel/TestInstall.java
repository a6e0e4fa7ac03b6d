package solberel.kernel;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

/**
 * An install tree for the tests: lib/servers.xml and each server's
 * SERVER-INF/jndi.properties; and servers started in the test's VM.
 */
public class TestInstall
{
    private static File root;
    private static Map ports = new LinkedHashMap();

    public static synchronized File root() throws Exception
    {
        if ( root == null )
        {
            root = Files.createTempDirectory( "jrun" ).toFile().getCanonicalFile();
            new File( root, "lib" ).mkdirs();
            System.setProperty( "jrun.home", root.getPath() );
            addServer( "one", 1 );      // ports that nothing listens on
            addServer( "two", 1 );
        }
        return root;
    }

    public static int freePort() throws Exception
    {
        try ( ServerSocket s = new ServerSocket( 0 ) )
        {
            return s.getLocalPort();
        }
    }

    /**
     * Adds a server to servers.xml, its naming port in its jndi.properties.
     */
    public static synchronized File addServer( String name, int namingPort ) throws Exception
    {
        root();
        ports.put( name, Integer.valueOf( namingPort ) );
        StringBuffer xml = new StringBuffer( "<servers>" );
        for ( Iterator i = ports.keySet().iterator(); i.hasNext(); )
        {
            String s = (String)i.next();
            xml.append( "<server><name>" + s + "</name><directory>{jrun.home}/servers/" + s + "</directory></server>" );
        }
        Files.writeString( new File( root, "lib/servers.xml" ).toPath(), xml.append( "</servers>" ) );
        File inf = new File( root, "servers/" + name + "/SERVER-INF" );
        inf.mkdirs();
        Files.writeString( new File( inf, "jndi.properties" ).toPath(),
                           "java.naming.factory.initial=jrun.naming.JRunContextFactory\n"
                         + "java.naming.provider.url=localhost:" + namingPort + "\n" );
        return inf;
    }

    /**
     * Starts a server in this VM with the services of <code>services</code>
     * (the inside of a jrun.xml); the naming service's defaults come first.
     */
    public static JRunServiceDeployer start( String name, String services ) throws Exception
    {
        int port = freePort();
        File inf = addServer( name, port );
        File xml = new File( inf, "jrun.xml" );
        Files.writeString( xml.toPath(), "<jrun-server>"
            + "<service class='solberel.license.LicenseService' name='LicenseService'/>"
            + "<service class='jrun.naming.NamingService' name='NamingService'/>"
            + "<service class='solberel.cluster.ClusterManager' name='ClusterManager'/>"
            + "<service class='solberel.rmi.RMIBroker' name='JRunRMIBroker'/>"
            + services + "</jrun-server>" );
        JRun.setSystemProperties( name );
        System.getProperties().load( new java.io.FileInputStream( new File( inf, "jndi.properties" ) ) );
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        JRun.server = server;
        JRunServiceDeployer deployer = new JRunServiceDeployer();
        server.registerMBean( deployer, new ObjectName( ":service=JRunServiceDeployer" ) );
        deployer.setURL( xml.toURI().toURL() );
        deployer.loadServices();
        return deployer;
    }

    /**
     * Stops a server started by {@link #start}, as at the VM's exit.
     */
    public static void stop( JRunServiceDeployer deployer )
    {
        deployer.shutdown();
    }
}
