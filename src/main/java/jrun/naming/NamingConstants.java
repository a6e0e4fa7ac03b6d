package jrun.naming;

/**
 * Defaults of the naming service.
 */
public interface NamingConstants
{
    /** The ORB's host; null for this host's name. */
    String DEFAULT_ORB_HOST = null;

    /** The security id of a client that did not authenticate. */
    String DEFAULT_SECURITY_ID = "Anonymous";
}
