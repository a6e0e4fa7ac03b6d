package solberel.launcher;

import java.io.File;
import java.util.ArrayList;

import solberel.kernel.JRun;

/**
 * Runs a server in a child VM: <code>solberel.kernel.JRun option -childVM name</code>
 * with this VM's java and class path, and lib/jrun-activation.jar (the
 * java.rmi.activation stand-in that clustering needs) on its boot class path.
 * The child writes to this VM's console and goes on when this VM ends.
 */
public class JRunManagerExec
{
    private Process process;

    public JRunManagerExec( String serverName, String option ) throws Exception
    {
        ArrayList command = new ArrayList();
        command.add( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java" );
        command.add( "-Xbootclasspath/a:" + JRun.getRootLibDirectory() + File.separator + "jrun-activation.jar" );
        command.add( "-cp" );
        command.add( System.getProperty( "java.class.path" ) );
        command.add( "solberel.kernel.JRun" );
        command.add( option );
        command.add( "-childVM" );
        command.add( serverName );
        process = new ProcessBuilder( command ).inheritIO().start();
    }

    public Process getProcess()
    {
        return process;
    }
}
