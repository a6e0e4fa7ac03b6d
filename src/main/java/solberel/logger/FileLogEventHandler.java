package solberel.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import solberel.kernel.ServiceAdapter;

/**
 * Appends the logger's lines to a file while the handler runs (status 3).
 */
public class FileLogEventHandler extends ServiceAdapter
{
    private String filename;
    private PrintWriter out;

    public void setFilename( String filename )
    {
        this.filename = filename;
    }

    public String getFilename()
    {
        return filename;
    }

    /**
     * Appends one line to the file, opening it on the first line written.
     */
    synchronized void write( String line )
    {
        if ( status != 3 || filename == null )
            return;
        try
        {
            if ( out == null )
            {
                File parent = new File( filename ).getAbsoluteFile().getParentFile();
                if ( parent != null )
                    parent.mkdirs();
                out = new PrintWriter( new FileWriter( filename, true ) );
            }
            out.println( line );
        }
        catch ( IOException e )
        {
            System.err.println( filename + ": " + e );
        }
    }

    synchronized void flush()
    {
        if ( out != null )
            out.flush();
    }

    /**
     * Closes the file; later lines are not written.
     */
    public synchronized void stop() throws Exception
    {
        super.stop();
        if ( out != null )
        {
            out.close();
            out = null;
        }
    }
}
