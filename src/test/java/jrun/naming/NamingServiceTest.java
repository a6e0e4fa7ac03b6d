package jrun.naming;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solberel.cluster.BroadcastAlgorithm;
import solberel.cluster.ClusterableService;
import solberel.cluster.ServerInfo;
import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.TestInstall;
import solberel.launcher.Launcher;
import solberel.rmi.Invocation;
import solberel.rmi.RemoteInvocationHandler;

class NamingServiceTest
{
    static JRunServiceDeployer deployer;
    static String url;

    @BeforeAll
    static void startServer() throws Exception
    {
        deployer = TestInstall.start( "testserver", "" );
        url = System.getProperty( "java.naming.provider.url" );
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        TestInstall.stop( deployer );
        assertEquals( "true", System.getProperty( "jrun.naming.local" ) );
    }

    static Context client( Hashtable extra ) throws Exception
    {
        Hashtable env = new Hashtable( extra );
        env.put( Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory" );
        env.put( Context.PROVIDER_URL, url );
        return new InitialContext( env );
    }

    @Test
    void remoteClientUsesTheServersTree() throws Exception
    {
        assertEquals( "false", System.getProperty( "jrun.naming.local" ) );   // started: remote from now on
        Context ctx = client( new Hashtable() );
        ctx.bind( "greeting", "hello" );
        ctx.rebind( "greeting", "hi" );
        Context apps = ctx.createSubcontext( "apps" );
        apps.bind( "n", Integer.valueOf( 42 ) );
        ctx.bind( "link", new LinkRef( "apps/n" ) );
        assertEquals( "hi", ctx.lookup( "greeting" ) );
        assertEquals( 42, ctx.lookup( "apps/n" ) );
        assertEquals( 42, ctx.lookup( "link" ) );
        List names = new ArrayList();
        for ( NamingEnumeration e = ctx.list( "apps" ); e.hasMore(); )
            names.add( ( (NameClassPair)e.next() ).getName() );
        assertEquals( List.of( "n" ), names );

        // jrun: is the server's own context, also reached through the server's name
        ctx.bind( "jrun:mine", "server's" );
        assertEquals( "server's", ctx.lookup( "service/testserver/mine" ) );
        assertEquals( "server's", ctx.lookup( "testserver/mine" ) );
        ctx.bind( "testserver/aliased", "through the alias" );
        assertEquals( "through the alias", ctx.lookup( "jrun:aliased" ) );
        names.clear();
        for ( NamingEnumeration e = ctx.list( "testserver" ); e.hasMore(); )
            names.add( ( (NameClassPair)e.next() ).getName() );
        assertTrue( names.containsAll( List.of( "mine", "aliased" ) ), names.toString() );
        assertTrue( ctx.lookup( "jrun:JRunRMIBroker" ) instanceof ClusterableService );   // an exported service comes as its stub

        ctx.unbind( "greeting" );
        assertThrows( NameNotFoundException.class, () -> ctx.lookup( "greeting" ) );

        // in-VM references stay as they are; a remote client cannot have them
        Object local = new Object();
        JndiSecurityHelper.getInitialContext( null ).bind( "local", local );
        assertSame( local, JndiSecurityHelper.getInitialContext( null ).lookup( "local" ) );
        assertThrows( CommunicationException.class, () -> ctx.lookup( "local" ) );
        assertThrows( CommunicationException.class, () -> ctx.bind( "other", new Object() ) );
    }

    @Test
    void namingPortAnswersStubRequestsAndLauncher() throws Exception
    {
        Hashtable env = new Hashtable();
        env.put( "jrun.naming.stubs.only", "true" );
        ArrayList stubs = (ArrayList)JRunContextFactory.request( url, env );
        assertEquals( "testserver", ( (ClusterableService)stubs.get( 0 ) ).getRemoteServerName() );
        env.put( "jrun.naming.pinnedrequest", "nosuch" );
        assertEquals( 0, ( (ArrayList)JRunContextFactory.request( url, env ) ).size() );
        env.put( "jrun.naming.pinnedrequest", ServerInfo.UNKNOWN_NAME );
        assertEquals( 1, ( (ArrayList)JRunContextFactory.request( url, env ) ).size() );
        // a request holding other than plain values is not read
        env.put( "when", new Date() );
        assertThrows( IOException.class, () -> JRunContextFactory.request( url, env ) );

        assertTrue( Launcher.status( "testserver" ) );
        assertFalse( Launcher.status( "one" ) );
        // a server configured on the same naming port may not start
        TestInstall.addServer( "clash", Integer.parseInt( url.substring( url.indexOf( ':' ) + 1 ) ) );
        StringBuffer errors = new StringBuffer();
        assertTrue( Launcher.hasServerConflict( "clash", errors ) );
        assertTrue( errors.toString().contains( "used by server testserver" ), errors.toString() );
        assertFalse( Launcher.hasServerConflict( "one", new StringBuffer() ) );

        assertTrue( new JRunConnectionFilter().isAllowed( InetAddress.getByName( "127.0.0.1" ) ) );
        assertFalse( new JRunConnectionFilter().isAllowed( InetAddress.getByName( "192.0.2.1" ) ) );
    }

    /** A peer that answers with its own name, or fails. */
    static class Peer implements ClusterableService
    {
        String name;
        boolean down;
        List calls = new ArrayList();
        ClusterableService introduces;

        Peer( String name ) { this.name = name; }

        public Invocation invoke( Invocation inv ) throws RemoteException
        {
            if ( down )
                throw new RemoteException( name + " is down" );
            calls.add( inv.getMethodName() );
            if ( inv.getArgs()[0].equals( "missing" ) )
                inv.setThrowable( new NameNotFoundException( "missing" ) );
            inv.setMethodResult( name );
            if ( introduces != null )
                inv.addService( introduces );
            return inv;
        }
        public ServerInfo getServerInfo() { return null; }
        public void killRemoteServer() { }
        public String getRemoteServerName() { return name; }
    }

    @Test
    void proxyPicksPeersBroadcastsAndFailsOver() throws Exception
    {
        Peer a = new Peer( "a" ), b = new Peer( "b" ), c = new Peer( "c" );
        ContextManager target = new ContextManager();
        BroadcastAlgorithm alg = new BroadcastAlgorithm();
        alg.addBroadcastMethod( "bind" );
        target.setClusterAlgorithm( alg );
        RemoteInvocationHandler handler = new RemoteInvocationHandler( target );
        handler.setAvailableServers( new ArrayList( List.of( a, b ) ) );
        handler.setClustered( true );
        ContextProxy proxy = (ContextProxy)Proxy.newProxyInstance( getClass().getClassLoader(),
            new Class[] { ContextProxy.class, SecureBinding.class }, handler );

        assertEquals( List.of( "a", "b", "a" ), List.of( proxy.lookup( "x" ), proxy.lookup( "x" ), proxy.lookup( "x" ) ) );
        proxy.bind( "k", "v" );
        assertTrue( a.calls.contains( "bind" ) && b.calls.contains( "bind" ) );

        b.down = true;
        assertEquals( "a", proxy.lookup( "x" ) );     // b's turn: failover to a
        assertEquals( "a", proxy.lookup( "x" ) );
        assertThrows( NameNotFoundException.class, () -> proxy.lookup( "missing" ) );

        a.introduces = c;                              // a tells of c
        proxy.lookup( "x" );
        proxy.bind( "k2", "v" );
        assertTrue( c.calls.contains( "bind" ) );

        a.down = true;
        c.down = true;
        assertThrows( RemoteException.class, () -> proxy.lookup( "x" ) );
    }
}
