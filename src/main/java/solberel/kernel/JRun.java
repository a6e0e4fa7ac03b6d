/*
 * Command-line front end and in-VM bootstrap for JRun servers. main turns the first argument into
 * a method name and, through invoke, calls the public static method of that name whose one
 * parameter matches the runtime class of the server argument: a String picks the per-server
 * overloads, a String[] the batch ones, and no argument the parameterless info, version or usage.
 * Batch commands strip options and loop over per-server methods that go through Launcher, except
 * start(String), which prepares properties and the security policy and then constructs a JRun in
 * this VM. The constructor builds a class loader over the server's directories and installs it as
 * the thread context loader, and startServer reads properties and descriptors through that loader
 * before deploying services into the static MBean server. Root directory, server name, MBean
 * server, logger and exit handler are static state shared by all these paths, filled lazily or by
 * setSystemProperties.
 */
package solberel.kernel;

import com.sun.management.jmx.Trace;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.rmi.dgc.VMID;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import solberel.launcher.GUIView;
import solberel.launcher.JRunManagerExec;
import solberel.launcher.Launcher;
import solberel.logger.Logger;
import solberel.logger.LoggerService;
import solberel.server.ServerManagement;
import solberel.server.metadata.ServerMetaData;
import solberel.util.CompositeClassLoader;
import solberel.util.ExceptionUtil;
import solberel.util.JRunURLClassLoader;
import solberel.util.RB;
import solberel.util.ReflectionMessageException;

/**
 * Command-line main class responsible for processing command-line parms.
 * Also defines constants and methods for common JRun functionality.
 */
public final class JRun {

    /**
     * Name of the server configuration directory and the files inside it
     */
    public static final String JRUN_SERVER_INF           = "SERVER-INF";
    /**
     * Resolved through the context class loader as SERVER-INF/jrun.xml, so it is found relative to
     * the server root URL that the constructor adds to the loader.
     */
    public static final String JRUN_SERVER_DESCRIPTOR    = "jrun.xml";
    public static final String JRUN_MLET_FILE            = "jrun.mlets";

    /**
     * Seeded from the jrun.home property in the static initializer; when that is absent,
     * getRootDirectory derives it and caches it here.
     */
    private static String           rootDirectory;
    /**
     * Receives every exit code through exit(); setExitHandler may replace it, and a null handler
     * turns exit() into a no-op.
     */
    private static JRunExitHandler  exitHandler;

    /**
     * Number of one-second status polls made by start(String[]) per server, so each server gets
     * about five minutes to come up before its process is destroyed.
     */
    public static final int START_ATTEMPTS           = 300;

    // Exit codes for services that are configured to be started via NT Services:
    public static final int NORMAL_EXIT              = 0;
    /**
     * Reported only through exit(), which hands the value to the exit handler rather than ending
     * the VM itself.
     */
    public static final int RESTART_EXIT             = 72;
    public static final int FATAL_ERROR_EXIT         = 6;
    public static final int SERVER_NOT_FOUND_EXIT    = 50;
    public static final int STATUS_NOT_RUNNING_EXIT  = 51;
    public static final int STATUS_RUNNING_EXIT      = 52;

    /**
     * Created by the constructor and used afterwards by startServer and getLogger; it stays null
     * until a JRun has been constructed.
     */
    public static MBeanServer server;
    public static Logger      logger;
    /**
     * Assigned only by setSystemProperties; getServerRootDirectory and getServerName read it.
     */
    private static String           serverName;
    private static String           serverRootDirectory;
    /**
     * Declared but never assigned or read here.
     */
    private static CompositeClassLoader serverClassLoader;

    /**
     * Created on first call to getVMID and reused afterwards, so one VMID is handed out per loaded
     * JRun class.
     */
    private static VMID             vmId;


    static {
        // May be null when the VM was started without -Djrun.home; getRootDirectory then works out
        // the directory on first use.
        rootDirectory             = System.getProperty("jrun.home");
        exitHandler               = new DefaultExitHandler();
    }

