package jrun.deployment.resource;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.rmi.MarshalledObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jrun.deployment.resource.url.UrlResourceCreationException;
import jrun.mail.MailService;
import jrun.naming.ContextManager;
import jrun.naming.JRunNamingContext;
import jrun.naming.JndiSecurityHelper;
import solberel.kernel.JRunServer;
import solberel.logger.LoggerService;

class ResourceDeployerTest
{
    @TempDir File root;
    File file;
    MBeanServer server = MBeanServerFactory.newMBeanServer();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    Context ctx;
    String log;

    /** Starts a ResourceDeployer over these resources as the server does, its log kept. */
    void start( String resources, boolean mailService ) throws Exception
    {
        System.setProperty( "jrun.server.name", "restest" );
        JRunNamingContext.setLocalContextManager( new ContextManager() );
        ctx = JndiSecurityHelper.getInitialContext( null );
        ctx.createSubcontext( "service" ).createSubcontext( "restest" );
        file = new File( root, "SERVER-INF/jrun-resources.xml" );
        file.getParentFile().mkdirs();
        Files.writeString( file.toPath(), "<jrun-resources>" + resources + "</jrun-resources>" );
        Thread.currentThread().setContextClassLoader( new URLClassLoader( new URL[] { root.toURI().toURL() }, loader ) );
        server.registerMBean( new JRunServer(), new ObjectName( "DefaultDomain:service=JRunServer" ) );
        if ( mailService )
        {
            MailService mail = new MailService();
            server.registerMBean( mail, new ObjectName( "DefaultDomain:service=MailService" ) );
            mail.init();
        }
        ResourceDeployer deployer = new ResourceDeployer();
        server.registerMBean( deployer, new ObjectName( "DefaultDomain:service=ResourceDeployer" ) );
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut( new PrintStream( buffer, true ) );
        try
        {
            deployer.init();
            deployer.start();
        }
        finally
        {
            System.setOut( out );
            log = buffer.toString();
        }
    }

    @AfterEach
    void restore()
    {
        Thread.currentThread().setContextClassLoader( loader );
        LoggerService.createDefaultLogger().setDebugEnabled( false );
    }

    /** Calls an operation of the ResourceDeployer MBean, as the management console does. */
    Object invoke( String operation, Object... args ) throws Exception
    {
        String[] signature = new String[args.length];
        for ( int i = 0; i < args.length; i++ )
            signature[i] = args[i].getClass().getName();
        return server.invoke( new ObjectName( "DefaultDomain:service=ResourceDeployer" ), operation, args, signature );
    }

    static Properties props( String... pairs )
    {
        Properties p = new Properties();
        for ( int i = 0; i < pairs.length; i += 2 )
            p.setProperty( pairs[i], pairs[i + 1] );
        return p;
    }

    boolean saved( String jndiName ) throws Exception
    {
        return Files.readString( file.toPath() ).contains( "<jndi-name>" + jndiName + "</jndi-name>" );
    }

    void assertUnbound( String name )
    {
        assertThrows( NameNotFoundException.class, () -> ctx.lookup( name ) );
    }

    static int query( DataSource ds ) throws Exception
    {
        try ( Connection c = ds.getConnection() )
        {
            ResultSet rs = c.createStatement().executeQuery( "select 6 * 7" );
            rs.next();
            return rs.getInt( 1 );
        }
    }

    static String dataSource( String dbname, String driver, String url )
    {
        return "<data-source><dbname>" + dbname + "</dbname><jndi-name>jdbc/" + dbname + "</jndi-name><driver>" + driver
             + "</driver><url>" + url + "</url><user-name>sa</user-name></data-source>";
    }

    @Test
    void dataSourcesAreBoundAddedAndRemovedAndABadDriverIsLogged() throws Exception
    {
        start( dataSource( "bad", "no.such.Driver", "jdbc:none" ) + dataSource( "one", "org.h2.Driver", "jdbc:h2:mem:one" ), false );
        assertTrue( log.contains( "error Data source bad: cannot load the JDBC driver no.such.Driver" ) );
        assertUnbound( "jdbc/bad" );
        DataSource one = (DataSource)ctx.lookup( "jdbc/one" );
        assertEquals( 42, query( one ) );
        // what a client in another VM gets
        assertEquals( 42, query( (DataSource)new MarshalledObject( one ).get() ) );

        invoke( "createDataSource", props( "dbname", "two", "jndiName", "jdbc/two", "driver", "org.h2.Driver",
                                           "url", "jdbc:h2:mem:two", "username", "sa", "encrypted", "false" ) );
        assertEquals( 42, query( (DataSource)ctx.lookup( "jdbc/two" ) ) );
        assertTrue( saved( "jdbc/two" ) );
        invoke( "removeDataSource", "two" );
        assertUnbound( "jdbc/two" );
        assertFalse( saved( "jdbc/two" ) );
        assertTrue( saved( "jdbc/one" ) );
    }

