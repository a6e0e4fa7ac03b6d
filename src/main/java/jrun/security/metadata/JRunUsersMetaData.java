/*
 * Holds the parsed users file: an encryption flag plus lists of user and role entries, with lookup
 * by name and maps keyed by name. New entries are linked through setParent and then sync. Removals
 * take the entry out of its list before calling the entry's own remove. setEncryption also calls
 * sync, while the list setters do not.
 */
package jrun.security.metadata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import solberel.xml.XMLMetaData;

/**
 * MetaData for the JRun users file: users, roles and the encryption flag.
 *
 */
public class JRunUsersMetaData extends XMLMetaData {

    /**
     * Defaults to false and changes only through setEncryption, which calls sync.
     */
    private boolean encryption = false;
    /**
     * Null until setUserMetaData runs, so any user lookup, iteration or map building before that
     * throws NullPointerException.
     */
    private List userMetaData;
    private List roleMetaData;

    public void addRole(RoleMetaData md) {
        // Links the role to this object before syncing it; roleMetaData itself is left unchanged
        // here.
        md.setParent(this);
        md.sync();
    }

    public void addUser(UserMetaData md) {
        md.setParent(this);
        md.sync();
    }

    public void removeUser(String username) {
        UserMetaData um = getUser(username);
        // An unknown name returns silently with nothing changed.
        if (um == null) {
            return;
        }
        userMetaData.remove(um);
        um.remove();
    }

    public void removeRole(String rolename) {
        RoleMetaData rm = getRole(rolename);
        if (rm == null) {
            return;
        }
        roleMetaData.remove(rm);
        rm.remove();
    }

    public boolean isEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
        sync();
    }

    public Iterator getUserMetaData() {
        return userMetaData.iterator();
    }

    public Map getUserMetaDataMap () {
        // If two users share a name, the later one overwrites the earlier in the map, while
        // getUser returns the first.
        Map map = new HashMap(userMetaData.size() * 2);
        Iterator iterator = userMetaData.iterator();
        while (iterator.hasNext()) {
            UserMetaData data = (UserMetaData)iterator.next();
            map.put(data.getUserName(), data);
        }
        return map;
    }

    public UserMetaData getUser(String username) {
        UserMetaData um = null;
        Iterator iter = userMetaData.iterator();
        while (iter.hasNext()) {
            um = (UserMetaData) iter.next();
            // The comparison is called on the given name, so a null username throws; with
            // duplicate names the first match wins.
            if (username.equals(um.getUserName())) {
                return um;
            }
        }
        return null;
    }

    public void setUserMetaData(List userMetaData) {
        // Stores the given list itself, with no sync.
        this.userMetaData = userMetaData;
    }

    public Iterator getRoleMetaData() {
        return roleMetaData.iterator();
    }

    public void setRoleMetaData(List roleMetaData) {
        this.roleMetaData = roleMetaData;
    }

    public Map getRoleMetaDataMap () {
        Map map = new HashMap(roleMetaData.size() * 2);
        Iterator iterator = roleMetaData.iterator();
        while (iterator.hasNext()) {
            RoleMetaData data = (RoleMetaData)iterator.next();
            map.put(data.getRoleName(), data);
        }
        return map;
    }

    public RoleMetaData getRole(String rolename) {
        RoleMetaData rm = null;
        Iterator iter = roleMetaData.iterator();
        while (iter.hasNext()) {
            rm = (RoleMetaData) iter.next();
            if (rolename.equals(rm.getRoleName())) {
                return rm;
            }
        }
        return null;
    }
}