    /**
     * This method is the main command-line program enter point for JRun with
     * everything that goes with that.
     *
     * @param args command-line arguments.  See <usage> for a description.
     */
    public static void main( String[] args )
    throws Exception
    {
        String command     = null;
        // Holds either a String or a String[] because its runtime class decides, through invoke,
        // which overload runs; it shadows the static serverName field.
        Object serverName   = null;

        // Cases fall through on purpose: two arguments set a single String name, three arguments
        // look for -childVM, and every length except zero ends in the default branch. For "-start
        // default", serverName is "default" and start(String) runs.
        switch( args.length )
        {
            case 0:
                GUIView.main( args );
                break;
            // No break follows, so control runs on into the -childVM check and then into the
            // default branch with serverName already set.
            case 2:
                serverName   = args[1];
            // With exactly three arguments and no -childVM flag, serverName stays null and the
            // default branch copies both names into a String[]. For "-stop a b", stop(String[])
            // receives {"a","b"}.
            case 3:
                if ( args[1].equalsIgnoreCase( "-childVM" ) )
                    serverName = args[2];
            // Reached with one argument, with four or more, and by fall-through from the two- and
            // three-argument cases.
            default:
                command     = args[0];
                // The leading dash is optional, so "-status" and "status" both name the status
                // method.
                if ( command.charAt( 0 ) == '-' )
                    command = command.substring( 1 );

                // We'll assume all the rest are server names.
                if ( ( serverName == null ) && ( ! command.equals( "info" ) )
                                            && ( ! command.equals( "version" ) )
                                            && ( ! command.equals( "usage" ) ) )
                {
                    // Only the command was given, so every server known to ServerManagement is
                    // collected; for "status" alone this reports each configured server.
                    if ( args.length <= 1 )
                    {
                        // No server name was specified and it's required, so
                        // assume all servers are to be used.
                        ArrayList list = new ArrayList();
                        for ( Iterator iter = ServerManagement.getServersMetaData().getServers();
                              iter.hasNext(); )
                        {
                            ServerMetaData md = (ServerMetaData)iter.next();
                            list.add( md.getName() );
                        }
                        // Turning the names into a String[] makes invoke select the batch overload
                        // rather than the single-name one.
                        serverName = list.toArray( new String[ list.size() ] );
                    }
                    else
                    {
                        // Everything after the command is passed on, including option pairs such
                        // as -username x, which stop(String[]) and restart(String[]) strip out
                        // themselves.
                        serverName = new String[ args.length - 1 ];
                        System.arraycopy( args, 1, (String[])serverName, 0, args.length - 1 );
                    }
                }

                try
                {
                    // An unknown command or a wrong argument shape makes getMethod fail; that
                    // exception lands in the catch below and prints the usage text.
                    invoke( command, serverName );
                }
                catch( Exception e )
                {
                    // Also catches exceptions thrown by the invoked command, which Method.invoke
                    // wraps in InvocationTargetException.
                    System.err.println( ExceptionUtil.toString( e ) );
                    usage();
                }
                break;
        }
    }

    /**
     * This method uses Java reflection to invoke the method named in command with
     * arg.
     */
    public static void invoke( String command, Object arg )
    throws Exception
    {
        // getMethod matches parameter types exactly, so the lookup uses the argument's runtime
        // class: String.class reaches start(String), String[].class reaches start(String[]), and a
        // null argument looks up a method with no parameters.
        Class[]   argTypes = arg == null ? null : new Class[] { arg.getClass() };
        Object[]  args     = arg == null ? null : new Object[] { arg };

        // Only public methods declared or inherited by JRun are found, and they are invoked
        // statically with a null target.
        Method method = JRun.class.getMethod( command, argTypes );
        method.invoke( null, args );
    }

