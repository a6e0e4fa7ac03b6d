package jrun.naming;

import java.net.InetAddress;

/**
 * Decides which clients may connect to the naming port. The class is named
 * by the system property jrun.naming.connection.filter.
 */
public interface JNDIConnectionFilterItfc
{
    boolean isAllowed( InetAddress client );
}
