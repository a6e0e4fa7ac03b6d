package jrun.deployment.resource;

import jrun.sql.pool.JDBCPoolMetaData;

/**
 * A <code>&lt;data-source&gt;</code> of jrun-resources.xml: the settings of
 * a JDBC pool, bound at a JNDI name by its DataSourceService.
 */
public class DataSourceMetaData extends JDBCPoolMetaData
{
}
