package solberel.kernel;

import solberel.logger.Logger;
import solberel.logger.LoggerService;

/**
 * The root partition of a server (<code>:service=JRunServer</code>): the
 * services of jrun.xml are its children. It holds the server's logger, and
 * keeps the server's VM alive from its start until it stops.
 */
public class JRunServer extends ServicePartition
{
    private Thread keepAlive;

    /**
     * Returns the server's logger.
     */
    public Logger getLogger()
    {
        return LoggerService.createDefaultLogger();
    }

    public void start() throws Exception
    {
        super.start();
        keepAlive = new Thread( "JRunServer-" + getServerName() ) {
            public void run()
            {
                synchronized ( JRunServer.this )
                {
                    while ( status == 3 )
                    {
                        try
                        {
                            JRunServer.this.wait();
                        }
                        catch ( InterruptedException e )
                        {
                            return;
                        }
                    }
                }
            }
        };
        keepAlive.start();
    }

    public void stop() throws Exception
    {
        super.stop();
        synchronized ( this )
        {
            notifyAll();
        }
    }
}
