package jrun.deployment.resource;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;

import jrun.deployment.resource.url.UrlResourceCreationException;
import jrun.deployment.resource.url.UrlResourceHelper;
import jrun.deployment.resource.url.UrlResourceValidationException;
import jrun.jms.wrapper.JMSWrapper;
import jrun.jms.wrapper.enterprise.JRunWrapperFactory;
import jrun.mail.MailServiceException;
import jrun.mail.MailServiceInterface;
import jrun.naming.JndiSecurityHelper;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

public class ResourceDeployer extends ServiceAdapter implements ResourceDeployerMBean
{
  private ArrayList datasources = new ArrayList();


  private URL resourceFile;
  private JRunResourcesMetaData jrunResourcesMetaData = null;

  /**
   *  Initialize
   */
  public void init() throws Exception
  {
    String serverName =
        (String) server.invoke(new ObjectName(getDomainName(),
        "service", "JRunServer"), "getServerName", null, null);
    //set the jrun-resource file
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    resourceFile = classLoader.getResource("SERVER-INF/jrun-resources.xml");
  }

  public void start() throws Exception
  {
      //import the jrun resources from the resource file
      try
      {
        jrunResourcesMetaData = new JRunResourcesMetaData();
        jrunResourcesMetaData.importXML(resourceFile);
      }
      catch (Exception e)
      {
        String message =
            RB.getString(this, "ResourceDeployer.parseException");
        getLogger().logError(message, e);
      }

      // start data sources
      startDataSources();

      // deploy the jms connection factories
      deployJMSConnectionFactories();

      // create mail sessions
      createMailSessions();

      // deploy jms destinations
      deployJMSDestinations();

      // create the URL type resources
      createUrlResources();
  }

  /**
   * Create all the UrlResource-type resources configured in the JRunResourceMetaData
   *
   * @throws Exception if there is an error.
   */
  private void createUrlResources() throws Exception
  {
     Iterator i = jrunResourcesMetaData.getUrlResources();
     while (i.hasNext()) {
        UrlResourceMetaData urlMetaData = null;
        try {
           urlMetaData = (UrlResourceMetaData) i.next();
           UrlResourceHelper.createUrlResource(urlMetaData);
        }
        catch (UrlResourceValidationException urve) {
           String message = RB.getString(this,
              "ResourceDeployer.url.validateUrlResourceFailed",
              urlMetaData != null ? urlMetaData.getJndiName() : "");
           getLogger().logWarning(message);
        }
        catch (UrlResourceCreationException urce) {
           String message = RB.getString(this,
              "ResourceDeployer.url.createUrlResourceFailed",
              urlMetaData != null ? urlMetaData.getJndiName() : "",
              urce.getMessage());
           getLogger().logError(message);
        }
     }
  }

  @SuppressWarnings("unchecked")
  private void createMailSessions() throws Exception
  {
     try
     {
        // lookup mail service
        MailServiceInterface service = (MailServiceInterface)
           JndiSecurityHelper.getInitialContext(null).lookup("jrun:service/MailService");
        // loop through each MailSessionMetaData object and create the mail session
        Iterator sessionIterator = jrunResourcesMetaData.getMailSessions();
        while(sessionIterator.hasNext())
        {
           MailSessionMetaData mailSessionMetaData = (MailSessionMetaData)sessionIterator.next();
           String jndiName = mailSessionMetaData.getJNDIName();
           try
           {
              // create properties object and call mailservice to create the session
              Properties properties = JmcHelper.toProperties(mailSessionMetaData);
              service.createMailSession(jndiName, properties);
           }
           catch (MailServiceException mse)
           {
              String message = RB.getString(this,
                "ResourceDeployer.mail.createSessionFailed", jndiName);
              getLogger().logError(message, mse);
           }
        }
     }
     catch (NameNotFoundException nnfe)
     {
        String message = RB.getString(this, "ResourceDeployer.mail.serviceNotFound");
        getLogger().logDebug(message, nnfe);
     }
  }

