package solberel.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import jrun.deployment.resource.DataSourceMetaData;
import jrun.deployment.resource.JRunResourcesMetaData;
import jrun.deployment.resource.JmcHelper;
import jrun.deployment.resource.JmsConnectionFactoryMetaData;
import jrun.deployment.resource.JmsDestinationMetaData;
import jrun.deployment.resource.MailSessionMetaData;
import jrun.deployment.resource.UrlResourceMetaData;
import jrun.security.metadata.JRunUsersMetaData;
import jrun.security.metadata.RoleMetaData;
import jrun.security.metadata.UserMetaData;
import jrun.sql.pool.JDBCPoolMetaData;
import solberel.kernel.metadata.AttributeMetaData;
import solberel.kernel.metadata.JRunServerMetaData;
import solberel.kernel.metadata.ServiceMetaData;
import solberel.server.metadata.ServerMetaData;
import solberel.server.metadata.ServersMetaData;

class XMLMetaDataTest
{
    private static final String SERVER_INF = "src/main/dist/servers/default/SERVER-INF/";

    @TempDir File tmp;

    private URL shipped( String path ) throws Exception
    {
        File copy = new File( tmp, new File( path ).getName() );
        Files.copy( new File( path ).toPath(), copy.toPath() );
        return copy.toURI().toURL();
    }

    private static Properties props( String... pairs )
    {
        Properties p = new Properties();
        for ( int i = 0; i < pairs.length; i += 2 )
            p.setProperty( pairs[i], pairs[i + 1] );
        return p;
    }

    private static List names( Iterator attributes )
    {
        List names = new ArrayList();
        while ( attributes.hasNext() )
        {
            AttributeMetaData attr = (AttributeMetaData)attributes.next();
            names.add( attr.getName() + "=" + attr.getText() );
        }
        return names;
    }

    @Test
    void resourcesOfEachKindAreAddedExportedAndRemoved() throws Exception
    {
        URL url = shipped( SERVER_INF + "jrun-resources.xml" );
        JRunResourcesMetaData resources = new JRunResourcesMetaData();
        resources.importXML( url );
        assertFalse( resources.getDataSources().hasNext() );

        Properties dsProps = props( "dbname", "db", "jndiName", "jdbc/db", "driver", "org.h2.Driver",
                                    "url", "jdbc:h2:mem:db", "username", "sa", "password", "pw",
                                    "maximumSize", "7", "cacheEnabled", "true", "poolStatements", "true" );
        DataSourceMetaData ds = JmcHelper.toDataSourceMetaData( dsProps );
        ds.setEncrypted( false );
        ds.setEncryptionClass( "some.Crypter" );
        resources.addDataSource( ds );
        ( (JDBCPoolMetaData)ds ).exportDocument();
        Properties cfProps = props( "factoryname", "QCF", "jndiName", "jms/QCF", "type", "QueueConnectionFactory" );
        resources.addJMSConnectionFactory( JmcHelper.toJmsConnectionFactoryMetaData( cfProps ) );
        Properties destProps = props( "jndiName", "jms/q", "destinationName", "q", "destinationType", "javax.jms.Queue" );
        resources.addJMSDestination( JmcHelper.toJmsDestinationMetaData( destProps ) );
        Properties mailProps = props( "jndiName", "mail/m", "smtpHost", "localhost", "from", "a@b" );
        resources.addMailSession( JmcHelper.toMailSessionMetaData( mailProps ) );
        Properties urlProps = props( "jndiName", "url/u", "URLValue", "http://localhost/", "validate", "yes" );
        resources.addUrlResource( JmcHelper.toUrlResourceMetaData( urlProps ) );
        resources.exportDocument();

        JRunResourcesMetaData again = new JRunResourcesMetaData();
        again.importXML( url );
        DataSourceMetaData ds2 = again.getDataSourceByName( "jdbc/db" );
        assertEquals( JmcHelper.toProperties( ds ), JmcHelper.toProperties( ds2 ) );
        assertEquals( "7", JmcHelper.toProperties( ds2 ).getProperty( "maximumSize" ) );
        assertFalse( ds2.isEncrypted() );
        assertEquals( "some.Crypter", ds2.getEncryptionClass() );
        assertEquals( cfProps, JmcHelper.toProperties( again.getJMSConnectionFactoryByJNDIName( "JMS/qcf" ) ) );
        assertEquals( destProps, JmcHelper.toProperties( again.getJMSDestinationByName( "q" ) ) );
        assertEquals( JmcHelper.toProperties( resources.getMailSessionByName( "mail/m" ) ),
                      JmcHelper.toProperties( again.getMailSessionByName( "mail/m" ) ) );
        UrlResourceMetaData urlResource = again.getUrlResourceByName( "url/u" );
        assertTrue( urlResource.getValidate() );

        again.removeDataSource( "jdbc/db" );
        again.removeJMSConnectionFactory( "jms/QCF" );
        again.removeJMSDestination( "q" );
        again.removeMailSession( "mail/m" );
        again.removeUrlResource( urlResource );
        assertNull( again.getDataSourceByName( "jdbc/db" ) );
        again.exportDocument();

        JRunResourcesMetaData empty = new JRunResourcesMetaData();
        empty.importXML( url );
        assertFalse( empty.getDataSources().hasNext() || empty.getJMSConnectionFactories().hasNext()
                     || empty.getJMSDestinations().hasNext() || empty.getMailSessions().hasNext()
                     || empty.getUrlResources().hasNext() );
    }

