package jrun.mail;

import java.util.Properties;

/**
 * The mail service, bound at <code>jrun:service/MailService</code>: it binds
 * the javax.mail Sessions of the server's resources.
 */
public interface MailServiceInterface
{
    /**
     * Binds at <code>jndiName</code> a mail session made from the properties
     * of a mail session resource (jrun.deployment.resource.JmcHelper's names).
     */
    void createMailSession(String jndiName, Properties props) throws MailServiceException;

    /**
     * Unbinds the mail session at <code>jndiName</code>.
     */
    void removeMailSession(String jndiName) throws MailServiceException;
}