  /**
   * Deploy JMS ConnectionFactories configured in the JRunResourceMetaData
   *
   * @throws Exception if there is an error.
   */
  private void deployJMSConnectionFactories() throws Exception
  {
    Iterator i = jrunResourcesMetaData.getJMSConnectionFactories();

    while (i.hasNext())
    {
      JmsConnectionFactoryMetaData jmsConnectionFactoryMetaData =
          (JmsConnectionFactoryMetaData)i.next();
      deployJMSConnectionFactory(jmsConnectionFactoryMetaData);
    }
  }

  /**
   * Deploy a JMS ConnectionFactory
   *
   * @param metaData the JMSConnectionFactoryMetaData info describing the
   *        ConnectionFactory to deploy.
   */
  private void deployJMSConnectionFactory(
      JmsConnectionFactoryMetaData metaData
    ) throws Exception
  {
    JRunWrapperFactory.getConnectionFactoryWrapper(metaData);
  }

  /**
   * Deploy JMS Destinations configured in the JRunResourceMetaData
   *
   */
  private void deployJMSDestinations() throws Exception
  {
    Iterator i = jrunResourcesMetaData.getJMSDestinations();

    while (i.hasNext())
    {
        JmsDestinationMetaData metaData = (JmsDestinationMetaData)i.next();
        deployJMSDestination(metaData);
    }
  }

  private void deployJMSDestination(JmsDestinationMetaData metaData) throws Exception
  {
    JRunWrapperFactory.setupDestination(metaData);
  }

  /**
   * Iterate through the data source meta data objects and add
   * JRunDataSource services for them
   *
   * @throws Exception The exception
   */
  private void startDataSources() throws Exception
  {
     Iterator i = jrunResourcesMetaData.getDataSources();
     ObjectInstance datasource;

     if (i.hasNext())
     {
        while (i.hasNext()) {
           DataSourceMetaData dataSourceMetadata = (DataSourceMetaData) i.next();
           datasource = addDataSourceService(dataSourceMetadata);

          try
           {
              server.invoke(datasource.getObjectName(),
                            "start",
                            new Object[0],
                            new String[0]);
           }
          catch (javax.management.RuntimeMBeanException re)
          {
             Exception e = re.getTargetException();
             getLogger().logError(e.getMessage(), e);
          }
        }
     }
     else
     {
        if (getLogger().isInfoEnabled())
        {
           String message = RB.getString(this, "ResourceDeployer.noDataSourcesConfigured");
           getLogger().logInfo(message);
        }
     }
  }

  /**
   * Return the names of configured destinations
   *
   */
  public synchronized String[] getDestinationNames() throws Exception
  {
     List dest = new ArrayList();
     Iterator i = jrunResourcesMetaData.getJMSDestinations();

     while (i.hasNext())
     {
        JmsDestinationMetaData metaData = (JmsDestinationMetaData)i.next();
        dest.add(metaData.getDestinationName());
     }

     String[] result = new String[dest.size()];
     dest.toArray(result);
     return result;
  }

  /**
   * Obtain the properties for the named destination, if it exists
   */
  public synchronized Properties getDestinationProps(String name) throws Exception {
     JmsDestinationMetaData metaData = jrunResourcesMetaData.getJMSDestinationByName(name);
     return JmcHelper.toProperties(metaData);
  }

  public synchronized void setDestinationProps(String oldName, Properties props) throws Exception
  {
     removeDestination(oldName);
     JmsDestinationMetaData metaData = JmcHelper.toJmsDestinationMetaData(props);
     addDestination(metaData);
  }

  public synchronized void addDestination(String destName, Properties props)
    throws Exception
  {
     props.setProperty("destinationName", destName);
     JmsDestinationMetaData metaData = JmcHelper.toJmsDestinationMetaData(props);
     addDestination(metaData);
  }

