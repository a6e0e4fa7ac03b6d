/*
 * Thrown for web server versions outside the supported range, optionally with a message.
 */
package solberel.connectorinstaller;

public class WSVersionNotSupportedException extends ConnectorInstallerException {
    public WSVersionNotSupportedException() {
        super();
    }
        
    public WSVersionNotSupportedException(String msg) {
        super(msg);
    }
}
