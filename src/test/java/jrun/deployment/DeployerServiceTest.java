package jrun.deployment;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerNotification;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jrun.appclient.ApplicationContainerFactory;
import jrun.connector.J2EEConnectorFactory;
import jrun.ea.EnterpriseApplicationFactory;
import jrun.ejb.EJBContainerFactory;
import jrun.j2ee.J2EEModuleFactory;
import jrun.servlet.WebApplicationFactory;

import solberel.kernel.JRun;
import solberel.service.ServiceFactory;

/**
 * The deployer of a server started in this VM (surefire gives each test
 * class its own VM), driven through its MBean as the management console does.
 */
class DeployerServiceTest
{
    static final String WEB = "WEB-INF/web.xml", EJB = "META-INF/ejb-jar.xml", RA = "META-INF/ra.xml";
    static File root, deploy, apps;
    static MBeanServer server;
    static ObjectName deployer;
    // "+name" and "-name" for each module MBean registered and unregistered
    static List events = Collections.synchronizedList( new ArrayList() );

    @BeforeAll
    static void startServer() throws Exception
    {
        root = Files.createTempDirectory( "jrun" ).toFile().getCanonicalFile();
        System.setProperty( "jrun.home", root.getPath() );
        int port;
        try ( ServerSocket s = new ServerSocket( 0 ) )
        {
            port = s.getLocalPort();
        }
        write( "lib/servers.xml", "<servers><server><name>dep</name><directory>{jrun.home}/servers/dep</directory></server></servers>" );
        write( "lib/jrun.policy", "grant { permission java.security.AllPermission; };" );
        write( "lib/security.properties", "jrun.trusted.hosts=" );
        write( "servers/dep/SERVER-INF/jndi.properties", "java.naming.factory.initial=jrun.naming.JRunContextFactory\n"
                                                         + "java.naming.provider.url=localhost:" + port );
        write( "servers/dep/SERVER-INF/jrun.xml", "<jrun-server>"
            + "<service class='solberel.license.LicenseService' name='LicenseService'/>"
            + "<service class='jrun.naming.NamingService' name='NamingService'/>"
            + "<service class='solberel.cluster.ClusterManager' name='ClusterManager'/>"
            + "<service class='jrun.deployment.DeployerService' name='DeployerService'>"
            + "<attribute name='deployDirectory'>{jrun.server.rootdir}/deploy</attribute>"
            + "<attribute name='temporaryDirectory'>{jrun.server.rootdir}/SERVER-INF/temp</attribute>"
            + "<attribute name='pollFrequency'>1</attribute>"
            + "<attribute name='file'>{jrun.home}/apps/boot.war</attribute></service></jrun-server>" );
        deploy = new File( root, "servers/dep/deploy" );
        apps = new File( root, "apps" );
        module( apps, "boot.war", WEB, "<web-app/>" );

        JRun.setExitHandler( code -> fail( "exit " + code ) );
        JRun.start( "dep" );
        server = JRun.server;
        deployer = new ObjectName( "DefaultDomain:service=DeployerService" );
        server.addNotificationListener( MBeanServerDelegate.DELEGATE_NAME, ( n, handback ) -> {
            MBeanServerNotification m = (MBeanServerNotification)n;
            boolean added = m.getType().equals( MBeanServerNotification.REGISTRATION_NOTIFICATION );
            events.add( ( added ? "+" : "-" ) + m.getMBeanName().getKeyProperty( "service" ) );
        }, null, null );
    }

    static File write( String path, String text ) throws Exception
    {
        return write( new File( root, path ), text.getBytes() );
    }

