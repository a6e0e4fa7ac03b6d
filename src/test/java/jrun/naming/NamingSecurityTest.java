package jrun.naming;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NoPermissionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jrun.security.JRunSecurityException;
import jrun.security.JRunSecurityManager;
import jrun.security.metadata.JRunUsersMetaData;
import jrun.security.metadata.UserMetaData;

import solberel.kernel.JRun;
import solberel.rmi.RemoteInvocationHandler;

class NamingSecurityTest
{
    @TempDir static File tmp;
    static JRunSecurityManager security;
    static NamingService naming;

    static JRunSecurityManager manager( String file ) throws Exception
    {
        File users = new File( tmp, file );
        Files.copy( new File( "src/main/dist/servers/default/SERVER-INF/jrun-users.xml" ).toPath(), users.toPath() );
        JRunSecurityManager manager = new JRunSecurityManager();
        manager.setUsersFile( users.getPath() );
        return manager;
    }

    @BeforeAll
    static void start() throws Exception
    {
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        security = manager( "jrun-users.xml" );
        mbs.registerMBean( security, new ObjectName( "DefaultDomain:service=JRunSecurityManager" ) );
        security.start();
        System.setProperty( Context.INITIAL_CONTEXT_FACTORY, "jrun.naming.JRunContextFactory" );
        naming = new NamingService();
        naming.server = mbs;
        NamingService.rootContext.server = mbs;
    }

    @AfterAll
    static void stop()
    {
        System.clearProperty( "jrun.naming.authorization" );
        System.clearProperty( "jrun.naming.local" );
        System.clearProperty( Context.INITIAL_CONTEXT_FACTORY );
    }

    static Object authenticate( String... pairs ) throws Exception
    {
        Hashtable env = new Hashtable();
        for ( int i = 0; i < pairs.length; i += 2 )
            env.put( pairs[i], pairs[i + 1] );
        return naming.authenticate( env );
    }

    @Test
    void usersAuthenticateAndTheirContextsAreFoundById() throws Exception
    {
        Object id = authenticate( Context.SECURITY_PRINCIPAL, "admin", Context.SECURITY_CREDENTIALS, "admin" );
        assertEquals( "admin", security.getSecurityContext( id ) );
        assertEquals( id, authenticate( "jrun.naming.security.ContextId", (String)id ) );
        assertNotEquals( id, authenticate( Context.SECURITY_PRINCIPAL, "admin", Context.SECURITY_CREDENTIALS, "admin" ) );
        assertNotNull( security.getSecurityContext( JRun.getVMID() ) );

        assertThrows( JRunSecurityException.class, () -> authenticate( Context.SECURITY_PRINCIPAL, "admin", Context.SECURITY_CREDENTIALS, "wrong" ) );
        assertThrows( JRunSecurityException.class, () -> authenticate( Context.SECURITY_PRINCIPAL, "nobody", Context.SECURITY_CREDENTIALS, "admin" ) );
        assertThrows( JRunSecurityException.class, () -> authenticate( Context.SECURITY_CREDENTIALS, "admin" ) );
        assertThrows( JRunSecurityException.class, () -> authenticate( "jrun.naming.security.ContextId", "Anonymous" ) );
        assertThrows( JRunSecurityException.class, () -> authenticate( "jrun.naming.security.ContextId", "forged" ) );
        assertNull( security.getSecurityContext( "Anonymous" ) );

        security.setGuestAccessAllowed( true );
        try
        {
            assertEquals( "Anonymous", authenticate( Context.SECURITY_CREDENTIALS, "x" ) );
            assertEquals( "Anonymous", authenticate( "jrun.naming.security.ContextId", "Anonymous" ) );
            assertEquals( "Anonymous", authenticate( "jrun.naming.security.ContextId", "forged" ) );
        }
        finally
        {
            security.setGuestAccessAllowed( false );
        }
    }

    /** A client's context: the proxy that the naming port hands out, calling the tree in this VM. */
    static JRunNamingContext client( Object securityID )
    {
        RemoteInvocationHandler handler = new RemoteInvocationHandler( NamingService.rootContext );
        handler.setAvailableServers( new ArrayList( List.of( NamingService.rootContext ) ) );
        ContextProxy proxy = (ContextProxy)Proxy.newProxyInstance( NamingSecurityTest.class.getClassLoader(),
            new Class[] { ContextProxy.class, SecureBinding.class }, handler );
        JRunNamingContext ctx = new JRunNamingContext( proxy, "", null );
        ctx.setSecurityID( securityID );
        return ctx;
    }

    @Test
    void withAuthorizationOnlyKnownContextsUseTheServersTree() throws Exception
    {
        Object id = authenticate( Context.SECURITY_PRINCIPAL, "admin", Context.SECURITY_CREDENTIALS, "admin" );
        System.setProperty( "jrun.naming.authorization", "true" );
        try
        {
            assertThrows( NoPermissionException.class, () -> client( null ).bind( "anonymous", "x" ) );
            assertThrows( NoPermissionException.class, () -> client( "forged" ).lookup( "service" ) );
            client( id ).rebind( "user", "x" );
            assertEquals( "x", client( id ).lookup( "user" ) );
            // the server's own calls on its tree are no invocations
            new JRunNamingContext( NamingService.rootContext, "", null ).rebind( "server", "y" );
        }
        finally
        {
            System.setProperty( "jrun.naming.authorization", "false" );
        }
        client( null ).rebind( "anonymous", "x" );
    }

    @Test
    void usersChangedInTheFileAreSeenAfterReading() throws Exception
    {
        JRunSecurityManager manager = manager( "changed.xml" );
        manager.start();
        JRunUsersMetaData users = new JRunUsersMetaData();
        users.importXML( new File( tmp, "changed.xml" ).toURI().toURL() );
        users.addUser( new UserMetaData( "bob", "secret" ) );
        users.getUser( "admin" ).setPassword( "changed" );
        users.exportDocument();

        assertThrows( JRunSecurityException.class, () -> manager.authenticateSecurityContext( "bob", "secret" ) );
        manager.stop();
        manager.start();
        assertEquals( "bob", manager.getSecurityContext( manager.authenticateSecurityContext( "bob", "secret" ) ) );
        assertThrows( JRunSecurityException.class, () -> manager.authenticateSecurityContext( "admin", "admin" ) );
        assertNotNull( manager.authenticateSecurityContext( "admin", "changed" ) );
    }
}
