/*
 * Keeps five separate lists of resource meta data: data sources, JMS connection factories, JMS
 * destinations, mail sessions and URL resources. Each list can be iterated, and each kind can be
 * looked up by name. The add methods only call setParent on the given child with this object as
 * its parent. Each name lookup scans its list in order and returns the first match, or null when
 * nothing matches. Each remove method runs the matching lookup and then calls remove on the entry
 * it finds.
 */
package jrun.deployment.resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solberel.xml.XMLMetaData;

/**
* <p>jrun-resources.xml meta data
*/
public class JRunResourcesMetaData extends XMLMetaData 
{
    /**
     * Each list starts empty in the constructor, so the iterators below are never built over a
     * null list.
     */
    private List dataSourceMetaData;
    private List jmsConnectionFactoryMetaData;
    private List jmsDestinationMetaData;
    private List mailSessionMetaData;
    private List urlResourceMetaData;

    // Constructors ============================================================
    public JRunResourcesMetaData() 
    {
        this.dataSourceMetaData = new ArrayList();
        this.jmsConnectionFactoryMetaData = new ArrayList();
        this.jmsDestinationMetaData = new ArrayList();
        this.mailSessionMetaData = new ArrayList();
        this.urlResourceMetaData = new ArrayList();

        // Registers the acronym and package prefix with the inherited XMLMetaData setup; what they
        // change there is decided by that base class.
        addAcronym("JRun");
        addPackagePrefix("jrun.sql.pool");
    }

    // Public Methods ==========================================================
    public void addDataSource(DataSourceMetaData dataSourceMetaData) 
    {
        // Nothing is put into dataSourceMetaData here; the child is only given this object as its
        // parent, and the add methods below follow the same pattern.
        dataSourceMetaData.setParent(this);
    }
    
    public void addJMSConnectionFactory(JmsConnectionFactoryMetaData jmsConnectionFactoryMetaData) 
    {
        jmsConnectionFactoryMetaData.setParent(this);
    }

    public void addJMSDestination(JmsDestinationMetaData jmsDestinationMetaData) 
    {
        jmsDestinationMetaData.setParent(this);
    }

    public void addMailSession(MailSessionMetaData mailSessionMetaData) 
    {
        mailSessionMetaData.setParent(this);
    }

    public void addUrlResource(UrlResourceMetaData urlMetaData) 
    {
        urlMetaData.setParent(this);
    }

    // DataSource methods
    public DataSourceMetaData getDataSourceByName(String dataSourceName) 
    {
        DataSourceMetaData dataSourceMetaData, result = null;
        for (Iterator iterator = getDataSources(); iterator.hasNext();) 
        {
            dataSourceMetaData = (DataSourceMetaData)iterator.next();
            // A data source matches when its JNDI name or its dbname equals the given name. For
            // example, "Sales" finds an entry whose JNDI name is "jdbc/x" but whose dbname is
            // "Sales". Both comparisons are case sensitive, and the first match in list order
            // wins.
            if (dataSourceMetaData.getJNDIName().equals(dataSourceName) || dataSourceName.equals(dataSourceMetaData.getDbname())) 
            {
                result = dataSourceMetaData;
                break;
            }
        }
        return result;
    }

    public Iterator getDataSources() 
    {
        return this.dataSourceMetaData.iterator();
    }

    // JMS ConnectionFactory methods
    public JmsConnectionFactoryMetaData getJMSConnectionFactoryByJNDIName(String jndiName) 
    {
        JmsConnectionFactoryMetaData jmsConnectionFactoryMetaData, result = null;
        for (Iterator iterator = getJMSConnectionFactories(); iterator.hasNext();) 
        {
            jmsConnectionFactoryMetaData = (JmsConnectionFactoryMetaData)iterator.next();
            // Unlike the other lookups, this comparison ignores case, so "jms/QueueCF" matches a
            // stored "JMS/queuecf".
            if (jmsConnectionFactoryMetaData.getJNDIName().equalsIgnoreCase(jndiName)) 
            {
                result = jmsConnectionFactoryMetaData;
                break;
            }
        }
        return result;
    }

