package jrun.naming;

/**
 * The security id that a client's naming proxy sends with each call.
 */
public interface SecureBinding
{
    void setSecurityID( Object securityID );
    Object getSecurityID();
}
