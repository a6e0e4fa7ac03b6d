package jrun.security.metadata;

import jrun.j2ee.metadata.DescriptionMetaData;

/**
 * A user of the JRun users file: its name and password.
 */
public class UserMetaData extends DescriptionMetaData {

    private String userName;
    private String password;

    public UserMetaData() {
    }

    /**
     * @param username the user's name
     * @param password the password, as JRunUsersMetaData.isEncryption() says
     */
    public UserMetaData(String username, String password) {
        userName = username;
        this.password = password;
    }

    /**
     * @return the user's name
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String username) {
        userName = username;
        sync();
    }

    /**
     * @return the password, as JRunUsersMetaData.isEncryption() says
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        sync();
    }
}