    /**
     * Start the JRun processes specified in servers array.
     *
     * @param servers String[] of server names.
     */
    public static void start( String[] servers )
    throws Exception
    {
        JRunManagerExec currentExec = null;
        for (int j = 0; j < servers.length; j++)
        {
            boolean running = false;
            // Spawns a separate process for each server and then polls Launcher.status once per
            // second until it reports running or START_ATTEMPTS runs out.
            currentExec = new JRunManagerExec(servers[j],"-start");
            // Keep trying to start the server, but wait for it
            // to come up
            if(servers.length > 0)
            {
                // Sleeping before each poll means even a server that comes up at once is reported
                // only after at least one second.
                for ( int i = 0; i < START_ATTEMPTS; i++ )
                {
                        Thread.sleep(1000L);
                    running = Launcher.status(servers[j]);
                    if (running) break;
                }
                // A server that never reported running within the polling window has its spawned
                // process destroyed, so it is not left half-started.
                if (!running) currentExec.getProcess().destroy();
            }
            System.out.println("");
        }
    }

    /**
     * Stop the JRun processes specified in servers array.
     *
     * @param servers String[] of server names.
     */
    public static void stop( String[] servers )
    {
        ArrayList serverList = new ArrayList( servers.length );
        String username = null;
        String password = null;

        // Option pairs may appear anywhere among the names. For {"-username","u","s1"}, username
        // becomes "u", the loop index skips past "u", and only "s1" is stopped.
        for ( int i = 0; i < servers.length; i++ )
        {
            if ( servers[ i ].equals( "-username" ) )
            {
                // A flag in last position has no value after it, so a message is printed and
                // nothing is stopped.
                if( i + 1 >= servers.length )
                {
                    System.out.println( RB.getString( JRun.class, "JRun.NoUsername" ) );
                    return;
                }
                username = servers[ i + 1 ];
                i += 1;
            }
            else if ( servers[ i ].equals( "-password" ) )
            {
                if( i + 1 >= servers.length )
                {
                    System.out.println( RB.getString( JRun.class, "JRun.NoPassword" ) );
                    return;
                }
                password = servers[ i + 1 ];
                i += 1;
            }
            else
            {
                serverList.add( servers[ i ] );
            }
        }

        // usage() hands FATAL_ERROR_EXIT to the exit handler; the loop below then has nothing to
        // iterate.
        if ( serverList.size() == 0 )
            usage();
        for ( int i = 0; i < serverList.size(); i++ )
        {
            String server = (String)serverList.get( i );
            stop( server, username, password );
        }
    }

    public static void restart( String[] servers )
    {
        ArrayList serverList = new ArrayList( servers.length );
        String username = null;
        String password = null;

        // Same option parsing as stop(String[]); the pair is consumed by advancing i past the
        // value.
        for ( int i = 0; i < servers.length; i++ )
        {
            if ( servers[ i ].equals( "-username" ) )
            {
                if( i + 1 >= servers.length )
                {
                    System.out.println( RB.getString( JRun.class, "JRun.NoUsername" ) );
                    return;
                }
                username = servers[ i + 1 ];
                i += 1;
            }
            else if ( servers[ i ].equals( "-password" ) )
            {
                if( i + 1 >= servers.length )
                {
                    System.out.println( RB.getString( JRun.class, "JRun.NoPassword" ) );
                    return;
                }
                password = servers[ i + 1 ];
                i += 1;
            }
            else
            {
                serverList.add( servers[ i ] );
            }
        }

        // Restarts one server at a time, each going through restart(String, String, String).
        if ( serverList.size() == 0 )
            usage();

        for ( int i = 0; i < serverList.size(); i++ )
        {
            String server = (String)serverList.get( i );
            restart( server, username, password );
        }
    }

    /**
     * Get the current status for each JRun server in servers array.
     *
     * @param servers String[] of server names.
     */
    public static void status( String[] servers )
    {
        for ( int i = 0; i < servers.length; i++ )
        {
            // Each name is checked independently; a failure for one is printed by status(String)
            // and does not stop the rest.
            status( servers[i] );
        }
    }

