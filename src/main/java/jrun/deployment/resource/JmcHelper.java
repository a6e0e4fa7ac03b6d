/*
 * Translates between flat java.util.Properties maps keyed by the JMC property names declared below
 * and five resource metadata beans: data sources, JMS destinations, JMS connection factories, mail
 * sessions and URL resources. Each to...MetaData method reads one Properties object into a newly
 * created bean, and each toProperties overload goes the other way, filling a new Properties object
 * from a bean. The methods are static and keep no state, so they can be called in any order and
 * from any thread that owns its arguments. Both directions read the same name constants, so
 * renaming a key changes reading and writing together.
 */
package jrun.deployment.resource;

import java.util.Properties;

/**
 * Convertion Helper for JMC properties to/from resource metadata
 */
public class JmcHelper
{
    
    // jmc property names
    public static final String JMCPROP_DESCRIPTION = "description";
    /**
     * The jndiName key is read and written by all five converters. Keys are matched
     * case-sensitively by Properties, so the exact spelling of each constant is what a caller's
     * map must use.
     */
    public static final String JMCPROP_JNDINAME = "jndiName";
    public static final String JMCPROP_URLVALUE = "URLValue";
    public static final String JMCPROP_URLTYPE = "URLType";
    public static final String JMCPROP_VALIDATE = "validate";
    public static final String JMCPROP_STOREPROTOCOL = "storeProtocol";
    public static final String JMCPROP_TRANSPORTPROTOCOL = "transportProtocol";
    public static final String JMCPROP_HOST = "host";
    /**
     * "user" is used only by the mail session converters, while "username" further down is shared
     * by the data source and JMS connection factory converters; the two keys are never mixed.
     */
    public static final String JMCPROP_USER = "user";
    public static final String JMCPROP_SMTPHOST = "smtpHost";
    public static final String JMCPROP_SMTPUSER = "smtpUser";
    public static final String JMCPROP_IMAPHOST = "imapHost";
    public static final String JMCPROP_IMAPUSER = "imapUser";
    public static final String JMCPROP_POP3HOST = "pop3Host";
    public static final String JMCPROP_POP3USER = "pop3User";
    public static final String JMCPROP_FROM = "from";
    public static final String JMCPROP_DEBUG = "debug";
    public static final String JMCPROP_DESTINATIONNAME = "destinationName";
    public static final String JMCPROP_DESTINATIONTYPE = "destinationType";
    /**
     * This key is all lowercase, unlike most others here, so a map holding "factoryName" would not
     * match it and the factory name would be read as null.
     */
    public static final String JMCPROP_FACTORYNAME = "factoryname";
    public static final String JMCPROP_TYPE = "type";
    public static final String JMCPROP_TRANSPORT = "transport";
    public static final String JMCPROP_USERNAME = "username";
    public static final String JMCPROP_PASSWORD = "password";
    public static final String JMCPROP_AUTHENTICATION = "authentication";
    public static final String JMCPROP_DBNAME = "dbname";
    public static final String JMCPROP_DRIVER = "driver";
    public static final String JMCPROP_URL = "url";
    public static final String JMCPROP_ISOLATIONLEVEL = "isolationLevel";
    public static final String JMCPROP_NATIVERESULTS = "nativeResults";
    public static final String JMCPROP_TRANSACTIONDOMAIN = "transactionDomain";
    public static final String JMCPROP_INITIALCONNECTIONS = "initialConnections";
    public static final String JMCPROP_MINIMUMSIZE = "minimumSize";
    public static final String JMCPROP_MAXIMUMSIZE = "maximumSize";
    public static final String JMCPROP_MAXIMUMSOFT = "maximumSoft";
    public static final String JMCPROP_DISABLEPOOLING = "disablePooling";
    public static final String JMCPROP_CONNECTIONTIMEOUT = "connectionTimeout";
    public static final String JMCPROP_USERTIMEOUT = "userTimeout";
    public static final String JMCPROP_SKIMMERFREQUENCY = "skimmerFrequency";
    public static final String JMCPROP_SHRINKBY = "shrinkBy";
    public static final String JMCPROP_VALIDATIONQUERY = "validationQuery";
    public static final String JMCPROP_DEBUGGING = "debugging";
    public static final String JMCPROP_CACHEENABLED = "cacheEnabled";
    public static final String JMCPROP_CACHESIZE = "cacheSize";
    public static final String JMCPROP_CACHEREFRESHINTERVAL = "cacheRefreshInterval";
    public static final String JMCPROP_REMOVEONEXCEPTIONS = "removeOnExceptions";
    public static final String JMCPROP_POOLSTATEMENTS = "poolStatements";    
    
