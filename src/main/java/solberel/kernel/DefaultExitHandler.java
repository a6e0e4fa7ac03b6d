package solberel.kernel;

/**
 * Exits the VM. The services are stopped by the shutdown hook of the
 * JRunServiceDeployer.
 */
public class DefaultExitHandler implements JRunExitHandler
{
    public void exitJRun( int exitCode )
    {
        System.exit( exitCode );
    }
}
