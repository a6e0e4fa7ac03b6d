package solberel.connectorinstaller;

/**
 * 
 *  NoServerException is thrown when the install program can not locate
 *  a web server on the system. 
 *
 */  
public class NoServerException extends ConnectorInstallerException {

    public NoServerException() {
        super();
    }
    
    public NoServerException(String msg) {
        super(msg);
    }
}