    /**
     * Display version and build information
     */
    public static void info()
    {
        System.out.println( RB.getString( JRun.class, "jrun.build" ) );
        version();
        // The vendor, VM version and VM name share one output line, with empty strings when a
        // property is absent.
        System.out.print( System.getProperty( "java.vm.vendor", "" ) + " " );
        System.out.print( System.getProperty( "java.vm.version", "" ) + " " );
        System.out.println( System.getProperty( "java.vm.name", "" ) );
    }

    /**
     * Display version information
     */
    public static void version()
    {
        System.out.println( RB.getString( JRun.class, "jrun.version" ) );
    }

    /**
     * Start a JRun server in this VM inside a privileged action.
     *
     * @param serverName Server name to start.
     */
    public static void start( String serverName )
    {
        // Sun VMs must run with canonical path caching disabled.
        if( System.getProperty( "java.vendor", "sun" ).toLowerCase().startsWith( "sun" ) &&
            System.getProperty( "sun.io.useCanonCaches", "true" ).compareToIgnoreCase( "false" ) != 0 )
        {
          // The check treats a missing java.vendor as a Sun VM and a missing sun.io.useCanonCaches
          // as enabled, so startup is refused unless that property is explicitly "false".
          System.out.println( RB.getString( JRun.class, "JRun.NoUseCanonCaches" ) );
          exit( FATAL_ERROR_EXIT );
        }

        // Start the JRun server passing in the server.name
        setSystemProperties( serverName );
        // Both calls must come first: setSystemProperties fixes serverName and the root directory,
        // and setSecurityPolicy uses that root to find lib/jrun.policy and lib/jrun.auth.policy.
        setSecurityPolicy( getRootDirectory() );
        final String finalServerName = serverName;

        // The whole server, class-loader setup and startServer included, is built inside the
        // privileged block via the constructor.
        AccessController.doPrivileged(
          new PrivilegedAction() {
            public Object run()
            {
              new JRun( finalServerName );
              return null;
            }
          });
    }

    /**
     * Stop the JRun process for the server named in serverName.
     *
     * @param serverName Server name we want to stop.
     */
    public static void stop( String serverName )
    {
        stop( serverName, null, null );
    }

    public static void stop( String serverName, String username, String password )
    {
        // The Dots thread runs while Launcher.stop blocks, and is stopped in the finally block
        // whether the stop succeeded or threw.
        Thread t = new Dots();

        try
        {
            System.out.print( RB.getString( JRun.class, "JRun.Stopping", serverName ) );

            t.start();
            Launcher.stop( serverName, username, password );
            System.out.println( RB.getString( JRun.class, "JRun.Stopped" ) );
        }
        catch( Exception e )
        {
            System.out.println( RB.getString( JRun.class, "JRun.StopFailed" ) );
        }
        finally
        {
            // Uses the deprecated Thread.stop to end the thread without any cooperation from it.
            t.stop();
        }
    }

    /**
     * Restart the JRun process for the server named in serverName.
     *
     * @param serverName Server name we want to restart.
     */
    public static void restart( String serverName )
    {
        restart( serverName, null, null );
    }

    public static void restart( String serverName, String username, String password )
    {
        Thread t = new Dots();

        try
        {
            // Counts status polls after the stop request. Each poll sleeps 500 ms and the check
            // throws once tries exceeds 10, so the twelfth poll fails the restart after about six
            // seconds.
            int tries = 0;
            // first, stop the current server
            System.out.print( RB.getString( JRun.class, "JRun.Restarting", serverName ) );
            t.start();
            Launcher.stop( serverName, username, password );
            // now, wait for it to really stop
            while( Launcher.status( serverName, username, password ) == true )
            {
                Thread.sleep( 500 );
                // The empty exception only steers control to the catch below, which prints the
                // restart failure message.
                if( tries++ > 10 )
                {
                    throw new Exception();
                }
            }
            System.out.println( RB.getString( JRun.class, "JRun.Stopped" ) );

            // The server is started again in this VM through start(String), not as a separate
            // process as in start(String[]).
            start( serverName );
        }
        catch( Exception e )
        {
            System.out.println( RB.getString( JRun.class, "JRun.RestartFailed" ) );
        }
        finally
        {
            t.stop();
        }
    }

