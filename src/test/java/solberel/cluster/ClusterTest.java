package solberel.cluster;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;

import com.sun.jini.reggie.TransientRegistrarImpl;

import solberel.kernel.DefaultExitHandler;
import solberel.kernel.JRun;
import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.TestInstall;
import solberel.rmi.Invocation;

class ClusterTest
{
    /** A clustered service of another server. */
    static class Peer implements ClusterableService
    {
        ServerInfo info;
        boolean killed;

        Peer( String name, String host, String ip ) { info = new ServerInfo( name, host, ip ); }

        public ServerInfo getServerInfo()      { return info; }
        public void killRemoteServer()         { killed = true; }
        public String getRemoteServerName()    { return info.getName(); }
        public Invocation invoke( Invocation inv ) { return inv; }
    }

    @Test
    void peersOfAnotherHostWithOurNameOrOutsideTheAccessRulesAreRefused() throws Exception
    {
        JRunServiceDeployer deployer = TestInstall.start( "clu", "" );
        List events = new ArrayList();
        JRun.setExitHandler( code -> events.add( "exit " + code ) );
        try
        {
            ClusterableServiceAdapter service = new ClusterableServiceAdapter();
            service.start();                       // clustering is off: it only finds the cluster manager
            service.addPeerListener( new PeerListener() {
                public void peerAddedEvent( ClusterableService p )   { events.add( "added " + ( (Peer)p ).info.getName() ); }
                public void peerRemovedEvent( ClusterableService p ) { events.add( "removed " + ( (Peer)p ).info.getName() ); }
            } );
            String host = service.getRemoteHostName();
            Peer twin = new Peer( "clu", "elsewhere", "127.0.0.1" );
            Peer outsider = new Peer( "far", host, "203.0.113.9" );
            Peer near = new Peer( "near", host, "127.0.0.1" );
            service.addPeer( twin, true );
            assertTrue( twin.killed );             // both servers of that name are shut down
            for ( int i = 0; i < 50 && events.isEmpty(); i++ )
                Thread.sleep( 100 );
            Peer farTwin = new Peer( "clu", "elsewhere", "203.0.113.9" );
            service.addPeer( farTwin, true );
            assertFalse( farTwin.killed );         // a host that may not connect is only refused
            service.addPeer( outsider, true );
            service.addPeer( near, true );
            service.addPeer( near, true );
            assertEquals( List.of( near ), service.getPeers() );
            service.removePeer( near, true );
            service.removePeer( near, true );
            assertEquals( List.of( "exit 0", "added near", "removed near" ), events );
            assertEquals( 0, service.numPeers() );
        }
        finally
        {
            JRun.setExitHandler( new DefaultExitHandler() );
            TestInstall.stop( deployer );
        }
    }

    static Process startServer( String name, int namingPort, int locatorPort ) throws Exception
    {
        File inf = TestInstall.addServer( name, namingPort );
        for ( String f : new String[] { "jrun.policy", "security.properties" } )
            Files.copy( new File( "src/main/dist/lib", f ).toPath(), new File( TestInstall.root(), "lib/" + f ).toPath(), REPLACE_EXISTING );
        Files.writeString( new File( inf, "jrun.xml" ).toPath(), "<jrun-server>"
            + "<service class='solberel.license.LicenseService' name='LicenseService'/>"
            + "<service class='jrun.naming.NamingService' name='NamingService'/>"
            + "<service class='solberel.cluster.ClusterManager' name='ClusterManager'>"
            + "<attribute name='enabled'>true</attribute><attribute name='clusterDomain'>none</attribute>"
            + "<attribute name='locators'>jini://localhost:" + locatorPort + "</attribute></service>"
            + "<service class='solberel.rmi.RMIBroker' name='JRunRMIBroker'/></jrun-server>" );
        return new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(),
            "-Xbootclasspath/a:target/jrun/lib/jrun-activation.jar",
            "-Djrun.dir=" + TestInstall.root(), "-cp", System.getProperty( "java.class.path" ), "solberel.kernel.JRun", "-start", name )
            .redirectErrorStream( true ).redirectOutput( new File( inf, "out.log" ) ).start();
    }

    static void awaitLog( String server, String text ) throws Exception
    {
        File log = new File( TestInstall.root(), "servers/" + server + "/SERVER-INF/out.log" );
        for ( int i = 0; i < 300 && ! Files.readString( log.toPath() ).contains( text ); i++ )
            Thread.sleep( 100 );
        assertTrue( Files.readString( log.toPath() ).contains( text ), text + " not in " + Files.readString( log.toPath() ) );
    }

    static Context client( int namingPort ) throws Exception
    {
        Hashtable env = new Hashtable();
        env.put( Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory" );
        env.put( Context.PROVIDER_URL, "localhost:" + namingPort );
        return new InitialContext( env );
    }

    @Test
    void serversFindEachOtherThroughTheLookupServiceAndShareBindings() throws Exception
    {
        int port = TestInstall.freePort(), redPort = TestInstall.freePort(), bluePort = TestInstall.freePort();
        TransientRegistrarImpl registrar = (TransientRegistrarImpl)LookupServiceStarter.start( port, "" );
        Process red = startServer( "red", redPort, port ), blue = startServer( "blue", bluePort, port );
        String host = InetAddress.getLocalHost().getHostName(), local = System.getProperty( "jrun.naming.local" );
        System.setProperty( "jrun.naming.local", "false" );     // this VM is a client
        try
        {
            awaitLog( "red", "Server blue on " + host + " joined cluster none" );
            awaitLog( "blue", "Server red on " + host + " joined cluster none" );
            client( redPort ).bind( "shared", "by red" );
            assertEquals( "by red", client( bluePort ).lookup( "shared" ) );
            Context ctx = client( redPort );
            for ( int i = 0; i < 3; i++ )                        // red's own name, whichever server's turn it is
                assertEquals( "red", ( (ClusterableService)ctx.lookup( "jrun:JRunRMIBroker" ) ).getRemoteServerName() );
            blue.destroy();
            awaitLog( "red", "Server blue on " + host + " left cluster none" );
        }
        finally
        {
            if ( local != null )
                System.setProperty( "jrun.naming.local", local );
            else
                System.clearProperty( "jrun.naming.local" );
            red.destroy();
            blue.destroy();
            registrar.destroy();
        }
    }
}
