package solberel.kernel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solberel.server.ServerManagement;

class JRunTest
{
    static File root;
    static List events = new ArrayList();

    @BeforeAll
    static void install() throws Exception
    {
        root = TestInstall.root();
        JRun.setExitHandler( code -> events.add( "exit " + code ) );
    }

    @AfterAll
    static void restore()
    {
        JRun.setExitHandler( new DefaultExitHandler() );
    }

    static String run( String... args ) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut( new PrintStream( buffer, true ) );
        try
        {
            JRun.main( args );
        }
        finally
        {
            System.setOut( out );
        }
        return buffer.toString();
    }

    @Test
    void commandsDispatchToTheirServers() throws Exception
    {
        assertEquals( "one is not running\n", run( "-status", "one" ) );
        assertEquals( "one is not running\ntwo is not running\n", run( "-status", "one", "two" ) );
        assertTrue( run( "-status" ).startsWith( "one is not running\ntwo is not running\n" ) );
        assertEquals( "Stopping one server stop failed\n", run( "-stop", "one", "-username", "u", "-password", "p" ) );
        assertEquals( "-username needs a user name\n", run( "-stop", "one", "-username" ) );
        assertEquals( "-password needs a password\n", run( "-restart", "one", "-password" ) );
        events.clear();
        run( "-usage" );
        assertEquals( List.of( "exit 6" ), events );
    }

    @Test
    void serverManagementReadsServersXml()
    {
        assertNull( ServerManagement.getServerRootDirectoryFile( "nosuch" ) );
        assertEquals( new File( root, "servers/two" ), ServerManagement.getServerRootDirectoryFile( "two" ) );
        Properties props = ServerManagement.getSystemProperties( "one" );
        assertEquals( "one", props.getProperty( "jrun.server.name" ) );
        assertEquals( new File( root, "servers/one" ).getPath(), props.getProperty( "jrun.server.rootdir" ) );
        assertEquals( "true", props.getProperty( "jmx.invoke.getters" ) );
        assertEquals( System.getProperty( "java.home" ), props.getProperty( "java.home" ) );
    }

    /** A service recording its attributes and its life. */
    public static class Recorder extends ServicePartition
    {
        public int count;
        public boolean flag;
        public List items = new ArrayList();
        public File path;
        static java.util.Map instances = new java.util.HashMap();

        public void setCount( int n )        { count = n; }
        public void setFlag( boolean b )     { flag = b; }
        public void setItem( String s )      { items.add( s ); }
        public void setPath( File f )        { path = f; }

        public void init() throws Exception    { instances.put( getName(), this ); events.add( "init " + getName() ); super.init(); }
        public void start() throws Exception   { events.add( "start " + getName() ); super.start(); }
        public void stop() throws Exception    { super.stop(); events.add( "stop " + getName() ); }
        public void destroy() throws Exception { super.destroy(); events.add( "destroy " + getName() ); }
    }

    static JRunServiceDeployer deployer( MBeanServer server, String services ) throws Exception
    {
        File xml = File.createTempFile( "jrun", ".xml", root );
        Files.writeString( xml.toPath(), "<jrun-server>" + services + "</jrun-server>" );
        JRunServiceDeployer deployer = new JRunServiceDeployer();
        server.registerMBean( deployer, new ObjectName( ":service=JRunServiceDeployer" ) );
        deployer.setURL( xml.toURI().toURL() );
        return deployer;
    }

    @Test
    void deployerConfiguresStartsAndStopsInOrder() throws Exception
    {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        String recorder = Recorder.class.getName();
        JRunServiceDeployer deployer = deployer( server,
            "<service class='" + recorder + "' name='A'>"
          + "<attribute name='count'>3</attribute><attribute name='flag'>true</attribute>"
          + "<attribute name='item'>x</attribute><attribute name='item'>y</attribute>"
          + "<attribute name='path'>{jrun.home}/p</attribute>"
          + "<service class='" + recorder + "' name='B'/></service>"
          + "<service class='" + recorder + "' name='C'/>" );
        deployer.addEventListener( ( event, handback ) -> events.add( "event " + event.getType() + " " + handback ), "hb" );
        events.clear();
        deployer.loadServices();

        Recorder a = (Recorder)Recorder.instances.get( "A" );
        assertEquals( 3, a.count );
        assertTrue( a.flag );
        assertEquals( List.of( "x", "y" ), a.items );
        assertEquals( new File( root, "p" ), a.path );
        assertEquals( "B", ( (ServiceAdapter)a.getServices().next() ).getName() );
        assertTrue( server.isRegistered( new ObjectName( "DefaultDomain:service=B" ) ) );

        deployer.shutdown();
        assertEquals( List.of( "init A", "init B", "init C", "start A", "start B", "start C", "event 1 hb",
                               "event 2 hb", "stop C", "stop B", "stop A", "destroy C", "destroy B", "destroy A" ),
                      events );
    }

    @Test
    void deployerReportsBadServices() throws Exception
    {
        Exception e = assertThrows( Exception.class, () -> deployer( MBeanServerFactory.newMBeanServer(),
            "<service class='no.Such' name='X'/>" ).loadServices() );
        assertEquals( "Service X: class no.Such not found", e.getMessage() );
        e = assertThrows( Exception.class, () -> deployer( MBeanServerFactory.newMBeanServer(),
            "<service class='" + Recorder.class.getName() + "' name='A'><attribute name='colour'>red</attribute></service>" ).loadServices() );
        assertEquals( "Service A: no attribute colour in class " + Recorder.class.getName(), e.getMessage() );
    }
}