    /**
     * Display the status for the server named in serverName.
     *
     * @param serverName Server name we want status for.
     */
    public static void status( String serverName )
    {
        try
        {
            if ( Launcher.status( serverName ) == true )
                System.out.println( RB.getString( JRun.class, "JRun.StatusRunning", serverName ) );
            else
                System.out.println( RB.getString( JRun.class, "JRun.StatusNotRunning", serverName ) );
        }
        catch( Exception e )
        {
            System.err.println( RB.getString( JRun.class, "JRun.StatusError", serverName, e ) );
        }
    }

    /**
     * Start the JRun server, exiting with an error code if needed.
     *
     * @param serverName Server name we want to start.
     */
    public static void startByNTService( String serverName )
    {
        // An unknown server ends with SERVER_NOT_FOUND_EXIT before any status check, so the
        // service manager can tell it apart from a start failure.
        if (ServerManagement.getServerRootDirectoryFile(serverName) == null) {
            exit(SERVER_NOT_FOUND_EXIT);
        }
        // First, check to see if the server is already running
        if ( Launcher.getActualStatus(serverName) == 1 )
        {
            // A status value of 1 is treated as running here, so a second service start reports
            // STATUS_RUNNING_EXIT instead of starting twice.
            System.err.println( RB.getString( Launcher.class, "Launcher.AlreadyRunning", serverName ) );
            exit( STATUS_RUNNING_EXIT );
        }
        // Now, start it.
        start( serverName );
        // Check that the server actually came up
        if ( Launcher.getActualStatus(serverName) != 1 ) {
            // Checks again after start returns, so a server whose constructor returned early or
            // whose startup was cut short by a conflict ends with STATUS_NOT_RUNNING_EXIT.
            System.err.println( RB.getString( JRun.class, "JRun.StatusNotRunning", serverName ) );
            exit( STATUS_NOT_RUNNING_EXIT );
        }
    }

