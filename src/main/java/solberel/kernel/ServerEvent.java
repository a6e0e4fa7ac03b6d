package solberel.kernel;

/**
 * An event of the server's life: type 1 when all its services have started,
 * type 2 when it begins to shut down.
 */
public class ServerEvent
{
    /** All services have started. */
    public static final int STARTED  = 1;

    /** The server is shutting down. */
    public static final int STOPPING = 2;

    private int type;

    public ServerEvent( int type )
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
