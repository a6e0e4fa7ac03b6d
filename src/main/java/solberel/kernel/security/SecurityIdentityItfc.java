package solberel.kernel.security;

import jrun.security.JRunSecurityException;

/**
 * An identity under which code calls the server's services.
 */
public interface SecurityIdentityItfc
{
    /**
     * Returns the security id that stands for this identity.
     */
    Object getSecurityId() throws JRunSecurityException;
}