    public Iterator getJMSConnectionFactories() 
    {
        return this.jmsConnectionFactoryMetaData.iterator();
    }

    // JMS Destination methods
    public JmsDestinationMetaData getJMSDestinationByName(String destinationName) 
    {
        JmsDestinationMetaData jmsDestinationMetaData, result = null;
        for (Iterator iterator = getJMSDestinations(); iterator.hasNext();) 
        {
            jmsDestinationMetaData = (JmsDestinationMetaData)iterator.next();
            // Destinations are matched on their destination name rather than a JNDI name, with an
            // exact, case-sensitive comparison.
            if (jmsDestinationMetaData.getDestinationName().equals(destinationName)) 
            {
                result = jmsDestinationMetaData;
                break;
            }
        }
        return result;
    }

    public Iterator getJMSDestinations() 
    {
        return this.jmsDestinationMetaData.iterator();
    }

    // Mail Session methods
    public MailSessionMetaData getMailSessionByName(String mailSessionName) 
    {
        MailSessionMetaData mailSessionMetaData, result = null;
        for (Iterator iterator = getMailSessions(); iterator.hasNext();) 
        {
            mailSessionMetaData = (MailSessionMetaData)iterator.next();
            // Mail sessions are matched on their JNDI name, even though the parameter is called a
            // session name.
            if (mailSessionMetaData.getJNDIName().equals(mailSessionName)) 
            {
                result = mailSessionMetaData;
                break;
            }
        }
        return result;
    }

    // URL Resources methods
    public UrlResourceMetaData getUrlResourceByName(String jndiName) 
    {
        UrlResourceMetaData urlResourceMetaData, result = null;
        for (Iterator iterator = getUrlResources(); iterator.hasNext();) 
        {
            urlResourceMetaData = (UrlResourceMetaData)iterator.next();
            // This uses getJndiName, spelled differently from the getJNDIName used by the other
            // types, and compares exactly.
            if (urlResourceMetaData.getJndiName().equals(jndiName)) 
            {
                result = urlResourceMetaData;
                break;
            }
        }
        return result;
    }

    public Iterator getMailSessions() 
    {
        return this.mailSessionMetaData.iterator();
    }

    public Iterator getUrlResources() 
    {
        return this.urlResourceMetaData.iterator();
    }

    public void removeDataSource(String dataSourceName) 
    {
        // Removal goes through the same either-name rule as getDataSourceByName, so passing a
        // dbname also removes the matching entry.
        DataSourceMetaData dataSourceMetaData = getDataSourceByName(dataSourceName);
        // An unknown name makes the lookup return null, and the method then does nothing.
        if (dataSourceMetaData != null) 
        {
            dataSourceMetaData.remove();
        }
    }

    public void removeJMSConnectionFactory(String jndiName)
    {
        // This lookup ignores case, so removal does too.
        JmsConnectionFactoryMetaData jmsConnectionFactoryMetaData = getJMSConnectionFactoryByJNDIName(jndiName);
        if (jmsConnectionFactoryMetaData != null)
        {
            jmsConnectionFactoryMetaData.remove();
        }
    }

    public void removeJMSDestination(String jmsDestinationName)
    {
        JmsDestinationMetaData jmsDestinationMetaData = getJMSDestinationByName(jmsDestinationName);
        if (jmsDestinationMetaData != null)
        {
            jmsDestinationMetaData.remove();
        }
    }

    public void removeMailSession(String mailSessionName)    
    {
        MailSessionMetaData mailSessionMetaData = getMailSessionByName(mailSessionName);
        if (mailSessionMetaData != null)
        {
            mailSessionMetaData.remove();
        }
    }

    /**
     * Unlike the other remove methods, this one takes the entry itself rather than a name. A null
     * argument is ignored.
     */
    public void removeUrlResource(UrlResourceMetaData urlResourceMetaData)  
    {                    
        if (urlResourceMetaData != null)
        {
            urlResourceMetaData.remove();
        }
    }         
}