    /**
     * Convert properties type into DataSourceMetaData
     */
    public static DataSourceMetaData toDataSourceMetaData(
        Properties props)
    {
    	// Any field not set below keeps whatever value the new bean starts with, which is how
    	// absent numeric and boolean keys end up with defaults.
    	DataSourceMetaData metaData = new DataSourceMetaData();
        
        // put the properties into the metaData object
        metaData.setDbname(props.getProperty(JMCPROP_DBNAME));
        // String-valued keys are copied as-is, including dbname above. An absent key stores null,
        // and getProperty also falls back to any defaults Properties object chained to props
        // before returning null.
        metaData.setJNDIName(props.getProperty(JMCPROP_JNDINAME));
        metaData.setDriver(props.getProperty(JMCPROP_DRIVER));
        metaData.setURL(props.getProperty(JMCPROP_URL));
        metaData.setUserName(props.getProperty(JMCPROP_USERNAME));
        metaData.setPassword(props.getProperty(JMCPROP_PASSWORD));
        metaData.setIsolationLevel(props.getProperty(JMCPROP_ISOLATIONLEVEL));
        // Boolean.valueOf yields true only for "true" in any letter case. "yes", "1" or "on" all
        // give false, and the null guard leaves the bean's value untouched when the key is
        // missing.
        if (props.getProperty(JMCPROP_NATIVERESULTS) != null) {
           	metaData.setNativeResults(Boolean.valueOf(
        	 	props.getProperty(JMCPROP_NATIVERESULTS)));
        }
        metaData.setTransactionDomain(props.getProperty(
            JMCPROP_TRANSACTIONDOMAIN));
        // Integer.parseInt does not trim, so "10" gives 10 but "10 " or "" throws
        // NumberFormatException. The exception is not caught here, so one bad number aborts the
        // whole conversion and returns no bean.
        if (props.getProperty(JMCPROP_INITIALCONNECTIONS) != null) {
            metaData.setInitialConnections(Integer.parseInt(
                props.getProperty(JMCPROP_INITIALCONNECTIONS)));
        }
        if (props.getProperty(JMCPROP_MINIMUMSIZE) != null) {
            metaData.setMinimumSize(Integer.parseInt(props.getProperty(
                JMCPROP_MINIMUMSIZE)));
        }
        if (props.getProperty(JMCPROP_MAXIMUMSIZE) != null) {
            metaData.setMaximumSize(Integer.parseInt(props.getProperty(
                JMCPROP_MAXIMUMSIZE)));
        }
        if (props.getProperty(JMCPROP_MAXIMUMSOFT) != null) {
            metaData.setMaximumSoft(Boolean.valueOf(
                props.getProperty(JMCPROP_MAXIMUMSOFT)));
        }
        // The same pattern holds for every boolean key: an absent key keeps the default, and a
        // present key that is not "true" sets false.
        if (props.getProperty(JMCPROP_DISABLEPOOLING) != null) {
            metaData.setDisablePooling(Boolean.valueOf(props.getProperty(
                JMCPROP_DISABLEPOOLING)));
        }
        if (props.getProperty(JMCPROP_CONNECTIONTIMEOUT) != null) {
            metaData.setConnectionTimeout(Integer.parseInt(
                props.getProperty(JMCPROP_CONNECTIONTIMEOUT)));
        }
        if (props.getProperty(JMCPROP_USERTIMEOUT) != null) {
            metaData.setUserTimeout(Integer.parseInt(
                props.getProperty(JMCPROP_USERTIMEOUT)));
        }
        // Each remaining numeric key follows the same parse rule. A value beyond the int range,
        // such as "3000000000", also throws NumberFormatException.
        if (props.getProperty(JMCPROP_SKIMMERFREQUENCY) != null) {
            metaData.setSkimmerFrequency(Integer.parseInt(
                props.getProperty(JMCPROP_SKIMMERFREQUENCY)));
        }
        if (props.getProperty(JMCPROP_SHRINKBY) != null) {
            metaData.setShrinkBy(Integer.parseInt(
                props.getProperty(JMCPROP_SHRINKBY)));
        }
        // The validation query is a plain string, so it is copied without a guard and becomes null
        // when absent.
        metaData.setValidationQuery(props.getProperty(JMCPROP_VALIDATIONQUERY));
        if (props.getProperty(JMCPROP_DEBUGGING) != null) {
            metaData.setDebugging(Boolean.valueOf(
                props.getProperty(JMCPROP_DEBUGGING)));
        }
        if (props.getProperty(JMCPROP_CACHEENABLED) != null) {
            metaData.setCacheEnabled(Boolean.valueOf(
                props.getProperty(JMCPROP_CACHEENABLED)));
        }
        // Cache size and refresh interval are parsed like the pool sizes; negative text such as
        // "-1" parses successfully, because no range check is made here.
        if (props.getProperty(JMCPROP_CACHESIZE) != null) {
            metaData.setCacheSize(Integer.parseInt(
                props.getProperty(JMCPROP_CACHESIZE)));
        }
        if (props.getProperty(JMCPROP_CACHEREFRESHINTERVAL) != null) {
            metaData.setCacheRefreshInterval(Integer.parseInt(
                props.getProperty(JMCPROP_CACHEREFRESHINTERVAL)));
        }
        if (props.getProperty(JMCPROP_REMOVEONEXCEPTIONS) != null) {
            metaData.setRemoveOnExceptions(Boolean.valueOf(
                props.getProperty(JMCPROP_REMOVEONEXCEPTIONS)));
        }
        if (props.getProperty(JMCPROP_POOLSTATEMENTS) != null) {
            metaData.setPoolStatements(Boolean.valueOf(
                props.getProperty(JMCPROP_POOLSTATEMENTS)));
        }
        // The returned bean is new on every call and holds no reference to props.
        return metaData;
    }