    @Test
    void jmcHelperConvertsPropertiesBothWays()
    {
        Properties dsProps = props( "dbname", "db", "jndiName", "jdbc/db", "nativeResults", "true",
                                    "initialConnections", "2", "minimumSize", "1", "maximumSize", "9",
                                    "maximumSoft", "true", "disablePooling", "false", "connectionTimeout", "30",
                                    "userTimeout", "20", "skimmerFrequency", "60", "shrinkBy", "3",
                                    "debugging", "true", "cacheEnabled", "true", "cacheSize", "5",
                                    "cacheRefreshInterval", "15", "removeOnExceptions", "true", "poolStatements", "true",
                                    "isolationLevel", "READ_COMMITTED", "validationQuery", "select 1" );
        assertEquals( dsProps, JmcHelper.toProperties( JmcHelper.toDataSourceMetaData( dsProps ) ) );

        // unset mail values come back empty, not missing
        Properties mail = JmcHelper.toProperties( JmcHelper.toMailSessionMetaData( props( "jndiName", "mail/m" ) ) );
        assertEquals( "mail/m", mail.getProperty( "jndiName" ) );
        assertEquals( "", mail.getProperty( "pop3Host" ) );
        assertEquals( 14, mail.size() );

        Properties url = props( "jndiName", "url/u", "URLValue", "file:/x", "URLType", "file", "validate", "no" );
        Properties back = JmcHelper.toProperties( JmcHelper.toUrlResourceMetaData( url ) );
        url.remove( "validate" );
        assertEquals( url, back );
    }

    @Test
    void usersAndRolesAreAddedExportedAndRemoved() throws Exception
    {
        URL url = shipped( SERVER_INF + "jrun-users.xml" );
        JRunUsersMetaData users = new JRunUsersMetaData();
        users.importXML( url );
        assertEquals( "admin", users.getUser( "admin" ).getPassword() );
        assertEquals( List.of( "admin" ), users.getRole( "admin" ).getUserNameList() );
        assertFalse( users.isEncryption() );

        users.addUser( new UserMetaData( "bob", "secret" ) );
        users.addRole( new RoleMetaData( "dev", new ArrayList( List.of( "bob" ) ) ) );
        users.getRole( "admin" ).addUserName( "bob" );
        users.getRole( "dev" ).addUserName( "carol" );
        users.getRole( "dev" ).removeUserName( "bob" );
        users.setEncryption( true );
        users.exportDocument();

        JRunUsersMetaData again = new JRunUsersMetaData();
        again.importXML( url );
        assertEquals( "secret", again.getUser( "bob" ).getPassword() );
        assertEquals( List.of( "admin", "bob" ), again.getRole( "admin" ).getUserNameList() );
        assertEquals( List.of( "carol" ), again.getRole( "dev" ).getUserNameList() );
        assertTrue( again.isEncryption() );

        again.removeUser( "bob" );
        again.removeRole( "dev" );
        again.exportDocument();
        JRunUsersMetaData last = new JRunUsersMetaData();
        last.importXML( url );
        assertEquals( 1, last.getUserMetaDataMap().size() );
        assertEquals( 1, last.getRoleMetaDataMap().size() );
        assertNull( last.getUser( "bob" ) );
    }

