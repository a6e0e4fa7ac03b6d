package solberel.license;

import solberel.kernel.ServiceAdapterMBean;

/**
 * The management interface of the licence service.
 */
public interface LicenseServiceMBean extends ServiceAdapterMBean
{
    /**
     * Returns true when only this machine's own addresses may connect.
     */
    boolean isSingleIP();
}