    /**
     * Convert properties type into JmsDestinationMetaData
     */
    public static JmsDestinationMetaData toJmsDestinationMetaData(
        Properties props)
    {
    	JmsDestinationMetaData metaData = new JmsDestinationMetaData();
        
        // put the properties into the metaData object
        metaData.setJNDIName(props.getProperty(JMCPROP_JNDINAME));
        // All three destination fields are strings copied directly, so missing keys become null.
        // The matching toProperties overload skips nulls, so such keys stay absent after a round
        // trip.
        metaData.setDestinationName(props.getProperty(JMCPROP_DESTINATIONNAME));
        metaData.setDestinationType(props.getProperty(JMCPROP_DESTINATIONTYPE));
        return metaData;
    }
    
    /**
     * Convert properties type into JmsConnectionFactoryMetaData
     */
    public static JmsConnectionFactoryMetaData toJmsConnectionFactoryMetaData(
        Properties props)
    {
    	JmsConnectionFactoryMetaData metaData = new JmsConnectionFactoryMetaData();
        
        // put the properties into the metaData object
        metaData.setFactoryName(props.getProperty(JMCPROP_FACTORYNAME));
        // Every connection factory field is a string, so no parsing happens and this method cannot
        // throw on malformed values, only on a null props argument.
        metaData.setJNDIName(props.getProperty(JMCPROP_JNDINAME));
        metaData.setType(props.getProperty(JMCPROP_TYPE));
        metaData.setTransport(props.getProperty(JMCPROP_TRANSPORT));
        metaData.setUsername(props.getProperty(JMCPROP_USERNAME));
        metaData.setPassword(props.getProperty(JMCPROP_PASSWORD));
        metaData.setAuthentication(props.getProperty(JMCPROP_AUTHENTICATION));
        return metaData;
    }
   
