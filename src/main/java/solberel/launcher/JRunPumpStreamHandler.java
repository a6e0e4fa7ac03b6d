package solberel.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import solberel.logger.Logger;

/**
 * Pumps the output and the error stream of a child process, line by line,
 * while it runs: to a logger (output as info, errors as errors), or without
 * one to System.out and System.err.
 */
public class JRunPumpStreamHandler
{
    private Logger logger;
    private InputStream output;
    private InputStream error;

    /**
     * Pumps to System.out and System.err.
     */
    public JRunPumpStreamHandler()
    {
    }

    /**
     * Pumps to <code>logger</code>.
     */
    public JRunPumpStreamHandler( Logger logger )
    {
        this.logger = logger;
    }

    /**
     * @param is the process's output, Process.getInputStream()
     */
    public void setProcessOutputStream( InputStream is )
    {
        output = is;
    }

    /**
     * @param is the process's error stream, Process.getErrorStream()
     */
    public void setProcessErrorStream( InputStream is )
    {
        error = is;
    }

    /**
     * Starts one pumping thread for each stream; each ends with its stream.
     */
    public void start()
    {
        pump( output, false );
        pump( error, true );
    }

    private void pump( final InputStream in, final boolean isError )
    {
        if ( in == null )
            return;
        Thread t = new Thread( "JRunPumpStreamHandler" )
        {
            public void run()
            {
                try
                {
                    BufferedReader r = new BufferedReader( new InputStreamReader( in ) );
                    String line;
                    while ( ( line = r.readLine() ) != null )
                        write( line, isError );
                }
                catch ( IOException e )
                {
                    // the process has gone
                }
            }
        };
        t.setDaemon( true );
        t.start();
    }

    private void write( String line, boolean isError )
    {
        if ( logger == null )
            ( isError ? System.err : System.out ).println( line );
        else if ( isError )
            logger.logError( line );
        else
            logger.logInfo( line );
    }
}
