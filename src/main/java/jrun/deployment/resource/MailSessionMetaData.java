package jrun.deployment.resource;

import solberel.xml.XMLMetaData;

/**
 * A <code>&lt;mail-session&gt;</code> of jrun-resources.xml. Every getter
 * answers "" for an unset value.
 */
public class MailSessionMetaData extends XMLMetaData
{
    private String jndiName;
    private String description;
    private String storeProtocol;
    private String transportProtocol;
    private String host;
    private String user;
    private String smtpHost;
    private String smtpUser;
    private String imapHost;
    private String imapUser;
    private String pop3Host;
    private String pop3User;
    private String from;
    private String debug;

    public String getJNDIName()
    {
        return text(jndiName);
    }

    public void setJNDIName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    public String getDescription()
    {
        return text(description);
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getStoreProtocol()
    {
        return text(storeProtocol);
    }

    public void setStoreProtocol(String storeProtocol)
    {
        this.storeProtocol = storeProtocol;
    }

    public String getTransportProtocol()
    {
        return text(transportProtocol);
    }

    public void setTransportProtocol(String transportProtocol)
    {
        this.transportProtocol = transportProtocol;
    }

    public String getHost()
    {
        return text(host);
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getUser()
    {
        return text(user);
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getSmtpHost()
    {
        return text(smtpHost);
    }

    public void setSmtpHost(String smtpHost)
    {
        this.smtpHost = smtpHost;
    }

    public String getSmtpUser()
    {
        return text(smtpUser);
    }

    public void setSmtpUser(String smtpUser)
    {
        this.smtpUser = smtpUser;
    }

    public String getImapHost()
    {
        return text(imapHost);
    }

    public void setImapHost(String imapHost)
    {
        this.imapHost = imapHost;
    }

    public String getImapUser()
    {
        return text(imapUser);
    }

    public void setImapUser(String imapUser)
    {
        this.imapUser = imapUser;
    }

    public String getPop3Host()
    {
        return text(pop3Host);
    }

    public void setPop3Host(String pop3Host)
    {
        this.pop3Host = pop3Host;
    }

    public String getPop3User()
    {
        return text(pop3User);
    }

    public void setPop3User(String pop3User)
    {
        this.pop3User = pop3User;
    }

    public String getFrom()
    {
        return text(from);
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getDebug()
    {
        return text(debug);
    }

    public void setDebug(String debug)
    {
        this.debug = debug;
    }

    private static String text(String value)
    {
        return value == null ? "" : value;
    }
}