    @Test
    void jmsResourcesAreBoundAddedChangedAndRemoved() throws Exception
    {
        LoggerService.createDefaultLogger().setDebugEnabled( true );
        start( "<jms-connection-factory><jndi-name>jms/QCF</jndi-name><type>javax.jms.QueueConnectionFactory</type></jms-connection-factory>"
             + "<jms-destination><jndi-name>jms/q</jndi-name><destination-name>q</destination-name>"
             + "<destination-type>javax.jms.Queue</destination-type></jms-destination>"
             + "<mail-session><jndi-name>mail/m</jndi-name></mail-session>", false );
        // no mail service in this server
        assertTrue( log.contains( "debug No mail service at jrun:service/MailService" ) );
        assertUnbound( "mail/m" );

        // as a client in another VM gets them
        ConnectionFactory factory = (ConnectionFactory)new MarshalledObject( ctx.lookup( "jms/QCF" ) ).get();
        Destination queue = (Destination)new MarshalledObject( ctx.lookup( "jms/q" ) ).get();
        javax.jms.Connection connection = factory.createConnection();
        try
        {
            connection.start();
            Session session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );
            session.createProducer( queue ).send( session.createTextMessage( "hello" ) );
            assertEquals( "hello", ( (TextMessage)session.createConsumer( queue ).receive( 5000 ) ).getText() );
        }
        finally
        {
            connection.close();
        }

        invoke( "addConnectionFactory", "CF2", props( "type", "javax.jms.ConnectionFactory" ) );
        assertTrue( ctx.lookup( "jms/CF2" ) instanceof ConnectionFactory );
        assertTrue( saved( "jms/CF2" ) );
        invoke( "addDestination", "t", props( "jndiName", "jms/t", "destinationType", "javax.jms.Topic" ) );
        assertTrue( ctx.lookup( "jms/t" ) instanceof Topic );
        invoke( "setDestinationProps", "t", props( "jndiName", "jms/t2", "destinationName", "t", "destinationType", "javax.jms.Topic" ) );
        assertUnbound( "jms/t" );
        assertTrue( ctx.lookup( "jms/t2" ) instanceof Topic );
        assertEquals( "jms/t2", ( (Properties)invoke( "getDestinationProps", "t" ) ).getProperty( "jndiName" ) );

        invoke( "removeConnectionFactory", "jms/CF2" );
        invoke( "removeDestination", "t" );
        assertUnbound( "jms/CF2" );
        assertUnbound( "jms/t2" );
        assertFalse( saved( "jms/CF2" ) || saved( "jms/t2" ) );
        assertTrue( saved( "jms/QCF" ) && saved( "jms/q" ) );
    }

    @Test
    void mailSessionsAreBoundAddedChangedAndRemoved() throws Exception
    {
        start( "<mail-session><jndi-name>mail/m</jndi-name><smtp-host>localhost</smtp-host><from>a@b</from></mail-session>", true );
        javax.mail.Session session = (javax.mail.Session)ctx.lookup( "mail/m" );
        assertEquals( "localhost", session.getProperty( "mail.smtp.host" ) );
        assertEquals( "a@b", session.getProperty( "mail.from" ) );

        invoke( "addMailSession", "mail/n", props( "smtpHost", "h1", "storeProtocol", "imap" ) );
        assertEquals( "imap", ( (javax.mail.Session)ctx.lookup( "mail/n" ) ).getProperty( "mail.store.protocol" ) );
        assertTrue( saved( "mail/n" ) );
        invoke( "setMailSessionProps", "mail/n", props( "jndiName", "mail/o", "smtpHost", "h2" ) );
        assertUnbound( "mail/n" );
        assertEquals( "h2", ( (javax.mail.Session)ctx.lookup( "mail/o" ) ).getProperty( "mail.smtp.host" ) );
        assertEquals( "h2", ( (Properties)invoke( "getMailSessionProps", "mail/o" ) ).getProperty( "smtpHost" ) );
        invoke( "removeMailSession", "mail/o" );
        assertUnbound( "mail/o" );
        assertFalse( saved( "mail/n" ) || saved( "mail/o" ) );
        assertTrue( saved( "mail/m" ) );
    }

    @Test
    void urlResourcesAreValidatedBoundAddedAndRemoved() throws Exception
    {
        File page = new File( root, "page.txt" );
        Files.writeString( page.toPath(), "page" );
        start( "<url-resource><jndi-name>url/missing</jndi-name><url-value>" + new File( root, "missing" ).toURI()
             + "</url-value><validate>true</validate></url-resource>"
             + "<url-resource><jndi-name>url/page</jndi-name><url-value>" + page.toURI()
             + "</url-value><validate>true</validate></url-resource>", false );
        assertTrue( log.contains( "warning The URL resource url/missing failed validation" ) );
        assertUnbound( "url/missing" );
        assertEquals( page.toURI().toURL(), ctx.lookup( "url/page" ) );

        Exception e = assertThrows( MBeanException.class, () -> invoke( "addUrlResource", "url/bad", props( "URLValue", "no url" ) ) );
        assertTrue( e.getCause() instanceof UrlResourceCreationException );
        assertFalse( saved( "url/bad" ) );
        invoke( "addUrlResource", "url/new", props( "URLValue", "http://localhost/x" ) );
        assertEquals( new URL( "http://localhost/x" ), ctx.lookup( "url/new" ) );
        assertTrue( saved( "url/new" ) );
        invoke( "removeUrlResource", "url/new" );
        assertUnbound( "url/new" );
        assertFalse( saved( "url/new" ) );
    }
}