  public synchronized void addDestination(JmsDestinationMetaData metaData)
    throws Exception
  {
      // deploy the destination
      deployJMSDestination(metaData);
      // add the JMS META data object
      jrunResourcesMetaData.addJMSDestination(metaData);
      // and export to file
      jrunResourcesMetaData.exportDocument();
  }

  public synchronized void removeDestination(String destName) throws Exception
  {
     JMSWrapper wrapper = JRunWrapperFactory.getJMSWrapper(getServerName());
     JmsDestinationMetaData meta = jrunResourcesMetaData.getJMSDestinationByName(destName);
     jrunResourcesMetaData.removeJMSDestination(destName);
     wrapper.removeDestination(destName, meta.getJNDIName());
     jrunResourcesMetaData.exportDocument();
  }

  /**
   * Return the names of configured connection factories
   */
  public synchronized String[] getConnectionFactoryNames() throws Exception {
     List factories = new ArrayList();
     Iterator i = jrunResourcesMetaData.getJMSConnectionFactories();

     while (i.hasNext()) {
        JmsConnectionFactoryMetaData metaData = (JmsConnectionFactoryMetaData)i.next();
        String name = metaData.getJNDIName();
        factories.add(name);
     }

     String[] result = new String[factories.size()];
     factories.toArray(result);
     return result;
  }

  /**
   * Obtain the properties for the named connection factory, if it exists
   */
  public synchronized Properties getConnectionFactoryProps(String name) throws Exception {
     JmsConnectionFactoryMetaData metaData = jrunResourcesMetaData.getJMSConnectionFactoryByJNDIName(name);
     return JmcHelper.toProperties(metaData);
  }

  public synchronized void setConnectionFactoryProps(String oldName, Properties props) throws Exception {
     removeConnectionFactory(oldName);

     // possible that the connection factory name has previously changed,
     // if so, use this new name.
     String newName = props.getProperty("jndiName");
     if ( newName != null && newName.length() > 0 && ! newName.equalsIgnoreCase(oldName) )
     {
        oldName = newName;
     }

     addConnectionFactory(oldName, props);
  }

  public synchronized void addConnectionFactory(String name, Properties props) throws Exception
  {
     if (!name.startsWith("jms/"))
        name = "jms/" + name;
     props.setProperty("jndiName", name);
     JmsConnectionFactoryMetaData metaData = JmcHelper.toJmsConnectionFactoryMetaData(props);
     deployJMSConnectionFactory(metaData);
     jrunResourcesMetaData.addJMSConnectionFactory(metaData);
     jrunResourcesMetaData.exportDocument();
  }

  public synchronized void removeConnectionFactory(String name) throws Exception
  {
     String jndiName = name;
     if (name.startsWith("jms/"))
     {
        jndiName = name.substring(4, name.length()); //strip the jms/
     }
     JMSWrapper wrapper = JRunWrapperFactory.getJMSWrapper(getServerName());
     Context ctx = wrapper.getJMSContext();
     ctx.unbind(jndiName);
     jrunResourcesMetaData.removeJMSConnectionFactory(name);
     jrunResourcesMetaData.exportDocument();
  }

  /**
   * Return the names of configured mail sessions.
   */
  @SuppressWarnings("unchecked")
  public synchronized String[] getMailSessionNames() throws Exception
  {
     List sessions = new ArrayList();
     Iterator i = jrunResourcesMetaData.getMailSessions();

     while (i.hasNext())
     {
        MailSessionMetaData metaData = (MailSessionMetaData)i.next();
        String name = metaData.getJNDIName();
        sessions.add(name);
     }

     String[] result = new String[sessions.size()];
     sessions.toArray(result);
     return result;
  }

  /**
   * Obtain the properties for the named mail session, if it exists
   */
  public synchronized Properties getMailSessionProps(String name) throws Exception {
     Properties result = null;
     Iterator it = jrunResourcesMetaData.getMailSessions();

     while ( it.hasNext() )
     {
        MailSessionMetaData metaData = (MailSessionMetaData)it.next();

        if ( metaData.getJNDIName().equalsIgnoreCase(name) )
        {
           result = JmcHelper.toProperties(metaData);
           break;
        }
     }

     return result;
  }

