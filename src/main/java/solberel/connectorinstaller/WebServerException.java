package solberel.connectorinstaller;

/**
 * The web server could not be started, stopped or restarted. The
 * configuration itself is done; callers that may ignore a restart error log
 * the message and go on.
 */
public class WebServerException extends Exception {

    /**
     * @param webServer the web server code, e.g. "Apache"
     * @param msg the message shown to the user
     */
    public WebServerException(String webServer, String msg) {
        super(msg);
    }
}
