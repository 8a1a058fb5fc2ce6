package net.sf.hibernate.connection;

import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PoolConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.cfg.Environment;
import net.sf.hibernate.util.PropertiesHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Connection provider using a C3P0 connection pool.
 * </p>
 * 
 */

public class C3P0ConnectionProviderFix implements ConnectionProvider {

	private DataSource ds;
	private String user;
	private String pass;
	private Integer isolation;

	private static final Log log = LogFactory
			.getLog(C3P0ConnectionProviderFix.class);

	/**
	 * Grab a connection
	 * 
	 * @return a JDBC connection
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {

		Connection c = null;
		// The no-argument call is used only when both are null; if either is set, both are passed,
		// so one of them may go through as null.
		if (user == null && pass == null) {
			c = ds.getConnection();
		} else {
			c = ds.getConnection(user, pass);
		}
		
		// set the Transaction Isolation if defined
		if (isolation != null)
			c.setTransactionIsolation(getIsolationLevel());
		
				
		// toggle autoCommit to false if set
		if (c.getAutoCommit()) {
			c.setAutoCommit(false);
		}

	// The connection returned always has autocommit off. When hibernate.connection.isolation was
	// configured, it also carries the calling thread's level, not the configured number.
	return c;

	}

	/**
	 * Dispose of a used connection.
	 * 
	 * @param conn
	 *            a JDBC connection
	 * @throws SQLException
	 */
	public void closeConnection(Connection conn) throws SQLException {
		// For a connection from the c3p0 pooled source, close hands it back to the pool.
		conn.close();
	}

	/**
	 * Release all resources held by this provider. JavaDoc'd method in
	 * superinterface
	 */
	public void close() throws HibernateException {
		try {
			DataSources.destroy(ds);
		} catch (SQLException sqle) {
			throw new HibernateException("Could not destroy C3P0 connection pool", sqle);
		}
	}

	/**
	 * Configure the connection provider
	 * 
	 * @throws HibernateException
	 */
	public void configure(Properties props) throws HibernateException {
		String driverClass = props
				.getProperty("hibernate.connection.driver_class");
		String url = props.getProperty("hibernate.connection.url");
		user = props.getProperty("hibernate.connection.username");
		pass = props.getProperty("hibernate.connection.password");
		Properties connectionProps = ConnectionProviderFactory
				.getConnectionProperties(props);

		log.info("C3P0 using driver: " + driverClass + " at URL: " + url);
		log.info("Connection properties: " + connectionProps);
		// force it to be valid
		if (driverClass == null) {
			// A missing driver class only warns; the pool is still built, and the URL must then
			// resolve through a driver already registered.
			log.warn("No JDBC Driver class was specified by property "
							+ "hibernate.connection.driver_class");
		} else {
			try {
				// Loading the class lets a JDBC driver register itself with DriverManager, which
				// the unpooled source uses to open connections.
				Class.forName(driverClass);
			} catch (ClassNotFoundException cnf) {
				String msg = "JDBC Driver class not found: " + driverClass;
				log.fatal(msg);
				throw new HibernateException(msg);
			}
		}

		try {

			int minPoolSize = PropertiesHelper.getInt(
					"hibernate.c3p0.min_size", props, 1);
			int maxPoolSize = PropertiesHelper.getInt(
					"hibernate.c3p0.max_size", props, 100);

			// In c3p0 a value of 0 turns the feature off: no idle expiry, no statement cache, no
			// idle testing.
			int timeout = PropertiesHelper.getInt(
					"hibernate.c3p0.timeout", props, 0);
			int maxStatements = PropertiesHelper.getInt(
					"hibernate.c3p0.max_statements", props, 0);
			int acquireIncrement = PropertiesHelper.getInt(
					"hibernate.c3p0.acquire_increment", props, 1);
			int idleTestPeriod = PropertiesHelper.getInt(
					"hibernate.c3p0.idle_test_period", props, 0);

			boolean validate = PropertiesHelper.getBoolean(
					"hibernate.c3p0.validate", props);

			PoolConfig poolConfig = new PoolConfig();
			// The pool starts at the minimum size, so with the defaults it begins with 1
			// connection and can grow to 100.
			poolConfig.setInitialPoolSize(minPoolSize);
			poolConfig.setMinPoolSize(minPoolSize);
			poolConfig.setMaxPoolSize(maxPoolSize);
			poolConfig.setAcquireIncrement(acquireIncrement);
			poolConfig.setMaxIdleTime(timeout);
			poolConfig.setMaxStatements(maxStatements);
			poolConfig.setTestConnectionOnCheckout(validate);
			poolConfig.setIdleConnectionTestPeriod(idleTestPeriod);

			// Any exception while reading settings or building the pool is logged and rethrown as
			// HibernateException.
			ds = DataSources.pooledDataSource(DataSources
					.unpooledDataSource(url, connectionProps), poolConfig);
		} catch (Exception e) {
			log.fatal("could not instantiate C3P0 connection pool", e);
			throw new HibernateException(
					"Could not instantiate C3P0 connection pool", e);
		}

		String i = props.getProperty("hibernate.connection.isolation");
		if (i == null)
			isolation = null;
		else {
			// A non-numeric value throws NumberFormatException here, outside the try. The number
			// is only logged; getConnection treats it as an on/off switch.
			isolation = new Integer(i);
			log.info("JDBC isolation level: "
					+ Environment.isolationLevelToString(isolation
							.intValue()));
		}
	}

	/**
	 * Obtain the isolation level for transactions from its ThreadLocal
	 * repository. If none has been set in the current thread, the default
	 * level is used.
	 * 
	 * @return the isolation level set in the current thread, or
	 *         READ_COMMITTED if none has been set.
	 */
	private int getIsolationLevel() {

		// The level always comes from the calling thread; -1 there means none was set.
		int i = WSDataSourceInterceptorThreadLocal.getIsolationLevel();;

		if (i == -1) {// not set,use default
			i = Connection.TRANSACTION_READ_COMMITTED;
		}

		if (log.isDebugEnabled())
			log.debug("isolationLevel=" + i);

		return i;
	}

}
