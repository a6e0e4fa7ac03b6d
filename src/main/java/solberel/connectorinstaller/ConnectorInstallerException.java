package solberel.connectorinstaller;

/**
 * An error of the connector installer that is shown to the user as its
 * message.
 */
public class ConnectorInstallerException extends Exception {

    public ConnectorInstallerException() {
        super();
    }

    public ConnectorInstallerException(String msg) {
        super(msg);
    }
}
