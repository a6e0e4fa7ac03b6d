package jrun.servlet.network;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import solberel.kernel.NetAccessController;
import solberel.license.LicenseService;
import solberel.scheduler.StackMutex;

class NetworkAccessTest
{
    MBeanServer server = MBeanServerFactory.createMBeanServer();

    /** Answers "hello" to each accepted connection. */
    public static class HelloService extends NetworkService
    {
        public Runnable createRunnable() throws InterruptedException
        {
            try
            {
                final Socket s = accept();
                return () -> {
                    try { s.getOutputStream().write( "hello".getBytes() ); s.close(); } catch ( IOException e ) { }
                };
            }
            catch ( IOException e )
            {
                return null;    // refused
            }
        }
        public Runnable swapRunnable( Runnable r ) { return r; }
        public void destroyRunnable( Runnable r, int condition ) { }
        public void invokeRunnable( Runnable r ) { r.run(); }
        public String getMetricsPrefix() { return "hello"; }
        public String getServiceName() { return "HelloService"; }
    }

    @AfterEach
    void release()
    {
        MBeanServerFactory.releaseMBeanServer( server );
    }

    static String read( int port ) throws IOException
    {
        try ( Socket s = new Socket( "127.0.0.1", port ) )
        {
            s.setSoTimeout( 5000 );
            InputStream in = s.getInputStream();
            return new String( in.readAllBytes() );
        }
    }

    HelloService start( String iface ) throws Exception
    {
        HelloService service = new HelloService();
        service.setName( "HelloService" );
        int port;
        try ( ServerSocket free = new ServerSocket( 0 ) ) { port = free.getLocalPort(); }
        service.setPort( port );
        service.setInterface( iface );
        server.registerMBean( service, new ObjectName( ":service=HelloService" ) );
        service.init();
        service.start();
        return service;
    }

    @Test
    void networkServiceAcceptsAndRefusesByInterface() throws Exception
    {
        assertThrows( Exception.class, () -> start( "127.0.0.1" ) );   // no LicenseService
        server.registerMBean( new LicenseService(), new ObjectName( ":service=LicenseService" ) );
        server.unregisterMBean( new ObjectName( ":service=HelloService" ) );

        HelloService service = start( "127.0.0.*" );
        assertEquals( "hello", read( service.getPort() ) );
        service.setInterface( "10.1.2.*" );
        assertEquals( "", read( service.getPort() ) );
        service.stop();
        assertThrows( IOException.class, () -> read( service.getPort() ) );
    }

    @Test
    void unlicensedServerAdmitsOnlyThisMachine() throws Exception
    {
        assertTrue( new LicenseService().isSingleIP() );
        assertTrue( LicenseService.checkRestrictedIPs( InetAddress.getByName( "127.0.0.1" ) ) );
        assertTrue( LicenseService.checkRestrictedIPs( InetAddress.getLocalHost() ) );
        assertFalse( LicenseService.checkRestrictedIPs( InetAddress.getByName( "192.0.2.1" ) ) );
    }

    @Test
    void netAccessControllerAppliesMaskAndTrustedHosts() throws Exception
    {
        byte[] local = InetAddress.getLocalHost().getAddress();
        byte[] neighbour = local.clone();
        neighbour[3] = (byte)( local[3] == 1 ? 2 : 1 );
        byte[] outside = local.clone();
        outside[2] = (byte)( local[2] + 1 );
        System.setProperty( "jrun.subnet.restriction", "255.255.255.0" );
        System.setProperty( "jrun.trusted.hosts", "192.0.2.7, nosuch.invalid" );
        try
        {
            NetAccessController.initialize();
            NetAccessController nac = NetAccessController.getInstance();
            assertTrue( nac.canAccess( "127.0.0.1" ) );
            assertTrue( nac.canAccess( "192.0.2.7" ) );
            assertFalse( nac.canAccess( "192.0.2.8" ) );
            assertTrue( nac.canAccess( InetAddress.getByAddress( neighbour ).getHostAddress() ) );
            if ( ! InetAddress.getByAddress( outside ).isLoopbackAddress() )
                assertFalse( nac.canAccess( InetAddress.getByAddress( outside ).getHostAddress() ) );
        }
        finally
        {
            System.clearProperty( "jrun.subnet.restriction" );
            System.clearProperty( "jrun.trusted.hosts" );
            NetAccessController.initialize();
        }
    }

    @Test
    void stackMutexTimesOutAndHandsOver() throws Exception
    {
        StackMutex mutex = new StackMutex();
        Thread holder = new Thread( () -> {
            try { mutex.enter( 0 ); Thread.sleep( 600 ); mutex.exit(); } catch ( InterruptedException e ) { }
        } );
        holder.start();
        Thread.sleep( 100 );
        assertThrows( InterruptedException.class, () -> mutex.enter( 100 ) );
        mutex.enter( 5000 );    // handed over when the holder exits
        mutex.exit();
        holder.join();
    }
}
