package jrun.sql.management;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

import javax.sql.DataSource;

import jrun.naming.JndiSecurityHelper;
import jrun.sql.pool.JDBCPoolMetaData;

import solberel.kernel.ServiceAdapter;
import solberel.util.RB;

/**
 * The service of one data source of jrun-resources.xml
 * (<code>DefaultDomain:service=JRunDataSource-&lt;dbname&gt;</code>): start
 * binds a javax.sql.DataSource for the metadata's driver, URL and user at its
 * JNDI name, stop unbinds it. The driver is found on the server's class path
 * (SERVER-INF/lib); the password is used as it is stored.
 */
public class DataSourceService extends ServiceAdapter
{
    private JDBCPoolMetaData metaData;

    public DataSourceService(JDBCPoolMetaData metaData)
    {
        this.metaData = metaData;
        setName("JRunDataSource-" + metaData.getDbname());
    }

    /**
     * Loads the driver and binds the data source.
     *
     * @throws RuntimeException if the driver cannot be loaded
     */
    public void start() throws Exception
    {
        DriverDataSource dataSource = new DriverDataSource(metaData.getDriver(), metaData.getURL(),
                                                           metaData.getUserName(), metaData.getPassword());
        try
        {
            dataSource.getDriver();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(RB.getString(this, "DataSourceService.badDriver",
                                                    metaData.getDbname(), metaData.getDriver()), e);
        }
        JndiSecurityHelper.rebind(metaData.getJNDIName(), dataSource);
        super.start();
    }

    /**
     * Unbinds the data source, if it was bound.
     */
    public void stop() throws Exception
    {
        if (getStatus() == 3)
            JndiSecurityHelper.getInitialContext(null).unbind(metaData.getJNDIName());
        super.stop();
    }

    /**
     * A data source that opens each connection through the JDBC driver. It is
     * serializable: a client that looks it up gets a copy that connects from
     * its own VM, with the driver on its own class path.
     */
    public static class DriverDataSource implements DataSource, Serializable
    {
        private String driverName;
        private String url;
        private String user;
        private String password;
        private transient Driver driver;
        private transient PrintWriter logWriter;
        private int loginTimeout;

        public DriverDataSource(String driverName, String url, String user, String password)
        {
            this.driverName = driverName;
            this.url = url;
            this.user = user;
            this.password = password;
        }

        /**
         * Returns the driver, loaded through the context class loader, else
         * through this class's.
         */
        synchronized Driver getDriver() throws SQLException
        {
            if (driver == null)
            {
                try
                {
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    Class c;
                    try
                    {
                        c = Class.forName(driverName, true, loader);
                    }
                    catch (ClassNotFoundException e)
                    {
                        c = Class.forName(driverName);
                    }
                    driver = (Driver) c.getDeclaredConstructor().newInstance();
                }
                catch (Exception e)
                {
                    throw new SQLException(String.valueOf(driverName), e);
                }
            }
            return driver;
        }

        public Connection getConnection() throws SQLException
        {
            return getConnection(user, password);
        }

        public Connection getConnection(String user, String password) throws SQLException
        {
            Properties info = new Properties();
            if (user != null)
                info.setProperty("user", user);
            if (password != null)
                info.setProperty("password", password);
            Connection connection = getDriver().connect(url, info);
            if (connection == null)
                throw new SQLException(driverName + ": " + url);
            return connection;
        }

        public PrintWriter getLogWriter()
        {
            return logWriter;
        }

        public void setLogWriter(PrintWriter out)
        {
            logWriter = out;
        }

        public void setLoginTimeout(int seconds)
        {
            loginTimeout = seconds;
        }

        public int getLoginTimeout()
        {
            return loginTimeout;
        }

        public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
        {
            throw new SQLFeatureNotSupportedException();
        }

        public <T> T unwrap(Class<T> iface) throws SQLException
        {
            if (iface.isInstance(this))
                return iface.cast(this);
            throw new SQLException(iface.getName());
        }

        public boolean isWrapperFor(Class<?> iface)
        {
            return iface.isInstance(this);
        }
    }
}
