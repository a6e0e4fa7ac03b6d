/*
 * Holds one role's name and the list of user names in that role. Every mutator except the
 * constructors calls sync after changing state.
 */
package jrun.security.metadata;

import java.util.Iterator;
import java.util.List;

import jrun.j2ee.metadata.DescriptionMetaData;

import solberel.xml.XMLMetaData;

public class RoleMetaData extends DescriptionMetaData {

    private String roleName;
    private List userNames;

    /**
     * Leaves userNames null, so addUserName or getUserNames fail until setUserNames is called.
     */
    public RoleMetaData() {
    }

    public RoleMetaData(String rolename, List usernames) {
        roleName = rolename;
        userNames = usernames;
    }

    public void addUserName(String username) {
        userNames.add(username);
        sync();
    }

    public void removeUserName(String username) {
        // List.remove(Object) drops only the first equal name; an absent name still triggers sync.
        userNames.remove(username);
        sync();
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String rolename) {
        roleName = rolename;
        sync();
    }

    public Iterator getUserNames() {
        return userNames.iterator();
    }

    public List getUserNameList() {
        // Returns the live list, so edits made through it skip sync.
        return userNames;
    }

    public void setUserNames(List usernames) {
        userNames = usernames;
        sync();
    }
}
