package solberel.kernel;

/**
 * Receives the server's events; registered with the JRunServiceDeployer's
 * addEventListener operation.
 */
public interface ServerEventListener
{
    /**
     * @param event the event
     * @param handback the object given at registration
     */
    void handleEvent( ServerEvent event, Object handback );
}
