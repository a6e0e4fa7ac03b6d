package solberel.connectorinstaller;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solberel.util.FileUtils;
import solberel.util.OrderedProperties;

/**
 * wsconfig's jobs, run on target/jrun/lib/jrun.jar (failsafe): its wsconfig/
 * folder is target/jrun/lib/wsconfig. The web servers are copies of the
 * layouts in stubs/ (Apache's is Debian's apache2). No JRun server runs:
 * installs go through the installers with a CIJndi whose server is given.
 */
public class ConnectorInstallerIT
{
    @TempDir File tmp;

    static final File WSCONFIG = new File( CIUtil.getJRunDir() );

    @BeforeEach
    void clean()
    {
        cleanWsconfig();
    }

    /** Removes the configurations of earlier tests. */
    public static void cleanWsconfig()
    {
        File[] files = WSCONFIG.listFiles();
        for ( int i = 0; files != null && i < files.length; i++ )
        {
            if ( files[i].isDirectory() )
                FileUtils.deleteDirectory( files[i] );
            else if ( !files[i].getName().equals( "wsconfig.log" ) )
                files[i].delete();
        }
        WSCONFIG.mkdir();
    }

    /** Leaves the install tree as the build laid it out: without wsconfig/. */
    @AfterAll
    public static void removeWsconfig()
    {
        FileUtils.deleteDirectory( WSCONFIG );
    }

    /** Copies the layout stubs/<name> into dir, with its scripts and links. */
    public static File copyStub( String name, File dir ) throws IOException
    {
        Path from = new File( System.getProperty( "basedir", "." ), "stubs/" + name ).toPath();
        Path to = new File( dir, name ).toPath();
        try ( Stream<Path> paths = Files.walk( from ) )
        {
            for ( Path p : (Iterable<Path>)paths::iterator )
                Files.copy( p, to.resolve( from.relativize( p ).toString() ), StandardCopyOption.COPY_ATTRIBUTES,
                            LinkOption.NOFOLLOW_LINKS );
        }
        return to.toFile();
    }

    /** A JRun server "default" on localhost whose proxy is localhost:51000. */
    public static CIJndi server()
    {
        return new CIJndi( "localhost" )
        {
            public String getName() { return "default"; }
            public String getProxyServerUrl() { return "localhost:51000"; }
            public String getSSL() { return "false"; }
        };
    }

    /** Configures a web server without restarting it. */
    public static WebServerInfo install( String ws, File configDir ) throws Exception
    {
        WebServerInfo wsInfo = new WebServerInfo( ws, configDir.getPath() );
        WebServerInstaller.createObject( wsInfo, server() ).installConnector( false );
        return wsInfo;
    }

    static List<String> lines( File f ) throws IOException
    {
        return Files.readAllLines( f.toPath() );
    }

    static Properties wsconfig() throws IOException
    {
        Properties p = new Properties();
        try ( FileInputStream in = new FileInputStream( new File( WSCONFIG, "wsconfig.properties" ) ) )
        {
            p.load( in );
        }
        return p;
    }

