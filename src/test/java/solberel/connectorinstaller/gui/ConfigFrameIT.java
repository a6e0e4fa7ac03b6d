package solberel.connectorinstaller.gui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solberel.connectorinstaller.CIUtil;
import solberel.connectorinstaller.ConnectorInstallerIT;
import solberel.connectorinstaller.WebServerInfo;

/**
 * The wsconfig window on the configurations of wsconfig.properties. It needs
 * a display: run it under xvfb-run.
 */
class ConfigFrameIT
{
    @TempDir File tmp;

    ConfigFrame frame;

    static Properties wsconfig() throws Exception
    {
        Properties p = new Properties();
        try ( FileInputStream in = new FileInputStream( new File( CIUtil.getJRunDir(), "wsconfig.properties" ) ) )
        {
            p.load( in );
        }
        return p;
    }

    @AfterAll
    static void removeWsconfig()
    {
        ConnectorInstallerIT.removeWsconfig();
    }

    @Test
    void listsAddsAndRemovesConfigurations() throws Exception
    {
        assumeFalse( GraphicsEnvironment.isHeadless(), "no display" );
        ConnectorInstallerIT.cleanWsconfig();
        File apacheConf = new File( ConnectorInstallerIT.copyStub( "apache", tmp ), "conf" );
        File iplanetConf = new File( ConnectorInstallerIT.copyStub( "iplanet", tmp ), "config" );
        List<String> httpdConf = Files.readAllLines( new File( apacheConf, "httpd.conf" ).toPath() );
        ConnectorInstallerIT.install( "Apache", apacheConf );
        ConnectorInstallerIT.install( "iPlanet", iplanetConf );

        SwingUtilities.invokeAndWait( () -> frame = new ConfigFrame() );
        ListModel list = frame.configList.getModel();
        assertEquals( 2, list.getSize() );
        assertEquals( "Apache : " + apacheConf.getCanonicalPath() + "   (default on localhost)", list.getElementAt( 0 ) );
        assertEquals( "Sun ONE Web Server (iPlanet) : " + iplanetConf.getCanonicalPath() + "   (default on localhost)",
                      list.getElementAt( 1 ) );

        // what AddConfigDialog does once it has configured a web server
        WebServerInfo nes = ConnectorInstallerIT.install( "NES", new File( ConnectorInstallerIT.copyStub( "nes", tmp ), "config" ) );
        SwingUtilities.invokeAndWait( () -> frame.addConfig( nes, "localhost", "default", true ) );
        assertEquals( 3, list.getSize() );
        assertEquals( 2, frame.configList.getSelectedIndex() );
        assertNotNull( wsconfig().getProperty( "3" ) );

        SwingUtilities.invokeAndWait( () ->
        {
            frame.configList.setSelectedIndex( 0 );
            frame.removeButton.doClick();
        } );
        list = frame.configList.getModel();
        assertEquals( 2, list.getSize() );
        assertTrue( ( (String)list.getElementAt( 0 ) ).startsWith( "Sun ONE Web Server (iPlanet) : " ) );
        assertNull( wsconfig().getProperty( "1" ) );
        assertEquals( httpdConf, Files.readAllLines( new File( apacheConf, "httpd.conf" ).toPath() ) );
        SwingUtilities.invokeAndWait( () -> frame.dispose() );
    }

    @Test
    void closingTheLoginWindowCancelsTheLogin() throws Exception
    {
        assumeFalse( GraphicsEnvironment.isHeadless(), "no display" );
        AuthDialog[] dlg = new AuthDialog[1];
        SwingUtilities.invokeAndWait( () ->
        {
            dlg[0] = new AuthDialog( new JDialog(), "default", "admin", "" );
            dlg[0].dispatchEvent( new WindowEvent( dlg[0], WindowEvent.WINDOW_CLOSING ) );
        } );
        assertTrue( dlg[0].isCancelled() );
    }
}
