package solberel.connectorinstaller;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;

import javax.naming.AuthenticationException;

import org.junit.jupiter.api.Test;

import solberel.kernel.JRunServiceDeployer;
import solberel.kernel.TestInstall;

class CIJndiTest
{
    /** A free naming port among those that CIJndi scans. */
    static int scannedPort() throws Exception
    {
        for ( int port = 2999; port >= 2900; port-- )
        {
            try ( ServerSocket s = new ServerSocket( port ) )
            {
                return port;
            }
            catch ( java.io.IOException e )
            {
                // taken
            }
        }
        throw new IllegalStateException( "no free port in 2900-2999" );
    }

    @Test
    void selectsAServerOfTheHostAndReadsItsProxy() throws Exception
    {
        int proxyPort = TestInstall.freePort();
        System.setProperty( "jrun.cluster.server.name", "alpha" );   // as a clustered ClusterManager sets it
        JRunServiceDeployer deployer = TestInstall.start( "cijndi",
            "<service class='jrun.security.JRunSecurityManager' name='JRunSecurityManager'><attribute name='usersFile'>"
            + new File( "src/main/dist/servers/default/SERVER-INF/jrun-users.xml" ).getAbsolutePath() + "</attribute></service>"
            + "<service class='jrun.servlet.jrpp.ProxyService' name='ProxyService'><attribute name='port'>" + proxyPort
            + "</attribute></service>", scannedPort() );
        try
        {
            CIJndi jndi = new CIJndi( "localhost" );
            assertTrue( jndi.getServers().contains( "cijndi" ), jndi.getServers().toString() );
            jndi.setSelectedServer( "cijndi" );
            assertEquals( "localhost:" + proxyPort, jndi.getProxyServerUrl() );
            assertEquals( "false", jndi.getSSL() );
            assertThrows( NoServerException.class, () -> jndi.setSelectedServer( "nosuch" ) );
            jndi.setSelectedCluster( "alpha" );
            assertEquals( "alpha", jndi.getName() );
            assertEquals( "localhost:" + proxyPort, jndi.getProxyServerUrl() );
            assertThrows( NoServerException.class, () -> jndi.setSelectedCluster( "beta" ) );

            jndi.setCredentials( "admin", "wrong" );
            assertThrows( AuthenticationException.class, () -> jndi.setSelectedServer( "cijndi" ) );
            assertEquals( "cijndi", jndi.credentialsForServer );
            jndi.setCredentials( "admin", "admin" );
            jndi.setSelectedServer( "cijndi" );

            // where the server refuses anonymous clients, the installer asks for a login
            System.setProperty( "jrun.naming.authorization", "true" );
            jndi.setCredentials();
            jndi.credentialsForServer = null;
            assertThrows( AuthenticationException.class, () -> jndi.setSelectedServer( "cijndi" ) );
            assertEquals( "cijndi", jndi.credentialsForServer );
        }
        finally
        {
            System.clearProperty( "jrun.naming.authorization" );
            TestInstall.stop( deployer );
        }
    }
}
