package jrun.mail;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import jrun.naming.JndiSecurityHelper;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * The mail service of a server, bound at <code>jrun:service/MailService</code>.
 * A mail session is bound as a Reference holding its javax.mail properties;
 * each lookup, in the server or in a client, gets a javax.mail.Session made
 * from them by {@link SessionFactory}.
 */
public class MailService extends ServiceAdapter implements MailServiceInterface
{
    private static final String JNDI_NAME = "jrun:service/MailService";

    // the properties of a mail session resource that are javax.mail properties:
    // smtpHost is mail.smtp.host
    private static final String[] MAIL_PROPERTIES = {
        "storeProtocol", "transportProtocol", "host", "user", "smtpHost", "smtpUser",
        "imapHost", "imapUser", "pop3Host", "pop3User", "from", "debug"
    };

    public void init() throws Exception
    {
        JndiSecurityHelper.rebind(JNDI_NAME, this);
        super.init();
    }

    public void destroy() throws Exception
    {
        JndiSecurityHelper.getInitialContext(null).unbind(JNDI_NAME);
        super.destroy();
    }

    public void createMailSession(String jndiName, Properties props) throws MailServiceException
    {
        Reference ref = new Reference(Session.class.getName(), SessionFactory.class.getName(), null);
        for (int i = 0; i < MAIL_PROPERTIES.length; i++)
        {
            String value = props.getProperty(MAIL_PROPERTIES[i]);
            if (value != null && value.length() > 0)
                ref.add(new StringRefAddr(toMailProperty(MAIL_PROPERTIES[i]), value));
        }
        try
        {
            JndiSecurityHelper.rebind(jndiName, ref);
        }
        catch (NamingException e)
        {
            throw new MailServiceException(RB.getString(this, "MailService.bindFailed", jndiName), e);
        }
    }

    public void removeMailSession(String jndiName) throws MailServiceException
    {
        try
        {
            JndiSecurityHelper.getInitialContext(null).unbind(jndiName);
        }
        catch (NamingException e)
        {
            throw new MailServiceException(RB.getString(this, "MailService.unbindFailed", jndiName), e);
        }
    }

    // smtpHost -> mail.smtp.host
    private static String toMailProperty(String name)
    {
        StringBuffer sb = new StringBuffer("mail.");
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (Character.isUpperCase(c))
                sb.append('.').append(Character.toLowerCase(c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Makes a javax.mail.Session from the properties a mail session's
     * Reference holds.
     */
    public static class SessionFactory implements ObjectFactory
    {
        public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env)
        {
            if (!(obj instanceof Reference) || !Session.class.getName().equals(((Reference) obj).getClassName()))
                return null;
            Properties props = new Properties();
            for (Enumeration e = ((Reference) obj).getAll(); e.hasMoreElements();)
            {
                RefAddr addr = (RefAddr) e.nextElement();
                props.setProperty(addr.getType(), (String) addr.getContent());
            }
            return Session.getInstance(props);
        }
    }
}
