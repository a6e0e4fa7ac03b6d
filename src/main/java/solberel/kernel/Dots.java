package solberel.kernel;

/**
 * Prints a dot every second while a command waits for a server.
 */
public class Dots extends Thread
{
    public Dots()
    {
        setDaemon( true );
    }

    public void run()
    {
        try
        {
            while ( true )
            {
                Thread.sleep( 1000 );
                System.out.print( "." );
                System.out.flush();
            }
        }
        catch ( InterruptedException e )
        {
            // done
        }
    }
}
