package jrun.security;

import solberel.kernel.ServiceAdapterMBean;

/**
 * The management interface of the security service.
 */
public interface JRunSecurityManagerMBean extends ServiceAdapterMBean
{
    /**
     * Returns the security manager itself, which the naming service uses.
     */
    JRunSecurityManager getJRunSecurityManager();
}