   /**
    * Convert properties type into MailSessionMetaData
    */
   public static MailSessionMetaData toMailSessionMetaData(
       Properties props)
   {
     // Every mail session field is treated as a string and copied without conversion; absent keys
     // become null.
     MailSessionMetaData metaData = new MailSessionMetaData();
        
        // put the properties into the metaData object
        metaData.setJNDIName(props.getProperty(JMCPROP_JNDINAME));
        metaData.setDescription(props.getProperty(JMCPROP_DESCRIPTION));
        metaData.setStoreProtocol(props.getProperty(JMCPROP_STOREPROTOCOL));
        metaData.setTransportProtocol(props.getProperty(JMCPROP_TRANSPORTPROTOCOL));
        metaData.setHost(props.getProperty(JMCPROP_HOST));
        metaData.setUser(props.getProperty(JMCPROP_USER));
        metaData.setSmtpHost(props.getProperty(JMCPROP_SMTPHOST));
        metaData.setSmtpUser(props.getProperty(JMCPROP_SMTPUSER));
        metaData.setImapHost(props.getProperty(JMCPROP_IMAPHOST));
        metaData.setImapUser(props.getProperty(JMCPROP_IMAPUSER));
        metaData.setPop3Host(props.getProperty(JMCPROP_POP3HOST));
        metaData.setPop3User(props.getProperty(JMCPROP_POP3USER));
        metaData.setFrom(props.getProperty(JMCPROP_FROM));
        // debug is passed through as text, not converted with Boolean.valueOf, so values such as
        // "yes" reach the bean unchanged.
        metaData.setDebug(props.getProperty(JMCPROP_DEBUG));
        return metaData;
   }   