    public JRun( String serverName )
    {
        setSystemProperties( serverName );

        // Throws AccessControlException when the caller's protection domains lack this permission;
        // inside the doPrivileged block in start(String), only JRun's own domain is checked.
        RuntimePermission perm = new RuntimePermission( "accessClassInPackage.solberel.kernel" );
        AccessController.checkPermission( perm );

        try
        {
            Trace.parseTraceProperties();

            // Stored in the static field that startServer and getLogger read, so each construction
            // replaces the server used by those methods.
            server = MBeanServerFactory.createMBeanServer();

            File serverRootDirectoryFile = ServerManagement.getServerRootDirectoryFile( serverName ) ;
            // An unknown server name makes the constructor return silently, leaving the MBean
            // server created but empty.
            if ( serverRootDirectoryFile == null ) {
                return;
            }
            // Only .jar and .zip entries from SERVER-INF/lib are added. The URL order below is
            // also the lookup order: lib archives, then SERVER-INF/classes, then the JRun root,
            // then the server root.
            File libDir                     = new File( serverRootDirectoryFile, JRUN_SERVER_INF + "/lib" );

            ArrayList urls = new ArrayList();

            if ( libDir.isDirectory() == true )
            {
                File[] libFiles = libDir.listFiles();

                for ( int i = 0; i < libFiles.length; i++ )
                {
                    String fileName = libFiles[i].toString();

                    if ( fileName.endsWith( ".jar" ) == true || fileName.endsWith( ".zip" ) == true )
                        urls.add( libFiles[i].toURL() );
                }
            }

            File classesDir                 = new File( serverRootDirectoryFile, JRUN_SERVER_INF + "/classes" );

            if ( classesDir.exists() )
            {
                // Canonical paths put symbolic links and relative segments into one form before
                // they become loader URLs.
                urls.add( classesDir.getCanonicalFile().toURL() );
            }

            // Adding the JRun root lets lib/security.properties resolve as a resource, which
            // startServer uses as its fallback.
            File rootLibDir                 = new File( getRootDirectory() );

            urls.add( rootLibDir.getCanonicalFile().toURL() );

            // Adding the server root lets resource names such as SERVER-INF/jndi.properties,
            // SERVER-INF/jrun.xml and SERVER-INF/jrun.mlets resolve for this server.
            URL serverRootDirectoryURL = serverRootDirectoryFile.getCanonicalFile().toURL();
            urls.add( serverRootDirectoryURL );

            // Create server class loader and set it in the current thread
            // as context class loader
            URL[] serverLoaderURLs = (URL[])urls.toArray( new URL[0] );

            URLClassLoader urlClassLoader =
                    new JRunURLClassLoader(serverLoaderURLs, ClassLoader.getSystemClassLoader());

            // startServer finds every file through the context class loader, so this must be set
            // before it runs.
            Thread.currentThread().setContextClassLoader(urlClassLoader);

            startServer( serverName );

        }
        catch( Throwable t )
        {
            // Any failure, Errors included, is printed and turned into FATAL_ERROR_EXIT through
            // the exit handler.
            System.err.println( ExceptionUtil.exceptionToString( t ) );
            exit( FATAL_ERROR_EXIT );
        }
    }


    private void startServer( final String serverName )
    throws Exception
    {
        long start = System.currentTimeMillis();
        System.out.println( RB.getString( this, "JRun.Starting",
                                          RB.getString( this, "jrun.vendor" ),
                                          RB.getString( this, "jrun.name" ),
                                          RB.getString( this, "jrun.version" ),
                                          RB.getString( this, "jrun.build" ),
                                          serverName ) );

        // Load the security and JNDI properties into the system properties
        String jndiProps    = JRUN_SERVER_INF + "/jndi.properties";
        // Loaded from the server's SERVER-INF first; the root-level lib copy is used only when
        // that fails.
        String netAccess    = JRUN_SERVER_INF + "/security.properties";
        String globalNetAccess = "lib/security.properties";
        try( InputStream in = Thread.currentThread().
            getContextClassLoader().getResourceAsStream( netAccess ) )
        {
            // getResourceAsStream returns null for a missing file, and Properties.load then throws
            // NullPointerException, so the catch doubles as the file-not-found path.
            // Try-with-resources skips close on a null stream.
            System.getProperties().load( in );
        }
        catch( Exception e1 )
        {
            // Fallback to lib/security.properties under the JRun root directory.
            try( InputStream in = Thread.currentThread().
                getContextClassLoader().getResourceAsStream( globalNetAccess ) )
            {
                System.getProperties().load( in );
            }
            catch( Exception e2 )
            {
                // Without either security.properties file the start aborts; the RuntimeException
                // reaches the constructor's catch, which exits with FATAL_ERROR_EXIT.
                throw new RuntimeException( RB.getString( this, "JRun.noNetAccessProps", serverName ) );
            }
        }
        try( InputStream in = Thread.currentThread().
            getContextClassLoader().getResourceAsStream( jndiProps ) )
        {
            System.getProperties().load( in );
        }
        catch( Exception e1 )
        {
            e1.printStackTrace();
            // Unlike the security properties, missing JNDI properties only produce a warning, and
            // startup goes on.
            System.out.println( RB.getString( this, "JRun.noJNDIProps", serverName ) );
        }

        // check for conflicts with any other servers that are currently running
        StringBuffer errorBuffer = new StringBuffer();
        // On a conflict the method returns with no services deployed; startByNTService then finds
        // the server not running and exits with STATUS_NOT_RUNNING_EXIT.
        if( Launcher.hasServerConflict( serverName, errorBuffer ) )
        {
            System.err.println( errorBuffer.toString() );
            return;
        }

        // create ServiceDeployer
        ServiceFactory.createService( server, ":service=JRunServiceDeployer",
                                      "solberel.kernel.JRunServiceDeployer", null );

        // get the server deployment descriptor
        String serverDescriptor = JRUN_SERVER_INF + "/" + JRUN_SERVER_DESCRIPTOR;
        // getResource returns null when SERVER-INF/jrun.xml is not on the loader path, and that
        // null URL is passed to setURL unchanged.
        URL serverDescriptorURL = Thread.currentThread().getContextClassLoader().
                                         getResource( serverDescriptor );

        // load the server services
        ObjectName objName = new ObjectName( ":service=JRunServiceDeployer" );
        Object[] params = { serverDescriptorURL };
        String[] types = { "java.net.URL" };
        // An empty domain in the ObjectName refers to the MBean server's default domain. setURL
        // must come before loadServices so the deployer knows which descriptor to read.
        server.invoke( objName, "setURL", params, types );
        server.invoke( objName, "loadServices", null, null );

        String mletFile = JRUN_SERVER_INF + "/" + JRUN_MLET_FILE;
        URL mletURL = Thread.currentThread().getContextClassLoader().getResource( mletFile );
        // MLets load after the services from jrun.xml. The startup time printed next is in whole
        // seconds by integer division, so 2500 ms shows as 2.
        JRunMLetLoader.loadMLets( server, mletURL );

        // done
        System.out.println( RB.getString( this, "JRun.Started", serverName, new Long ( (System.currentTimeMillis() - start) / 1000 ) ) );
    }

