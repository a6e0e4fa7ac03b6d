package solberel.kernel;

/**
 * Ends the server process; JRun.exit() hands its exit code here.
 */
public interface JRunExitHandler
{
    void exitJRun( int exitCode );
}
