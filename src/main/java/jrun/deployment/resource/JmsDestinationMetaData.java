package jrun.deployment.resource;

import solberel.xml.XMLMetaData;

/**
 * A <code>&lt;jms-destination&gt;</code> (queue or topic) of jrun-resources.xml.
 */
public class JmsDestinationMetaData extends XMLMetaData
{
    private String jndiName;
    private String destinationName;
    private String destinationType;

    public String getJNDIName()
    {
        return jndiName;
    }

    public void setJNDIName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    public String getDestinationName()
    {
        return destinationName;
    }

    public void setDestinationName(String destinationName)
    {
        this.destinationName = destinationName;
    }

    public String getDestinationType()
    {
        return destinationType;
    }

    public void setDestinationType(String destinationType)
    {
        this.destinationType = destinationType;
    }
}