  public synchronized void setMailSessionProps(String oldName, Properties props) throws Exception {
     removeMailSession(oldName);

     // possible that the mail session name has previously changed,
     // if so, use this new name.
     String newName = props.getProperty("jndiName");
     if ( newName != null && newName.length() > 0 && ! newName.equalsIgnoreCase(oldName) )
     {
        oldName = newName;
     }

     addMailSession(oldName, props);
  }

  public synchronized void addMailSession(String name, Properties props) throws Exception
  {
     props.setProperty("jndiName", name);
     MailSessionMetaData metaData = JmcHelper.toMailSessionMetaData(props);
     addMailSession(metaData);
  }

  public synchronized void addMailSession(MailSessionMetaData metaData) throws Exception
  {
     // lookup mail service
     MailServiceInterface service = (MailServiceInterface)
     JndiSecurityHelper.getInitialContext(null).lookup("jrun:service/MailService");
     Properties p = JmcHelper.toProperties(metaData);
     service.createMailSession(metaData.getJNDIName(), p);
     jrunResourcesMetaData.addMailSession(metaData);
     jrunResourcesMetaData.exportDocument();
  }

  public synchronized void removeMailSession(String name) throws Exception
  {
     MailServiceInterface service = (MailServiceInterface)
     JndiSecurityHelper.getInitialContext(null).lookup("jrun:service/MailService");
     service.removeMailSession(name);
     jrunResourcesMetaData.removeMailSession(name);
     jrunResourcesMetaData.exportDocument();
  }

  public void createDataSource(Properties properties) throws Exception
  {
     DataSourceMetaData dataSourceMetaData = JmcHelper.toDataSourceMetaData(properties);
     setDefaultEncryption(properties, dataSourceMetaData);
     jrunResourcesMetaData.addDataSource(dataSourceMetaData);
     dataSourceMetaData.exportDocument();

     // now add the service
     ObjectInstance datasource = addDataSourceService(dataSourceMetaData);
     try
     {
        server.invoke(datasource.getObjectName(),
                      "start",
                      new Object[0],
                      new String[0]);
     }
     catch (javax.management.RuntimeMBeanException re)
     {
        Exception e = re.getTargetException();
        getLogger().logError(e.getMessage(), e);
        throw re;
     }
  }

  public void removeDataSource(String dbname) throws Exception
  {
     ObjectName objectName =
      new ObjectName("DefaultDomain:service=JRunDataSource-" + dbname);

     try
     {
        server.invoke(objectName,
                      "stop",
                      new Object[0],
                      new String[0]);
     }
     catch (javax.management.RuntimeMBeanException re)
     {
        Exception e = re.getTargetException();
        getLogger().logError(e.getMessage(), e);
        throw e;
     }

     // remove the JRunDataSource MBean
     try
     {
        server.unregisterMBean(objectName);
     }
     catch(Exception e)
     {
        getLogger().logError(e.getMessage(), e);
        throw e;
     }

     // remove the data source and export
     jrunResourcesMetaData.removeDataSource(dbname);
     jrunResourcesMetaData.exportDocument();

  }

  public ObjectInstance addDataSourceService(DataSourceMetaData dataSourceMetaData) throws Exception
  {
     String dbname = dataSourceMetaData.getDbname();
     ObjectName objectName =
         new ObjectName("DefaultDomain:service=JRunDataSource-" + dbname);

     String className = "jrun.sql.management.DataSourceService";
     ObjectInstance datasource = null;

     try
     {
        // Create the DataSourceService
        datasource = server.createMBean(className, objectName, new Object[]{dataSourceMetaData}, new String[]{"jrun.sql.pool.JDBCPoolMetaData"});
     }
     catch(Exception ine)
     {
       getLogger().logError(ine.getMessage(), ine);
       throw ine;
     }
     return datasource;
  }