    /** Runs the command line as a user does; returns its output and "exit N". */
    static String cli( String... args ) throws Exception
    {
        List<String> cmd = new ArrayList<>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java", "-cp",
            new File( CIUtil.getJarDir(), CIUtil.getJarFilename() ).getPath(), "solberel.connectorinstaller.ConnectorInstaller" ) );
        cmd.addAll( Arrays.asList( args ) );
        Process p = new ProcessBuilder( cmd ).redirectErrorStream( true ).start();
        String out = new String( p.getInputStream().readAllBytes() );
        return out + "exit " + p.waitFor();
    }

    static void insertAfter( List<String> lines, String anchor, String... added )
    {
        lines.addAll( lines.indexOf( anchor ) + 1, Arrays.asList( added ) );
    }

    @Test
    void apacheInstallWritesTheJRunBlockOnce() throws Exception
    {
        File root = copyStub( "apache", tmp );
        File conf = new File( root, "conf/httpd.conf" );
        List<String> expected = lines( conf );
        WebServerInfo wsInfo = new WebServerInfo( "Apache", conf.getParent() );
        wsInfo.setMappings( ".jsp,.foo" );
        wsInfo.setVerboseLogging( true );
        WebServerInstaller.createObject( wsInfo, server() ).installConnector( false );

        String dir = new File( WSCONFIG, "1" ).getPath();
        expected.addAll( Arrays.asList(
            "# JRun Settings",
            "LoadModule jrun_module " + dir + "/mod_jrun20.so",
            "<IfModule mod_jrun20.c>",
            "    JRunConfig Verbose true",
            "    JRunConfig Apialloc false",
            "    JRunConfig Ssl false",
            "    JRunConfig Ignoresuffixmap false",
            "    JRunConfig Serverstore " + dir + "/jrunserver.store",
            "    JRunConfig Bootstrap localhost:51000",
            "    #JRunConfig Errorurl <optionally redirect to this URL on errors>",
            "    #JRunConfig ProxyRetryInterval <number of seconds to wait before trying to reconnect to unreachable clustered server>",
            "    #JRunConfig ConnectTimeout 15",
            "    #JRunConfig RecvTimeout 300",
            "    #JRunConfig SendTimeout 15",
            "    AddHandler jrun-handler .jsp .foo",
            "</IfModule>" ) );
        assertEquals( expected, lines( conf ) );
        assertTrue( new File( dir, "mod_jrun20.so" ).isFile() );
        assertEquals( "rwxr-xr-x", PosixFilePermissions.toString( Files.getPosixFilePermissions( new File( dir ).toPath() ) ) );
        assertTrue( lines( new File( dir, "README.txt" ) ).contains( "directory: " + conf.getParentFile().getCanonicalPath() ) );
        Properties p = wsconfig();
        assertEquals( "Apache," + wsInfo.getWebServerDir() + ",\"\",\"\",\"\"", p.getProperty( "1" ) );
        assertEquals( "localhost,\"default\"", p.getProperty( "1.srv" ) );
        assertEquals( "false", p.getProperty( "1.cfmx" ) );

        // the same directory again is refused and changes nothing
        Exception e = assertThrows( ConnectorInstallerException.class, () -> install( "apache", conf.getParentFile() ) );
        assertEquals( "This web server is configured already", e.getMessage() );
        assertEquals( expected, lines( conf ) );
        assertFalse( new File( WSCONFIG, "2" ).exists() );
    }

    @Test
    void connectorInAFolderWithASpaceIsMadeExecutable() throws Exception
    {
        File connector = new File( tmp, "jrun dir/mod_jrun20.so" );
        connector.getParentFile().mkdir();
        connector.createNewFile();
        CIUtil.makeExecutable( connector.getPath() );
        assertTrue( connector.canExecute() );
    }

    @Test
    void aConfigFileThatCannotBeWrittenIsAnError() throws Exception
    {
        // /dev/full fails each write as a full disk does
        Exception e = assertThrows( ConnectorInstallerException.class,
                                    () -> new ApacheConfEditor( new File( "/dev/full" ), false ).insert( new OrderedProperties() ) );
        assertEquals( "Could not write /dev/full", e.getMessage() );
        Path obj = new File( tmp, "obj.conf" ).toPath();
        Files.createSymbolicLink( obj, new File( copyStub( "iplanet", tmp ), "config/obj.conf" ).toPath() );
        iPlanetConfEditor editor = new iPlanetConfEditor( obj.toFile(), false );
        editor.readFile();
        Files.delete( obj );
        Files.createSymbolicLink( obj, Path.of( "/dev/full" ) );
        assertThrows( IOException.class, () -> editor.remove() );
    }

    @Test
    void apacheColdFusionLinesAndRemoveFromTheCommandLine() throws Exception
    {
        File root = copyStub( "apache", tmp );
        File conf = new File( root, "conf/httpd.conf" );
        List<String> original = lines( conf );
        WebServerInfo wsInfo = new WebServerInfo( "Apache", conf.getParent() );
        wsInfo.setColdFusion( true );
        wsInfo.setCFWebRoot( "/opt/cf/wwwroot" );
        WebServerInstaller.createObject( wsInfo, server() ).installConnector( false );

        List<String> edited = lines( conf );
        assertTrue( edited.contains( "DirectoryIndex index.html index.cfm" ) );
        assertTrue( edited.contains( "    AddHandler jrun-handler .jsp .jws .cfm .cfml .cfc" ) );
        int jrun = edited.indexOf( "# JRun Settings" );
        assertEquals( Arrays.asList( "Alias /CFIDE/ \"/opt/cf/wwwroot/CFIDE/\"", "Alias /cfdocs/ \"/opt/cf/wwwroot/cfdocs/\"" ),
                      edited.subList( jrun - 2, jrun ) );
        assertEquals( "true,/opt/cf/wwwroot", wsconfig().getProperty( "1.cfmx" ) );

        String out = cli( "-ws", "Apache", "-dir", conf.getParent(), "-r", "-norestart" );
        assertTrue( out.contains( "is no longer configured" ) && out.endsWith( "exit 0" ), out );
        assertEquals( original, lines( conf ) );
        assertFalse( new File( WSCONFIG, "1" ).exists() );
        assertNull( wsconfig().getProperty( "1" ) );

        out = cli( "-ws", "Apache", "-dir", conf.getParent(), "-r", "-norestart" );
        assertTrue( out.contains( "This web server is not configured" ) && out.endsWith( "exit 1" ), out );
    }

    @Test
    void iPlanetInstallEditsMagnusAndObjConfAndRemoveRestoresThem() throws Exception
    {
        File config = new File( copyStub( "iplanet", tmp ), "config" );
        File magnus = new File( config, "magnus.conf" );
        File obj = new File( config, "obj.conf" );
        List<String> magnusLines = lines( magnus );
        List<String> objLines = lines( obj );
        install( "iPlanet", config );

        String dir = new File( WSCONFIG, "1" ).getPath();
        List<String> expected = new ArrayList<>( magnusLines );
        expected.add( "Init fn=\"load-modules\" shlib=\"" + dir + "/libjrun_nsapi.so\" funcs=\"jruninit,jrunfilter,jrunservice\"" );
        expected.add( "Init fn=\"jruninit\" serverstore=\"" + dir + "/jrunserver.store\" bootstrap=\"localhost:51000\""
                      + " verbose=\"false\" apialloc=\"false\" ssl=\"false\" ignoresuffixmap=\"false\""
                      + " #errorurl=\"<optionally redirect to this URL on errors>\" connecttimeout=\"15\" recvtimeout=\"300\""
                      + " sendtimeout=\"15\"" );
        assertEquals( expected, lines( magnus ) );
        expected = new ArrayList<>( objLines );
        insertAfter( expected, "PathCheck fn=find-index index-names=\"index.html,home.html\"",
                     "PathCheck fn=\"jrunfilter\"",
                     "ObjectType fn=type-by-exp exp=*.jsp type=\"jrun-internal/ext\"",
                     "ObjectType fn=type-by-exp exp=*.jws type=\"jrun-internal/ext\"" );
        insertAfter( expected, "ObjectType fn=force-type type=text/plain",
                     "Service method=(GET|HEAD|POST) type=\"jrun-internal/*\" fn=\"jrunservice\"" );
        assertEquals( expected, lines( obj ) );
        assertTrue( new File( dir, "libjrun_nsapi.so" ).isFile() );

        WebServerInstaller.createObject( new WebServerInfo( "iPlanet", config.getPath() ) ).removeConnector( false );
        assertEquals( magnusLines, lines( magnus ) );
        assertEquals( objLines, lines( obj ) );
        assertFalse( new File( dir ).exists() );
    }

    @Test
    void removingAnIndexNameLeavesTheLongerNamesThatEndWithIt()
    {
        assertEquals( "\"myindex.cfm,home.html\"", new QuotedList( "\"myindex.cfm,index.cfm,home.html\"" ).removeElement( "index.cfm" ) );
    }

    @Test
    void nesColdFusionRestartsWithTheServerScripts() throws Exception
    {
        File root = copyStub( "nes", tmp );
        File config = new File( root, "config" );
        File obj = new File( config, "obj.conf" );
        List<String> objLines = lines( obj );
        File errors = new File( root, "logs/errors" );
        int logged = lines( errors ).size();
        WebServerInfo wsInfo = new WebServerInfo( "NES", config.getPath() );
        wsInfo.setColdFusion( true );
        wsInfo.setCFWebRoot( "/opt/cf/wwwroot" );
        WebServerInstaller.createObject( wsInfo, server() ).installConnector( true );

        List<String> edited = lines( obj );
        assertEquals( Arrays.asList( "#JRun NameTrans fn=pfx2dir from=/servlet dir=\"servlet\" name=\"ServletByExt\"",
            "NameTrans fn=\"pfx2dir\" from=\"/CFIDE\" dir=\"/opt/cf/wwwroot/CFIDE\" name=\"es-internal\"",
            "NameTrans fn=\"pfx2dir\" from=\"/cfdocs\" dir=\"/opt/cf/wwwroot/cfdocs\" name=\"es-internal\"" ),
            edited.subList( 2, 5 ) );
        assertTrue( edited.contains( "PathCheck fn=find-index index-names=\"index.html,home.html,index.cfm\"" ) );
        assertTrue( edited.contains( "ObjectType fn=type-by-exp exp=*.cfc type=\"jrun-internal/ext\"" ) );
        List<String> log = lines( errors );
        assertEquals( logged + 2, log.size() );
        assertTrue( log.get( logged ).endsWith( "server stop (stand-in)" ) && log.get( logged + 1 ).endsWith( "server start (stand-in)" ) );

        // a ColdFusion configuration is removed with a restart
        String out = cli( "-ws", "NES", "-dir", config.getPath(), "-r", "-coldfusion" );
        assertTrue( out.endsWith( "exit 0" ), out );
        assertEquals( objLines, lines( obj ) );
        assertEquals( logged + 4, lines( errors ).size() );
    }

    @Test
    void zeusRestartsTheVirtualServerWithWebctl() throws Exception
    {
        File zeushome = copyStub( "zeus", tmp );
        File config = new File( zeushome, "nsapi/https-localhost/config" );
        WebServerInfo wsInfo = new WebServerInfo( "Zeus", config.getPath() );
        WebServerInstaller installer = WebServerInstaller.createObject( wsInfo, server() );
        assertTrue( installer.isValidVersion() );
        installer.installConnector( true );

        assertTrue( lines( new File( config, "obj.conf" ) ).contains( "PathCheck fn=\"jrunfilter\"" ) );
        List<String> log = lines( new File( zeushome, "web/log/errors" ) );
        assertTrue( log.get( log.size() - 1 ).endsWith( "virtual server localhost: restart (stand-in)" ), log.toString() );
    }

    @Test
    void upgradeListAndUninstallAll() throws Exception
    {
        File apacheConf = new File( copyStub( "apache", tmp ), "conf" );
        File iplanetConf = new File( copyStub( "iplanet", tmp ), "config" );
        List<String> httpdConf = lines( new File( apacheConf, "httpd.conf" ) );
        List<String> objConf = lines( new File( iplanetConf, "obj.conf" ) );
        install( "Apache", apacheConf );
        install( "iPlanet", iplanetConf );

        String out = cli( "-list" );
        assertTrue( out.contains( "Apache : " + apacheConf.getCanonicalPath() + "\n" )
                    && out.contains( "Sun ONE Web Server (iPlanet) : " + iplanetConf.getCanonicalPath() + "\n" ), out );
        out = cli( "-list", "-ws", "iPlanet" );
        assertFalse( out.contains( "Apache :" ), out );

        out = cli( "-upgrade", "-ws", "Apache", "-dir", apacheConf.getPath(), "-norestart" );
        assertTrue( out.endsWith( "Apache : " + apacheConf.getCanonicalPath() + " has the new connector\nexit 0" ), out );
        // iPlanet's connector is upgraded by removing and installing it again
        out = cli( "-upgrade", "-norestart" );
        assertTrue( out.contains( "has the new connector" ) && out.contains( "The connector must be removed and reinstalled." )
                    && out.endsWith( "Some configurations were not upgraded\nexit 1" ), out );

        out = cli( "-u", "-norestart" );
        assertTrue( out.endsWith( "exit 0" ), out );
        assertEquals( httpdConf, lines( new File( apacheConf, "httpd.conf" ) ) );
        assertEquals( objConf, lines( new File( iplanetConf, "obj.conf" ) ) );
        assertTrue( cli( "-list" ).endsWith( "No web server is configured\nexit 0" ) );
    }

    ConnectorInstallerException parse( String... keysAndValues )
    {
        Properties p = new Properties( ConnectorInstaller.getDefaults() );
        for ( int i = 0; i < keysAndValues.length; i += 2 )
            p.setProperty( keysAndValues[i], keysAndValues[i + 1] );
        return assertThrows( ConnectorInstallerException.class, () -> new ConnectorInstaller( p ) );
    }

    @Test
    void argumentRules() throws Exception
    {
        String apache = new File( copyStub( "apache", tmp ), "conf" ).getPath();
        String iplanet = new File( copyStub( "iplanet", tmp ), "config" ).getPath();

        assertEquals( "-remove and -list cannot be used together", parse( "remove", "true", "list", "true" ).getMessage() );
        assertEquals( "-upgrade and -uninstall cannot be used together", parse( "upgrade", "true", "uninstall", "true" ).getMessage() );
        assertEquals( "-uninstall and -ws cannot be used together", parse( "uninstall", "true", "ws", "Apache" ).getMessage() );
        assertEquals( "-cluster and -server cannot be used together",
                      parse( "ws", "iPlanet", "dir", iplanet, "cluster", "c", "server", "s" ).getMessage() );
        assertEquals( "-filter-prefix-only needs -map",
                      parse( "ws", "iPlanet", "dir", iplanet, "filter-prefix-only", "true" ).getMessage() );
        assertEquals( "-cfwebroot needs -coldfusion", parse( "ws", "iPlanet", "dir", iplanet, "cfwebroot", "/cf" ).getMessage() );
        assertEquals( "-bin is not an option for iPlanet",
                      parse( "ws", "iPlanet", "dir", iplanet, "remove", "true", "bin", "/bin/sh" ).getMessage() );
        assertEquals( "-script is not an option for NES",
                      parse( "ws", "NES", "dir", iplanet, "remove", "true", "script", "/bin/sh" ).getMessage() );
        assertEquals( "-service is not an option for Apache",
                      parse( "ws", "Apache", "dir", apache, "remove", "true", "service", "apache2" ).getMessage() );
        assertEquals( "The web server Foo is not supported here", parse( "ws", "Foo", "dir", apache ).getMessage() );
        assertEquals( "/nonexistent is not a configuration directory of Apache",
                      parse( "ws", "Apache", "dir", "/nonexistent" ).getMessage() );

        String out = cli( "-x" );
        assertTrue( out.startsWith( "Usage: java -cp jrun.jar solberel.connectorinstaller.ConnectorInstaller" )
                    && out.endsWith( "exit 1" ), out );
        // an absolute web root is a value, not an option; the server is looked for then
        out = cli( "-ws", "NES", "-dir", iplanet, "-coldfusion", "-cfwebroot", "/opt/cf/wwwroot", "-server", "nosuchserver" );
        assertTrue( out.endsWith( "There is no JRun server nosuchserver on localhost\nexit 2" ), out );
    }

    @Test
    void propertyFileEntriesReadBack() throws Exception
    {
        File apacheRoot = copyStub( "apache", tmp );
        String script = new File( apacheRoot, "bin/apachectl" ).getPath();
        File nesConf = new File( copyStub( "nes", tmp ), "config" );
        PropertyFileEditor editor = new PropertyFileEditor();
        WebServerInfo apache = new WebServerInfo( "Apache", new File( apacheRoot, "conf" ).getPath() );
        apache.setApacheScriptPath( script );
        editor.updateEntry( "1", apache, server() );
        WebServerInfo cf = new WebServerInfo( "iPlanet", new File( copyStub( "iplanet", tmp ), "config" ).getPath() );
        cf.setColdFusion( true );
        editor.updateEntry( "2", cf, server() );
        editor.updateEntry( "3", new WebServerInfo( "NES", nesConf.getPath() ), server() );
        editor.writePropertyFile();
        assertEquals( "Apache," + apache.getWebServerDir() + ",\"\",\"\"," + script, wsconfig().getProperty( "1" ) );
        assertEquals( "true,<null>", wsconfig().getProperty( "2.cfmx" ) );
        FileUtils.deleteDirectory( nesConf );

        // entries come back in their order; one whose directory is gone is dropped
        editor = new PropertyFileEditor();
        Object[] entry = editor.nextFullEntry();
        WebServerInfo read = (WebServerInfo)entry[0];
        assertEquals( "Apache", read.getWebServer() );
        assertEquals( apache.getWebServerDir(), read.getWebServerDir() );
        assertEquals( "", read.getApacheBinPath() );
        assertEquals( script, read.getApacheScriptPath() );
        assertEquals( new File( WSCONFIG, "1" ), read.getJRunWebServerDir() );
        assertEquals( "localhost", entry[1] );
        assertEquals( "default", entry[2] );
        read = (WebServerInfo)editor.nextFullEntry()[0];
        assertTrue( read.isColdFusion() );
        assertNull( read.getCFWebRoot() );
        assertEquals( ".jsp,.jws,.cfm,.cfml,.cfc", read.getAllMappings() );
        assertNull( editor.nextFullEntry() );
        assertEquals( cf.getWebServerDir(), editor.findEntry( "IPLANET", cf.getWebServerDir() ).getWebServerDir() );
    }

    /** A web server binary that answers -v with the version and -l with its modules. */
    File fakeApache( String version, boolean modSo ) throws IOException
    {
        File bin = File.createTempFile( "httpd", "", tmp );
        Files.writeString( bin.toPath(), "#!/bin/sh\ncase \"$1\" in\n-v) echo 'Server version: Apache/" + version + "';;\n"
                           + "-l) echo 'Compiled in modules:'; echo '  core.c'" + ( modSo ? "; echo '  mod_so.c'" : "" ) + ";;\n"
                           + "-V) echo \"Server's Module Magic Number: 20020628:0\";;\nesac\n" );
        bin.setExecutable( true );
        return bin;
    }

    @Test
    void apacheVersions() throws Exception
    {
        assertTrue( ApacheInstaller.isValidVersion( "/usr/sbin/apache2" ) );
        assertTrue( ApacheInstaller.isValidVersion( fakeApache( "1.3.27 (Unix)", true ).getPath() ) );
        assertFalse( ApacheInstaller.isValidVersion( fakeApache( "1.3.9", true ).getPath() ) );
        assertTrue( ApacheInstaller.isValidVersion( fakeApache( "2.0.43", true ).getPath() ) );
        assertFalse( ApacheInstaller.isValidVersion( fakeApache( "2.0.40", true ).getPath() ) );
        assertTrue( ApacheInstaller.isValidVersion( fakeApache( "2.2.3 (Unix)", true ).getPath() ) );

        File conf = new File( copyStub( "apache", tmp ), "conf" );
        WebServerInfo wsInfo = new WebServerInfo( "Apache", conf.getPath() );
        wsInfo.setApacheBinPath( fakeApache( "2.0.40", true ).getPath() );
        Exception e = assertThrows( WSVersionNotSupportedException.class,
                                    () -> WebServerInstaller.createObject( wsInfo, server() ).installConnector( false ) );
        assertEquals( "Apache 2.0.40 is not supported: Apache 2.0 needs 2.0.43 or higher", e.getMessage() );
        wsInfo.setApacheBinPath( fakeApache( "2.2.3", false ).getPath() );
        e = assertThrows( ConnectorInstallerException.class,
                          () -> WebServerInstaller.createObject( wsInfo, server() ).installConnector( false ) );
        assertEquals( "This Apache has no mod_so, so it cannot load the connector module", e.getMessage() );
        assertFalse( new File( WSCONFIG, "1" ).exists() );
    }

    @Test
    void redHatReleaseOverrideTakesTheModuleOfTheMagicNumber() throws Exception
    {
        WebServerInfo wsInfo = new WebServerInfo( "Apache", new File( copyStub( "apache", tmp ), "conf" ).getPath() );
        wsInfo.setApacheBinPath( fakeApache( "2.0.40", true ).getPath() );
        System.setProperty( "WSConfig.redhat-release", "8" );
        try
        {
            assertEquals( "intel-redhat8/mod_jrun20.so.20020628",
                          ( (ApacheInstaller)WebServerInstaller.createObject( wsInfo, server() ) ).getResourceName() );
        }
        finally
        {
            System.clearProperty( "WSConfig.redhat-release" );
        }
    }

    /** A web server instance whose logs/errors holds the line. */
    String errorLog( String line ) throws IOException
    {
        File root = Files.createTempDirectory( tmp.toPath(), "ws" ).toFile();
        new File( root, "config" ).mkdir();
        new File( root, "logs" ).mkdir();
        Files.writeString( new File( root, "logs/errors" ).toPath(), "[10/Dec/2026:20:00:00] info ( 1): " + line + "\n" );
        return new File( root, "config" ).getPath();
    }

    @Test
    void iPlanetAndNesVersions() throws Exception
    {
        assertTrue( iPlanetInstaller.isValidVersion( errorLog( "iPlanet-WebServer-Enterprise/6.0SP2 B11/13/2001 00:00" ) ) );
        assertTrue( iPlanetInstaller.isValidVersion( errorLog( "iPlanet-WebServer-Enterprise/4.1SP9 B01/01/2002 00:00" ) ) );
        assertTrue( iPlanetInstaller.isValidVersion( errorLog( "iPlanet-WebServer-Enterprise/3.6 B01/01/1999 00:00" ) ) );
        assertFalse( iPlanetInstaller.isValidVersion( errorLog( "iPlanet-WebServer-Enterprise/3.5 B01/01/1999 00:00" ) ) );
        assertFalse( iPlanetInstaller.isValidVersion( errorLog( "iPlanet-WebServer-Enterprise/5.0 B01/01/2001 00:00" ) ) );
        assertTrue( iPlanetInstaller.isValidVersion( errorLog( "Sun ONE Web Server 6.1SP2 (B06/23/2004 17:36)" ) ) );
        assertFalse( iPlanetInstaller.isValidVersion( errorLog( "successful server startup" ) ) );
        assertTrue( NESInstaller.isValidVersion( errorLog( "Netscape-Enterprise/6.1 B08/14/2002 00:00" ) ) );
        assertFalse( NESInstaller.isValidVersion( errorLog( "Netscape-Enterprise/4.1 B01/01/2000 00:00" ) ) );
    }
}