    public static void setExitHandler( JRunExitHandler handler )
    {
        // Passing null disables exits entirely, because exit() skips a null handler.
        exitHandler = handler;
    }

    public static void exit( int exitCode )
    {
        // exit() only delegates; whether the VM actually ends depends on the installed handler, so
        // callers may continue past this call.
        if( exitHandler != null )
            exitHandler.exitJRun( exitCode );
    }

    public static class Usage extends ReflectionMessageException
    {
    }

    public static Logger getLogger()
    {
        // Cached after the first lookup, so later calls return the same logger even if the
        // JRunServer service changes.
        if( logger == null )
        {
            try  // This will automatically fall over to a default logger
            {
                // Any failure, including a null server field before construction or a missing
                // JRunServer service, falls through to the default logger.
                ObjectName objName = new ObjectName( ":service=JRunServer" );
                logger = (Logger)server.invoke( objName, "getLogger", new Object[0], new String[0] );
            }
            catch( Exception e )
            {
                logger = LoggerService.createDefaultLogger();
            }
        }
        return logger;
    }

    public static String getRootDirectory()
    {
        if( rootDirectory == null )
        {
            // jrun.dir takes precedence over the code location and is mirrored into jrun.home so
            // later readers see the same value.
            String dirProp = System.getProperty( "jrun.dir" );
            if( dirProp != null && ! dirProp.equals( "" ) )
            {
                rootDirectory = dirProp;
                System.setProperty( "jrun.home", rootDirectory );
            }
            else
            {
                // Falls back to where the JRun classes were loaded from.
                URL foundAt = JRun.class.getProtectionDomain().getCodeSource().getLocation();
                try
                {
                    // Decoding turns escapes such as %20 back into real characters so the File
                    // path matches the disk.
                    foundAt = new URL( URLDecoder.decode(foundAt.toExternalForm()) );
                    File location = new File( foundAt.getFile() );
                    // A jar file is replaced by its directory, so the next step goes one level
                    // higher. For /opt/x/lib/jrun.jar the root becomes /opt/x; for a classes
                    // directory /opt/x/classes/ it also becomes /opt/x.
                    if( location.isFile() )
                        location = location.getParentFile();
                    location = location.getParentFile();
                    rootDirectory = location.getCanonicalPath();
                    System.setProperty( "jrun.home", rootDirectory );
                }
                catch( Exception e )
                {
                }
            }
        }
        if( rootDirectory == null )
        {
            File f = new File( "." );
            // Last resort: the parent of the working directory. From /a/b/c, "." resolves to
            // /a/b/c/., whose grandparent is /a/b.
            rootDirectory = f.getAbsoluteFile().getParentFile().getParentFile().getAbsolutePath();
            System.out.println( RB.getString( JRun.class, "JRun.defaultingRoot", rootDirectory ) );
        }
        return rootDirectory;
    }