   /**
     * Convert properties type into UrlResourceMetaData
     */
    public static UrlResourceMetaData toUrlResourceMetaData(
        Properties props)
    {
    	UrlResourceMetaData metaData = new UrlResourceMetaData();

        // put the properties into the metaData object
        if (props.getProperty(JMCPROP_DESCRIPTION) != null) {
            metaData.setDescription(props.getProperty(JMCPROP_DESCRIPTION));
        }
        metaData.setJndiName(props.getProperty(JMCPROP_JNDINAME));
        metaData.setUrlValue(props.getProperty(JMCPROP_URLVALUE));
        if (props.getProperty(JMCPROP_URLTYPE) != null) {
            metaData.setUrlType(props.getProperty(JMCPROP_URLTYPE));
        }
        if (props.getProperty(JMCPROP_VALIDATE) != null) {
            // The value is read once into val so both comparisons use the same string.
            String val = props.getProperty(JMCPROP_VALIDATE);
            // Accepts "true" or "yes" in any case, so "YES" gives true and "1" gives false. This
            // is looser than the Boolean.valueOf rule used for data source flags.
            metaData.setValidate(
                (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes")));
        }
        return metaData;
    }
    
    /**
     * Convert DataSourceMetaData to jmc properties
     */
    public static Properties toProperties(DataSourceMetaData aMetaData)
    {
        // Properties is a Hashtable and its setProperty rejects null values with
        // NullPointerException, which is why each string field below is guarded and a null field
        // simply leaves its key out.
        Properties props = new Properties();

        // out the DataSourceMetaData bean to the properties
        if (aMetaData.getDbname() != null ) {
            props.setProperty(JMCPROP_DBNAME,  aMetaData.getDbname());
        }
        // The guards keep the output symmetric with toDataSourceMetaData: a key omitted here is
        // read back as null there.
        if (aMetaData.getJNDIName() != null ) {
            props.setProperty(JMCPROP_JNDINAME,  aMetaData.getJNDIName());
        }
        if (aMetaData.getDriver() != null ) {
            props.setProperty(JMCPROP_DRIVER,  aMetaData.getDriver());
        }
        if (aMetaData.getURL() != null ) {
            props.setProperty(JMCPROP_URL,  aMetaData.getURL());
        }
        if (aMetaData.getUserName() != null ) {
            props.setProperty(JMCPROP_USERNAME,  aMetaData.getUserName());
        }
        if (aMetaData.getPassword() != null ) {
            props.setProperty(JMCPROP_PASSWORD,  aMetaData.getPassword());
        }
        if (aMetaData.getIsolationLevel() != null ) {
            props.setProperty(JMCPROP_ISOLATIONLEVEL,  aMetaData.getIsolationLevel());
        }
        // Primitive-valued fields are always written, so the result always contains these keys
        // even when the source map lacked them. String.valueOf(true) gives "true", which
        // Boolean.valueOf reads back as true.
        props.setProperty(JMCPROP_NATIVERESULTS,  String.valueOf(aMetaData.isNativeResults()));
        if (aMetaData.getTransactionDomain() != null ) {
            props.setProperty(JMCPROP_TRANSACTIONDOMAIN,  aMetaData.getTransactionDomain());
        }
        // Numbers are written as plain decimal text, so 10 becomes "10", which Integer.parseInt
        // reads back exactly; a bean built from a map without this key writes back its default
        // value instead.
        props.setProperty(JMCPROP_INITIALCONNECTIONS,  String.valueOf(aMetaData.getInitialConnections()));
        props.setProperty(JMCPROP_MINIMUMSIZE,  String.valueOf(aMetaData.getMinimumSize()));
        props.setProperty(JMCPROP_MAXIMUMSIZE,  String.valueOf(aMetaData.getMaximumSize()));
        props.setProperty(JMCPROP_MAXIMUMSOFT,  String.valueOf(aMetaData.isMaximumSoft()));
        props.setProperty(JMCPROP_DISABLEPOOLING,  String.valueOf(aMetaData.isDisablePooling()));
        props.setProperty(JMCPROP_CONNECTIONTIMEOUT,  String.valueOf(aMetaData.getConnectionTimeout()));
        props.setProperty(JMCPROP_USERTIMEOUT,  String.valueOf(aMetaData.getUserTimeout()));
        props.setProperty(JMCPROP_SKIMMERFREQUENCY,  String.valueOf(aMetaData.getSkimmerFrequency()));
        props.setProperty(JMCPROP_SHRINKBY,  String.valueOf(aMetaData.getShrinkBy()));
        // The validation query is the only later string field and carries the same null guard as
        // the string fields above.
        if (aMetaData.getValidationQuery() != null ) {
            props.setProperty(JMCPROP_VALIDATIONQUERY,  aMetaData.getValidationQuery());
        }
        props.setProperty(JMCPROP_DEBUGGING,  String.valueOf(aMetaData.isDebugging()));
        props.setProperty(JMCPROP_CACHEENABLED,  String.valueOf(aMetaData.isCacheEnabled()));
        props.setProperty(JMCPROP_CACHESIZE,  String.valueOf(aMetaData.getCacheSize()));
        props.setProperty(JMCPROP_CACHEREFRESHINTERVAL,  String.valueOf(aMetaData.getCacheRefreshInterval()));
        props.setProperty(JMCPROP_REMOVEONEXCEPTIONS,  String.valueOf(aMetaData.isRemoveOnExceptions()));
        // Pool statements is the last of the always-written flags, and the map is returned with no
        // further processing.
        props.setProperty(JMCPROP_POOLSTATEMENTS,  String.valueOf(aMetaData.isPoolStatements()));
        return props;
    }    
    
   /**
   * Convert JmsConnectionFactoryMetaData to jmc properties
   */
    public static Properties toProperties(
        JmsConnectionFactoryMetaData aMetaData)
    {
        // Every connection factory field is optional here; only non-null values produce keys, so
        // an empty bean yields an empty map.
        Properties props = new Properties();

        // out the JmsConnectionFactoryMetaData bean to the properties
        if (aMetaData.getFactoryName() != null ) {
            // The factory name goes under the lowercase "factoryname" key, which is the same key
            // toJmsConnectionFactoryMetaData reads.
            props.setProperty(JMCPROP_FACTORYNAME,  aMetaData.getFactoryName());
        }
        if (aMetaData.getJNDIName() != null ) {
            props.setProperty(JMCPROP_JNDINAME,  aMetaData.getJNDIName());
        }        
        if (aMetaData.getType() != null ) {
            props.setProperty(JMCPROP_TYPE,  aMetaData.getType());
        }
        if (aMetaData.getTransport() != null ) {
            props.setProperty(JMCPROP_TRANSPORT,  aMetaData.getTransport());
        }
        if (aMetaData.getUsername() != null ) {
            props.setProperty(JMCPROP_USERNAME,  aMetaData.getUsername());
        }
        if (aMetaData.getPassword() != null ) {
            props.setProperty(JMCPROP_PASSWORD,  aMetaData.getPassword());
        }
        if (aMetaData.getAuthentication() != null ) {
            props.setProperty(JMCPROP_AUTHENTICATION,  aMetaData.getAuthentication());
        }
        return props;
    }

   /**
   * Convert JmsDestinationMetaData to jmc properties
   */
    public static Properties toProperties(
        JmsDestinationMetaData aMetaData)
    {
        // Destination fields are written only when non-null, mirroring the guarded style of the
        // factory overload above.
        Properties props = new Properties();

        // out the JmsDestinationMetaData bean to the properties
        if (aMetaData.getJNDIName() != null ) {
            props.setProperty(JMCPROP_JNDINAME,  aMetaData.getJNDIName());
        }        
        if (aMetaData.getDestinationName() != null ) {
            props.setProperty(JMCPROP_DESTINATIONNAME,  aMetaData.getDestinationName());
        }
        if (aMetaData.getDestinationType() != null ) {
            props.setProperty(JMCPROP_DESTINATIONTYPE,  aMetaData.getDestinationType());
        }
        return props;
    }

   /**
   * Convert MailSessionMetaData to jmc properties
   */
   public static Properties toProperties(
       MailSessionMetaData aMetaData)
   {
       // Unlike the other overloads, the values below are written without null checks, so every
       // getter must return a non-null string here; Properties.setProperty throws
       // NullPointerException on a null value.
       Properties props = new Properties();

       // out the MailSessionMetaData bean to the properties
       props.setProperty(JMCPROP_JNDINAME,  aMetaData.getJNDIName());
       props.setProperty(JMCPROP_DESCRIPTION,  aMetaData.getDescription());
       props.setProperty(JMCPROP_STOREPROTOCOL,  aMetaData.getStoreProtocol());
       props.setProperty(JMCPROP_TRANSPORTPROTOCOL,  aMetaData.getTransportProtocol());
       props.setProperty(JMCPROP_HOST,  aMetaData.getHost());
       props.setProperty(JMCPROP_USER,  aMetaData.getUser());
       props.setProperty(JMCPROP_SMTPHOST,  aMetaData.getSmtpHost());
       props.setProperty(JMCPROP_SMTPUSER,  aMetaData.getSmtpUser());
       props.setProperty(JMCPROP_IMAPHOST,  aMetaData.getImapHost());
       props.setProperty(JMCPROP_IMAPUSER,  aMetaData.getImapUser());
       props.setProperty(JMCPROP_POP3HOST,  aMetaData.getPop3Host());
       props.setProperty(JMCPROP_POP3USER,  aMetaData.getPop3User());
       props.setProperty(JMCPROP_FROM,  aMetaData.getFrom());
       // debug is stored as the bean's own string, the same text toMailSessionMetaData copied in
       // without conversion.
       props.setProperty(JMCPROP_DEBUG,  aMetaData.getDebug());
       return props;
   }
   
   /**
   * Convert UrlResourceMetaData to jmc properties
   */
    public static Properties toProperties(
        UrlResourceMetaData aMetaData)
    {
        // description and URL type are optional, while jndiName and URLValue below are written
        // unconditionally and so must be non-null to avoid NullPointerException from setProperty.
        Properties props = new Properties();

        // out the UrlResourceMetaData bean to the properties
        if (aMetaData.getDescription() != null ) {
            props.setProperty(JMCPROP_DESCRIPTION,  aMetaData.getDescription());
        }
        props.setProperty(JMCPROP_JNDINAME,  aMetaData.getJndiName());
        props.setProperty(JMCPROP_URLVALUE,  aMetaData.getUrlValue());
        if (aMetaData.getUrlType() != null ) {
            props.setProperty(JMCPROP_URLTYPE,  aMetaData.getUrlType());
        }
        // The validate key is written only when the flag is true. A false flag leaves the key out,
        // and toUrlResourceMetaData then leaves the bean's validate value as it was created.
        if (aMetaData.getValidate() == true) {
            // The literal "true" is one of the two words toUrlResourceMetaData accepts, so the
            // flag survives a round trip.
            props.setProperty(JMCPROP_VALIDATE, "true");
        }
        return props;
    }

}
