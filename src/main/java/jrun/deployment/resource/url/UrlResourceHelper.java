package jrun.deployment.resource.url;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.naming.NamingException;

import jrun.deployment.resource.UrlResourceMetaData;
import jrun.naming.JndiSecurityHelper;

import solberel.util.RB;

/**
 * Binds and unbinds the URL resources of jrun-resources.xml: each is a
 * java.net.URL bound at its JNDI name.
 */
public class UrlResourceHelper
{
    // how long validation waits to connect and to read, in milliseconds
    private static final int TIMEOUT = 5000;

    /**
     * Binds the resource's URL at its JNDI name. A resource that asks for
     * validation is bound only if what its URL points to can be read.
     */
    public static void createUrlResource(UrlResourceMetaData metaData)
        throws UrlResourceValidationException, UrlResourceCreationException
    {
        URL url;
        try
        {
            url = new URL(metaData.getUrlValue());
        }
        catch (MalformedURLException e)
        {
            throw new UrlResourceCreationException(
                RB.getString(UrlResourceHelper.class, "UrlResourceHelper.badURL", metaData.getUrlValue()), e);
        }
        if (metaData.getValidate())
        {
            try
            {
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.getInputStream().close();
            }
            catch (IOException e)
            {
                throw new UrlResourceValidationException(
                    RB.getString(UrlResourceHelper.class, "UrlResourceHelper.unreadable", url), e);
            }
        }
        try
        {
            JndiSecurityHelper.rebind(metaData.getJndiName(), url);
        }
        catch (NamingException e)
        {
            throw new UrlResourceCreationException(e.toString(), e);
        }
    }

    /**
     * Unbinds the resource's URL.
     */
    public static void destroyUrlResource(UrlResourceMetaData metaData)
    {
        try
        {
            JndiSecurityHelper.getInitialContext(null).unbind(metaData.getJndiName());
        }
        catch (NamingException e)
        {
            // not bound
        }
    }
}