    public static String getRootLibDirectory()
    {
        // Always uses a forward slash, whatever the platform separator.
        return getRootDirectory() + "/lib";
    }

    public static String getServerRootDirectory()
    {
        if( serverRootDirectory == null )
        {
            // serverName is set only by setSystemProperties, so that must have run for this lookup
            // to use the intended server. The result is cached and published as
            // jrun.server.directory.
            serverRootDirectory = ServerManagement.getServerRootDirectory( serverName );
            System.setProperty( "jrun.server.directory", serverRootDirectory );
        }
        return serverRootDirectory;
    }

    public static void setSystemProperties(String name )
    {
        serverName = name;
        // getRootDirectory is called before the properties are replaced, so the root is resolved
        // from the VM's original properties.
        String rootDirectory = getRootDirectory();

        System.setProperty( "jrun.home", rootDirectory );
        System.setProperty( "jrun.rootdir", rootDirectory );

        // System.setProperties installs the returned object as the entire property set, so the two
        // values set above remain only if it carries them.
        System.setProperties( ServerManagement.getSystemProperties(serverName) );
    }

    public static String getServerName()
    {
        return serverName;
    }

    public static VMID getVMID()
    {
        // Not synchronized: two threads calling this at the same time may each create a VMID.
        if( vmId == null )
            vmId = new VMID();
        return vmId;
    }

  private static void setSecurityPolicy( String jrunRootDir )
  {
    try
    {
      String secPolicy = System.getProperty( "java.security.policy" );
      // An explicitly configured policy file that is missing only produces a warning; the property
      // is left as it is.
      if( secPolicy != null )
      {
        File file = new File(secPolicy);
        if( ! file.exists() )
          System.out.println( RB.getString( JRun.class, "JRun.InvalidSecurityPolicy", secPolicy ) );
      }
      else
      {
        // The lib/jrun.policy default is used only when no policy was configured and the file
        // exists.
        String policyFile = jrunRootDir + File.separatorChar + "lib" +
        File.separatorChar + "jrun.policy";
        File file = new File( policyFile );
        if( file.exists() )
            System.setProperty( "java.security.policy", policyFile );
      }

      // The auth policy follows the same rules, with lib/jrun.auth.policy as its default.
      String secAuthPolicy = System.getProperty( "java.security.auth.policy" );
      if( secAuthPolicy != null )
      {
        File file = new File( secAuthPolicy );
        if( ! file.exists() )
            System.out.println( RB.getString( JRun.class, "JRun.InvalidSecurityAuthPolicy", secAuthPolicy ) );
      }
      else
      {
        String policyFile = jrunRootDir + File.separatorChar + "lib" +
        File.separatorChar + "jrun.auth.policy";
        File file = new File( policyFile );
        if( file.exists() )
            System.setProperty( "java.security.auth.policy", policyFile );
      }
    }
    catch ( Throwable t )
    {
      // Any failure here is printed and ignored, so startup goes on without the default policies.
      t.printStackTrace();
    }
  }

    public static void usage()
    {
        // The usage text comes from the Usage message class; the exit code is the fatal one, even
        // when usage is printed after a bad command.
        System.err.println( new Usage().getMessage() );
        exit( FATAL_ERROR_EXIT );
    }
}
