package jrun.deployment.resource;

import solberel.xml.XMLMetaData;

/**
 * A <code>&lt;jms-connection-factory&gt;</code> of jrun-resources.xml.
 */
public class JmsConnectionFactoryMetaData extends XMLMetaData
{
    private String factoryName;
    private String jndiName;
    private String type;
    private String transport;
    private String username;
    private String password;
    private String authentication;

    public String getFactoryName()
    {
        return factoryName;
    }

    public void setFactoryName(String factoryName)
    {
        this.factoryName = factoryName;
    }

    public String getJNDIName()
    {
        return jndiName;
    }

    public void setJNDIName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTransport()
    {
        return transport;
    }

    public void setTransport(String transport)
    {
        this.transport = transport;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getAuthentication()
    {
        return authentication;
    }

    public void setAuthentication(String authentication)
    {
        this.authentication = authentication;
    }
}
