package jrun.security;

import java.io.File;
import java.rmi.server.UID;
import java.util.Hashtable;

import jrun.naming.JndiSecurityHelper;
import jrun.naming.NamingConstants;
import jrun.security.metadata.JRunUsersMetaData;
import jrun.security.metadata.UserMetaData;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * The security service of the server ("JRunSecurityManager" in jrun.xml).
 * Authenticates the server's users, those of SERVER-INF/jrun-users.xml, and
 * keeps the security context of each authenticated caller under its
 * security id. The server's own identity is a known context.
 * <p>
 * Attributes: guestAccessAllowed (false by default) and usersFile (by
 * default {jrun.server.rootdir}/SERVER-INF/jrun-users.xml), read again at
 * each start.
 */
public class JRunSecurityManager extends ServiceAdapter implements JRunSecurityManagerMBean
{
    private JRunUsersMetaData users;
    private boolean guestAccessAllowed;
    private String usersFile;

    // security id -> user name
    private Hashtable contexts = new Hashtable();

    public JRunSecurityManager getJRunSecurityManager()
    {
        return this;
    }

    public void setGuestAccessAllowed( boolean guestAccessAllowed )
    {
        this.guestAccessAllowed = guestAccessAllowed;
    }

    public boolean isGuestAccessAllowed()
    {
        return guestAccessAllowed;
    }

    /**
     * Sets the path of the users file.
     */
    public void setUsersFile( String usersFile )
    {
        this.usersFile = usersFile;
    }

    /**
     * Reads the users file, and makes the server's own identity known.
     */
    public void start() throws Exception
    {
        String path = usersFile;
        if ( path == null )
            path = getServerProperties().getProperty( "jrun.server.rootdir" ) + "/SERVER-INF/jrun-users.xml";
        JRunUsersMetaData read = new JRunUsersMetaData();
        read.importXML( new File( path ).toURI().toURL() );
        users = read;
        contexts.put( JndiSecurityHelper.getServerIdentityPriveleged().getSecurityId(), String.valueOf( getServerName() ) );
        super.start();
    }

    /**
     * Returns the security context (the user name) of a security id, or null
     * when the id is unknown.
     */
    public Object getSecurityContext( Object securityId )
    {
        if ( NamingConstants.DEFAULT_SECURITY_ID.equals( securityId ) )
            return guestAccessAllowed ? NamingConstants.DEFAULT_SECURITY_ID : null;
        return securityId == null ? null : contexts.get( securityId );
    }

    /**
     * Checks a user's password and returns the new security id of the caller;
     * without a user name, the anonymous id when guests are allowed.
     *
     * @throws JRunSecurityException when the user is unknown or the password wrong
     */
    public Object authenticateSecurityContext( Object principal, Object credentials ) throws JRunSecurityException
    {
        if ( principal == null )
        {
            if ( guestAccessAllowed )
                return NamingConstants.DEFAULT_SECURITY_ID;
            throw new JRunSecurityException( RB.getString( this, "JRunSecurityManager.NoGuests" ) );
        }
        UserMetaData user = users.getUser( principal.toString() );
        if ( user == null || credentials == null || ! credentials.toString().equals( user.getPassword() ) )
            throw new JRunSecurityException( RB.getString( this, "JRunSecurityManager.AuthenticationFailed", principal ) );
        String id = new UID().toString();
        contexts.put( id, principal.toString() );
        return id;
    }
}
