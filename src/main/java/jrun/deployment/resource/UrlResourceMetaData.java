package jrun.deployment.resource;

import solberel.xml.XMLMetaData;

/**
 * A <code>&lt;url-resource&gt;</code> of jrun-resources.xml: a java.net.URL
 * bound at a JNDI name.
 */
public class UrlResourceMetaData extends XMLMetaData
{
    private String description;
    private String jndiName;
    private String urlValue;
    private String urlType;
    private boolean validate;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getJndiName()
    {
        return jndiName;
    }

    public void setJndiName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    public String getUrlValue()
    {
        return urlValue;
    }

    public void setUrlValue(String urlValue)
    {
        this.urlValue = urlValue;
    }

    public String getUrlType()
    {
        return urlType;
    }

    public void setUrlType(String urlType)
    {
        this.urlType = urlType;
    }

    public boolean getValidate()
    {
        return validate;
    }

    public void setValidate(boolean validate)
    {
        this.validate = validate;
    }
}