    static File write( File file, byte[] bytes ) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write( file.toPath(), bytes );
        return file;
    }

    /** A zip of entries given as name, content (a String or bytes), ... */
    static byte[] zip( Object... entries ) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try ( ZipOutputStream out = new ZipOutputStream( bytes ) )
        {
            for ( int i = 0; i < entries.length; i += 2 )
            {
                out.putNextEntry( new ZipEntry( (String)entries[i] ) );
                out.write( entries[i + 1] instanceof String ? ( (String)entries[i + 1] ).getBytes() : (byte[])entries[i + 1] );
            }
        }
        return bytes.toByteArray();
    }

    static URL module( File dir, String name, Object... entries ) throws Exception
    {
        return write( new File( dir, name ), zip( entries ) ).toURI().toURL();
    }

    static String ejbJar( String bean )
    {
        return "<ejb-jar><enterprise-beans><session><ejb-name>" + bean + "</ejb-name></session></enterprise-beans></ejb-jar>";
    }

    static Object op( String operation, Object... args ) throws Exception
    {
        String[] signature = new String[args.length];
        for ( int i = 0; i < args.length; i++ )
            signature[i] = args[i].getClass().getName();
        return server.invoke( deployer, operation, args, signature );
    }

    static List list( String operation )
    {
        try
        {
            return Arrays.asList( (String[])op( operation ) );
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }

    static void waitFor( BooleanSupplier condition ) throws Exception
    {
        for ( int i = 0; i < 100 && !condition.getAsBoolean(); i++ )
            Thread.sleep( 100 );
        assertTrue( condition.getAsBoolean(), events.toString() );
    }

    static String jrunXml() throws Exception
    {
        return Files.readString( new File( root, "servers/dep/SERVER-INF/jrun.xml" ).toPath() );
    }

    static boolean registered( String service )
    {
        try
        {
            return server.isRegistered( new ObjectName( "DeployerService:service=" + service ) );
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }

    @Test
    void deployDirectoryIsWatched() throws Exception
    {
        File stage = new File( root, "stage" );
        module( stage, "hello.war", WEB, "<web-app/>" );
        write( new File( stage, "open/" + WEB ), "<web-app/>".getBytes() );
        module( stage, "beans.jar", EJB, ejbJar( "Greeter" ) );
        module( stage, "ra.rar", RA, "<connector/>" );
        module( stage, "app.ear", "META-INF/application.xml",
                "<application><module><web><web-uri>site.war</web-uri></web></module><module><ejb>b.jar</ejb></module></application>",
                "site.war", zip( WEB, "<web-app/>" ), "b.jar", zip( EJB, ejbJar( "Inner" ) ) );
        module( stage, "svc.jar", "META-INF/jrun.xml", "<jrun-server><service class='solberel.kernel.ServiceAdapter' name='Probe'/></jrun-server>" );
        module( stage, "junk.jar", "a.txt", "no descriptor" );
        deploy.mkdirs();
        String[] names = stage.list();
        for ( int i = 0; i < names.length; i++ )
            Files.move( new File( stage, names[i] ).toPath(), new File( deploy, names[i] ).toPath() );
        URL war = new File( deploy, "hello.war" ).toURI().toURL();
        URL svc = new File( deploy, "svc.jar" ).toURI().toURL();
        URL junk = new File( deploy, "junk.jar" ).toURI().toURL();

        waitFor( () -> list( "getDeployedURLs" ).stream().filter( u -> ( (String)u ).contains( "/deploy/" ) ).count() == 7 );
        assertTrue( list( "getWARs" ).containsAll( List.of( "DeployerService:service=hello.war", "DeployerService:service=open",
                                                            "DeployerService:service=app.ear#site.war" ) ) );
        assertTrue( list( "getEJBs" ).containsAll( List.of( "DeployerService:service=beans.jar#Greeter",
                                                            "DeployerService:service=app.ear#b.jar#Inner" ) ) );
        assertEquals( List.of( "DeployerService:service=app.ear" ), list( "getEARs" ) );
        assertEquals( List.of( "DeployerService:service=ra.rar" ), list( "getRARs" ) );
        assertTrue( events.contains( "+Probe" ) );
        assertTrue( list( "getDeployedURLs" ).contains( junk.toString() ) );
        assertFalse( registered( "junk.jar" ) );

        events.clear();
        new File( war.getFile() ).setLastModified( System.currentTimeMillis() + 5000 );
        new File( svc.getFile() ).setLastModified( System.currentTimeMillis() + 5000 );
        waitFor( () -> events.containsAll( List.of( "-hello.war", "+hello.war", "-Probe", "+Probe" ) ) );

        events.clear();
        File[] all = deploy.listFiles();
        for ( int i = 0; i < all.length; i++ )
            Files.walk( all[i].toPath() ).map( p -> p.toFile() ).sorted( Collections.reverseOrder() ).forEach( File::delete );
        waitFor( () -> !list( "getDeployedURLs" ).contains( junk.toString() ) && !registered( "app.ear" ) );
        assertTrue( events.containsAll( List.of( "-hello.war", "-open", "-beans.jar#Greeter", "-ra.rar", "-svc.jar", "-Probe",
                                                 "-app.ear#site.war" ) ) );
        String[] copies = new File( root, "servers/dep/SERVER-INF/temp" ).list();
        for ( int i = 0; i < copies.length; i++ )
            assertFalse( copies[i].matches( "(hello.war|app.ear|site.war|b.jar|svc.jar)-.*" ), copies[i] );
    }

    @Test
    void persistentURLsAreKeptInJrunXml() throws Exception
    {
        URL boot = new File( apps, "boot.war" ).toURI().toURL();
        assertTrue( (Boolean)op( "isStartupDeployComplete" ) );
        assertTrue( (Boolean)op( "isDeployed", boot ) );
        URL rar = module( apps, "kept.rar", RA, "<connector/>" );
        op( "deployPersistentURL", rar );
        assertTrue( registered( "kept.rar" ) );
        assertTrue( jrunXml().contains( "<attribute name=\"url\">" + rar + "</attribute>" ), jrunXml() );

        op( "undeployPersistentURL", rar );
        op( "undeployPersistentURL", boot );
        assertFalse( registered( "kept.rar" ) || registered( "boot.war" ) );
        assertFalse( jrunXml().contains( "kept.rar" ) || jrunXml().contains( "boot.war" ), jrunXml() );
    }

    @Test
    void deployDirectoriesAreKeptInJrunXml() throws Exception
    {
        File more = new File( root, "more" );
        op( "addDeployDirectory", more.getPath() );
        assertTrue( jrunXml().contains( "<attribute name=\"deployDirectory\">" + more + "</attribute>" ), jrunXml() );
        assertTrue( list( "getDeployDirectoryList" ).contains( more.getPath() ) );
        MBeanException e = assertThrows( MBeanException.class, () -> op( "addDeployDirectory", more.getPath() ) );
        assertEquals( more + " is a deploy directory already", e.getCause().getMessage() );
        URL rar = module( more, "more.rar", RA, "<connector/>" );
        waitFor( () -> registered( "more.rar" ) );

        op( "removeDeployDirectory", more.getPath() );
        assertFalse( jrunXml().contains( more.getPath() ), jrunXml() );
        assertFalse( list( "getDeployDirectoryList" ).contains( more.getPath() ) );
        op( "undeploy", rar );
    }

    @Test
    void deployingTwiceOrNoModuleFails() throws Exception
    {
        URL war = module( apps, "twice.war", WEB, "<web-app/>" );
        op( "deploy", war );
        MBeanException e = assertThrows( MBeanException.class, () -> op( "deploy", war ) );
        assertInstanceOf( AlreadyDeployedException.class, e.getCause() );
        assertEquals( "Could not deploy " + war + ": " + war + " is already deployed", e.getCause().getMessage() );
        assertEquals( List.of( "DeployerService:service=twice.war" ), op( "getDeployedComponentObjectNames", war ) );
        op( "undeploy", war );
        e = assertThrows( MBeanException.class, () -> op( "undeploy", war ) );
        assertEquals( war + " is not deployed", e.getCause().getMessage() );

        URL junk = module( apps, "junk.war", "index.html", "no descriptor" );
        e = assertThrows( MBeanException.class, () -> op( "deploy", junk ) );
        assertInstanceOf( DeploymentInValidApplicationException.class, e.getCause() );
        op( "undeploy", junk );
    }

    @Test
    void dependentsAreRedeployedWithTheEJBTheyReference() throws Exception
    {
        String ref = "<ejb-ref><ejb-ref-name>ejb/Teller</ejb-ref-name><ejb-link>bank.jar#Teller</ejb-link></ejb-ref>";
        URL[] urls = { module( apps, "bank.jar", EJB, ejbJar( "Teller" ) ),
                       module( apps, "client.war", WEB, "<web-app>" + ref + "</web-app>" ),
                       module( apps, "other.war", WEB, "<web-app/>" ) };
        for ( int i = 0; i < urls.length; i++ )
            op( "deploy", urls[i] );
        events.clear();
        op( "redeploy", urls[0] );
        assertTrue( events.containsAll( List.of( "-bank.jar#Teller", "+bank.jar#Teller", "-client.war", "+client.war" ) ), events.toString() );
        assertFalse( events.contains( "-other.war" ) );
        for ( int i = 0; i < urls.length; i++ )
            op( "undeploy", urls[i] );
    }

    @Test
    void factoriesRecogniseTheirDescriptors() throws Exception
    {
        String[] descriptors = { "META-INF/application-client.xml", "META-INF/application.xml", WEB, EJB, RA, "META-INF/jrun.xml" };
        J2EEModuleFactory[] factories = { new ApplicationContainerFactory(), new EnterpriseApplicationFactory(), new WebApplicationFactory(),
                                          new EJBContainerFactory(), new J2EEConnectorFactory(), new ServiceFactory() };
        for ( int i = 0; i < descriptors.length; i++ )
        {
            File dir = write( new File( root, "prints/" + i + "/" + descriptors[i] ), new byte[0] ).getParentFile().getParentFile();
            URL archive = module( new File( root, "prints" ), i + ".zip", descriptors[i], "" );
            for ( int j = 0; j < factories.length; j++ )
            {
                assertEquals( i == j, factories[j].matchesFingerPrints( dir.toURI().toURL(), null ), descriptors[i] + " " + j );
                assertEquals( i == j, factories[j].matchesFingerPrints( archive, archive ), descriptors[i] + " " + j );
            }
        }
    }
}