    @Test
    void jrunXmlAttributeIsAppendedAndRemoved() throws Exception
    {
        File file = new File( tmp, "jrun.xml" );
        Files.writeString( file.toPath(),
            "<jrun-server>\n  <!-- the services -->\n"
            + "  <service class=\"a.Logger\" name=\"Logger\"/>\n"
            + "  <service class=\"jrun.deployment.DeployerService\" name=\"DeployerService\">\n"
            + "    <attribute name=\"deployDirectory\">{jrun.server.rootdir}</attribute>\n"
            + "    <attribute name=\"deployDirectory\">/apps</attribute>\n"
            + "    <service class=\"a.Inner\" name=\"Inner\"><attribute name=\"port\">2908</attribute></service>\n"
            + "  </service>\n</jrun-server>\n" );

        JRunServerMetaData server = new JRunServerMetaData( file );
        ServiceMetaData deployer = server.getServiceByName( "DeployerService" );
        assertEquals( "jrun.deployment.DeployerService", deployer.getClassName() );
        assertEquals( "Inner", ( (ServiceMetaData)deployer.getServices().next() ).getName() );
        assertEquals( "2908", ( (AttributeMetaData)server.getServiceByName( "Inner" ).getAttributes().next() ).getText() );
        new AttributeMetaData( deployer, "url", null, "file:/x.ear" );
        server.exportDocument();

        server = new JRunServerMetaData( file.toURI().toURL() );
        Iterator services = server.getServices();
        assertEquals( "Logger", ( (ServiceMetaData)services.next() ).getName() );
        deployer = (ServiceMetaData)services.next();
        assertEquals( List.of( "deployDirectory={jrun.server.rootdir}", "deployDirectory=/apps", "url=file:/x.ear" ),
                      names( deployer.getAttributes() ) );
        Iterator attrs = deployer.getAttributes();
        attrs.next();
        ( (AttributeMetaData)attrs.next() ).remove();
        server.exportDocument();

        server = new JRunServerMetaData( file );
        deployer = server.getServiceByName( "DeployerService" );
        assertEquals( List.of( "deployDirectory={jrun.server.rootdir}", "url=file:/x.ear" ), names( deployer.getAttributes() ) );
        assertNotNull( server.getServiceByName( "Inner" ) );
        assertTrue( Files.readString( file.toPath() ).contains( "<!-- the services -->" ) );
    }

    @Test
    void shippedServersFileNamesTheDefaultServer() throws Exception
    {
        ServersMetaData servers = new ServersMetaData();
        servers.importXML( new File( "src/main/dist/lib/servers.xml" ).toURI().toURL() );
        Iterator i = servers.getServers();
        ServerMetaData server = (ServerMetaData)i.next();
        assertEquals( "default", server.getName() );
        assertEquals( "{jrun.home}/servers/default", server.getDirectory() );
        assertFalse( i.hasNext() );
    }

    @Test
    void elementNamesComeFromClassAndPropertyNames()
    {
        JRunResourcesMetaData resources = new JRunResourcesMetaData();
        DataSourceMetaData ds = new DataSourceMetaData();
        ds.setJNDIName( "jdbc/db" );
        ds.setURL( "jdbc:h2:mem:db" );
        ds.setUserName( "sa" );
        resources.addDataSource( ds );
        MailSessionMetaData mail = new MailSessionMetaData();
        mail.setPop3Host( "localhost" );
        resources.addMailSession( mail );
        resources.addJMSConnectionFactory( new JmsConnectionFactoryMetaData() );

        Element root = resources.getElement();
        assertEquals( "jrun-resources", root.getTagName() );
        assertEquals( 1, root.getElementsByTagName( "data-source" ).getLength() );
        assertEquals( "jdbc/db", root.getElementsByTagName( "jndi-name" ).item( 0 ).getTextContent() );
        assertEquals( "jdbc:h2:mem:db", root.getElementsByTagName( "url" ).item( 0 ).getTextContent() );
        assertEquals( "sa", root.getElementsByTagName( "user-name" ).item( 0 ).getTextContent() );
        assertEquals( "localhost", root.getElementsByTagName( "pop3-host" ).item( 0 ).getTextContent() );
        assertEquals( 1, root.getElementsByTagName( "jms-connection-factory" ).getLength() );

        RoleMetaData role = new RoleMetaData( "dev", new ArrayList( List.of( "a", "b" ) ) );
        new JRunUsersMetaData().addRole( role );
        assertEquals( 2, role.getElement().getElementsByTagName( "user-name" ).getLength() );
        assertEquals( "role-name", ( (Element)role.getElement().getFirstChild() ).getTagName() );
    }

    @Test
    void unreadableOrUnwritableDocumentsGiveMetaDataException() throws Exception
    {
        File bad = new File( tmp, "bad.xml" );
        Files.writeString( bad.toPath(), "<jrun-resources><data-source></jrun-resources>" );
        assertThrows( MetaDataException.class, () -> new JRunResourcesMetaData().importXML( bad.toURI().toURL() ) );

        Files.writeString( bad.toPath(), "<jrun-resources><data-source><cache-size>many</cache-size></data-source></jrun-resources>" );
        assertThrows( MetaDataException.class, () -> new JRunResourcesMetaData().importXML( bad.toURI().toURL() ) );

        assertThrows( MetaDataException.class, () -> new JRunServerMetaData( new File( tmp, "missing.xml" ) ) );

        Files.writeString( bad.toPath(), "<jrun-resources/>" );
        URL url = bad.toURI().toURL();
        JRunResourcesMetaData resources = new JRunResourcesMetaData();
        resources.importXML( url );
        bad.delete();
        bad.mkdir();
        MetaDataExportIOException e = assertThrows( MetaDataExportIOException.class, resources::exportDocument );
        assertEquals( url.toString(), e.location );
    }
}
