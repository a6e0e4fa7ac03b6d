package jrun.sql.pool;

import solberel.xml.XMLMetaData;

/**
 * The settings of a JDBC connection pool: the database it connects to and
 * how it pools. Bound to a <code>&lt;data-source&gt;</code> of
 * jrun-resources.xml through its subclass DataSourceMetaData.
 */
public class JDBCPoolMetaData extends XMLMetaData
{
    private String dbname;
    private String jndiName;
    private String driver;
    private String url;
    private String userName;
    private String password;
    private boolean encrypted;
    private String encryptionClass;
    private String isolationLevel;
    private boolean nativeResults;
    private String transactionDomain;
    private int initialConnections;
    private int minimumSize;
    private int maximumSize;
    private boolean maximumSoft;
    private boolean disablePooling;
    private int connectionTimeout;
    private int userTimeout;
    private int skimmerFrequency;
    private int shrinkBy;
    private String validationQuery;
    private boolean debugging;
    private boolean cacheEnabled;
    private int cacheSize;
    private int cacheRefreshInterval;
    private boolean removeOnExceptions;
    private boolean poolStatements;

    /**
     * @return the data source's name (its service is JRunDataSource-&lt;dbname&gt;)
     */
    public String getDbname()
    {
        return dbname;
    }

    public void setDbname(String dbname)
    {
        this.dbname = dbname;
    }

    /**
     * @return the JNDI name the data source is bound at
     */
    public String getJNDIName()
    {
        return jndiName;
    }

    public void setJNDIName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    /**
     * @return the JDBC driver's class name
     */
    public String getDriver()
    {
        return driver;
    }

    public void setDriver(String driver)
    {
        this.driver = driver;
    }

    /**
     * @return the JDBC URL
     */
    public String getURL()
    {
        return url;
    }

    public void setURL(String url)
    {
        this.url = url;
    }

    /**
     * @return the database user
     */
    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * @return the database password, encrypted when isEncrypted()
     */
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * @return whether the password is stored encrypted
     */
    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }

    /**
     * @return the class that encrypts and decrypts the password
     */
    public String getEncryptionClass()
    {
        return encryptionClass;
    }

    public void setEncryptionClass(String encryptionClass)
    {
        this.encryptionClass = encryptionClass;
    }

    /**
     * @return the transaction isolation level, e.g. READ_COMMITTED
     */
    public String getIsolationLevel()
    {
        return isolationLevel;
    }

    public void setIsolationLevel(String isolationLevel)
    {
        this.isolationLevel = isolationLevel;
    }

    /**
     * @return whether result sets are the driver's own
     */
    public boolean isNativeResults()
    {
        return nativeResults;
    }

    public void setNativeResults(boolean nativeResults)
    {
        this.nativeResults = nativeResults;
    }

    /**
     * @return the transaction domain
     */
    public String getTransactionDomain()
    {
        return transactionDomain;
    }

    public void setTransactionDomain(String transactionDomain)
    {
        this.transactionDomain = transactionDomain;
    }

    /**
     * @return the connections opened when the pool starts
     */
    public int getInitialConnections()
    {
        return initialConnections;
    }

    public void setInitialConnections(int initialConnections)
    {
        this.initialConnections = initialConnections;
    }

    /**
     * @return the fewest connections the pool keeps
     */
    public int getMinimumSize()
    {
        return minimumSize;
    }

    public void setMinimumSize(int minimumSize)
    {
        this.minimumSize = minimumSize;
    }

    /**
     * @return the most connections the pool holds
     */
    public int getMaximumSize()
    {
        return maximumSize;
    }

    public void setMaximumSize(int maximumSize)
    {
        this.maximumSize = maximumSize;
    }

    /**
     * @return whether more than the maximum may be opened when needed
     */
    public boolean isMaximumSoft()
    {
        return maximumSoft;
    }

    public void setMaximumSoft(boolean maximumSoft)
    {
        this.maximumSoft = maximumSoft;
    }

    /**
     * @return whether each request gets a new connection
     */
    public boolean isDisablePooling()
    {
        return disablePooling;
    }

    public void setDisablePooling(boolean disablePooling)
    {
        this.disablePooling = disablePooling;
    }

    /**
     * @return seconds an idle connection is kept
     */
    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * @return seconds a connection may stay checked out
     */
    public int getUserTimeout()
    {
        return userTimeout;
    }

    public void setUserTimeout(int userTimeout)
    {
        this.userTimeout = userTimeout;
    }

    /**
     * @return seconds between the checks for idle connections
     */
    public int getSkimmerFrequency()
    {
        return skimmerFrequency;
    }

    public void setSkimmerFrequency(int skimmerFrequency)
    {
        this.skimmerFrequency = skimmerFrequency;
    }

    /**
     * @return the connections closed at each check
     */
    public int getShrinkBy()
    {
        return shrinkBy;
    }

    public void setShrinkBy(int shrinkBy)
    {
        this.shrinkBy = shrinkBy;
    }

    /**
     * @return the SQL that checks a connection before use
     */
    public String getValidationQuery()
    {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery)
    {
        this.validationQuery = validationQuery;
    }

    /**
     * @return whether the pool logs its work
     */
    public boolean isDebugging()
    {
        return debugging;
    }

    public void setDebugging(boolean debugging)
    {
        this.debugging = debugging;
    }

    /**
     * @return whether statements are cached
     */
    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled)
    {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * @return the statements cached per connection
     */
    public int getCacheSize()
    {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize)
    {
        this.cacheSize = cacheSize;
    }

    /**
     * @return seconds between cache refreshes
     */
    public int getCacheRefreshInterval()
    {
        return cacheRefreshInterval;
    }

    public void setCacheRefreshInterval(int cacheRefreshInterval)
    {
        this.cacheRefreshInterval = cacheRefreshInterval;
    }

    /**
     * @return whether a connection that threw is dropped
     */
    public boolean isRemoveOnExceptions()
    {
        return removeOnExceptions;
    }

    public void setRemoveOnExceptions(boolean removeOnExceptions)
    {
        this.removeOnExceptions = removeOnExceptions;
    }

    public boolean isPoolStatements()
    {
        return poolStatements;
    }

    public void setPoolStatements(boolean poolStatements)
    {
        this.poolStatements = poolStatements;
    }
}