  /**
   * Retrieves a list of url names that we have configured
   *
   * @return  A list of URL resource names
   *
   * @throws Exception on occurance of error.
   */
  public String[] getUrlResourceNames() throws Exception
  {
     String[] resultNameList = null;
     Iterator i = jrunResourcesMetaData.getUrlResources();

     if (i != null && i.hasNext())
     {
        Vector vecNames = new Vector();
        while (i.hasNext()) {
          vecNames.add(((UrlResourceMetaData) i.next()).getJndiName());
        }
        resultNameList = (String[]) vecNames.toArray(new String[vecNames.size()]);
     }
     return resultNameList;
  }

  /**
   * Obtain the properties for the named url source, if it exists
   *
   * @param strUrlName  The location of the URL resource we want
   *
   * @return            The properties of the URL resource, or null if it does not exist
   *
   * @throws Exception  On occurance of error
   */
  public Properties getUrlResourceProps(String strUrlName) throws Exception
  {
     Properties propsResult = null;
     UrlResourceMetaData urlMetaData = jrunResourcesMetaData.getUrlResourceByName(strUrlName);
     if (urlMetaData != null)
     {
        propsResult = JmcHelper.toProperties(urlMetaData);
     }
     return propsResult;
  }

  /**
   * Sets the resource properties for a URL resource
   *
   * @param strJndiName     The JNDI name of the resource to be changed.
   * @param props           The properties for that resource.
   *
   * @throws Exception      On occurance of error.
   */
  public void setUrlResourceProps(String strJndiName, Properties props) throws Exception
  {
     removeUrlResource(strJndiName);

     // possible that the URL resource name has previously changed,
     // if so, use this new name.
     String newName = props.getProperty("jndiName");
     if ( newName != null && newName.length() > 0 && ! newName.equalsIgnoreCase(strJndiName) )
     {
        strJndiName = newName;
     }

     addUrlResource(strJndiName, props);
  }

  /**
   * This method creates a resource based on the specified properties.
   *
   * @param strJndiName  The JNDI name of the URL Resource that is to be added
   * @param props        The properties for the resource
   *
   * @throws Exception on occurance of error.
   */
  public void addUrlResource(String strJndiName, Properties props) throws Exception {
    // set the correct JNDI name
    props.setProperty("jndiName", strJndiName);
    UrlResourceMetaData urlMetaData = JmcHelper.toUrlResourceMetaData(props);

    UrlResourceHelper.createUrlResource(urlMetaData);
    jrunResourcesMetaData.addUrlResource(urlMetaData);
    jrunResourcesMetaData.exportDocument();
  }


  /**
   * Removes the URL resource named by the JNDI lookup name.
   *
   * @param strUrlName The JNDI name of the resource to be removed
   *
   * @throws Exception  On occurance of error
   */
  public void removeUrlResource(String strUrlName) throws Exception {
    UrlResourceMetaData urlMetaData = jrunResourcesMetaData.getUrlResourceByName(strUrlName);
    if (urlMetaData != null)
    {
        UrlResourceHelper.destroyUrlResource(urlMetaData);
        jrunResourcesMetaData.removeUrlResource(urlMetaData);
        jrunResourcesMetaData.exportDocument();
    }
  }

   private void setDefaultEncryption(Properties properties, DataSourceMetaData dataSourceMetaData)
   {
      //Set a boolean variable to enable/disable password encryption
      boolean encrypt = true;

      if (properties.getProperty("encrypted") != null)
      {
         encrypt = Boolean.valueOf(properties.getProperty("encrypted")).booleanValue();
         dataSourceMetaData.setEncrypted(encrypt);
      }
      else
         dataSourceMetaData.setEncrypted(true);
     //if no encryption class was given, use the default

      if (properties.getProperty("encryptionClass") != null)
      {
            dataSourceMetaData.setEncryptionClass(properties.getProperty("encryptionClass"));
      }
      else
            dataSourceMetaData.setEncryptionClass("jrun.security.JRunCrypterForTwofish");
     return;
   }

}
