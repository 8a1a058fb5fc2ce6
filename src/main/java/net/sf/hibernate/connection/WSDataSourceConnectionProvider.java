package net.sf.hibernate.connection;

import com.ibm.websphere.rsadapter.JDBCConnectionSpec;
import com.ibm.websphere.rsadapter.WSCallHelper;
import com.ibm.websphere.rsadapter.WSDataSource;
import com.ibm.websphere.rsadapter.WSRRAFactory;
import com.ibm.ws.rsadapter.jdbc.WSJdbcConnection;
import com.ibm.ws.rsadapter.jdbc.WSJdbcUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.util.NamingHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Connection provider using a WebSphere datasource looked up via JNDI.</p>
 * 
 */

public class WSDataSourceConnectionProvider implements ConnectionProvider {

	private WSDataSource ds;
	private String user;
	private String pass;

	private static final Log log =
		LogFactory.getLog(WSDataSourceConnectionProvider.class);
	
	/**
	 * Configure the connection provider
	 * @throws HibernateException
	 */
	public void configure(Properties props) throws HibernateException {
		String jndiName = props.getProperty("hibernate.connection.datasource");
		
		// Unlike the C3P0 provider, a missing setting is fatal here.
		if (jndiName==null) {
			String msg = "datasource JNDI name was not specified by property "
					+ "hibernate.connection.datasource";
			log.fatal(msg);
			throw new HibernateException(msg);
		}

		user = props.getProperty("hibernate.connection.username");
		pass = props.getProperty("hibernate.connection.password");
		
		try {
			InitialContext ic = NamingHelper.getInitialContext(props);
			// A lookup of an object that is not a WSDataSource throws ClassCastException, which is
			// wrapped below like a naming failure.
			ds = (WSDataSource) ic.lookup(jndiName);
		}
		catch (Exception e) {
			log.fatal("Could not find datasource: " + jndiName, e);
			throw new HibernateException("Could not find datasource", e);
		}
		if (ds==null) {
			throw new HibernateException("Could not find datasource: " + jndiName);
		}
		else {
			log.info("Using datasource: " + jndiName);
		}
	}

	/**
	 * Grab a connection
	 * @return a JDBC connection
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		if (log.isDebugEnabled())
			log.debug("getConnection()");

		// Isolation and credentials go in a fresh spec on every call, so each connection gets the
		// isolation level of the thread asking at that moment.
		Connection c=ds.getConnection(createJDBCConnectionSpec());


		if (log.isDebugEnabled()){
			if ( c != null ) {
				log.debug("Returning connection, System.identityHashCode=" + System.identityHashCode(c));
				log.debug("Connection=" + c);
				log.debug("Shareable=" + WSCallHelper.isShareable(c));
				log.debug("Class=" + c.getClass());

				// Unwrapping to the native connection happens only with debug logging on, and
				// needs c to be a WebSphere WSJdbcConnection.
				Connection c2 = (Connection) WSJdbcUtil.getNativeConnection( (WSJdbcConnection) c);				
				log.debug("Native connection=" + c2);
				log.debug("Native connection, System.identityHashCode=" + System.identityHashCode(c2) + ", class=" + c2.getClass());
			}
			else
				log.debug("Returning null");

		}
		return c;

	}

	/**
	 * Dispose of a used connection.
	 * 
	 * @param conn a JDBC connection
	 * @throws SQLException
	 */
	public void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}

	/**
	 * Release all resources held by this provider.
	 * JavaDoc'd method in superinterface
	 */
	public void close() {
		/* NOOP */
	}
	
	/**
	 * This method is protected so subclasses can change what is requested per connection.
	 */
	protected JDBCConnectionSpec createJDBCConnectionSpec() {
		
		JDBCConnectionSpec spec = WSRRAFactory.createJDBCConnectionSpec();
		
		int isolationLevel = getIsolationLevel();				
		spec.setTransactionIsolation(isolationLevel);
		
		// With neither set, the spec carries no credentials and the datasource's own defaults
		// apply.
		if (user == null && pass == null) {
					
		} else {
			spec.setUserName(user);
			spec.setPassword(pass);
		}
		
		return spec;
	}


	/**
	 * Obtain the isolation level for transactions from its ThreadLocal repository.
	 * If none has been set in the current thread, the default level is used.
	 * @return the isolation level set in the current thread, or READ_COMMITTED if none has been set.
	 */
	private int getIsolationLevel() {

		// A value of -1 from the thread-local means the thread set nothing.
		int i = WSDataSourceInterceptorThreadLocal.getIsolationLevel();;

		if (i == -1) {//not set, use default
			i = Connection.TRANSACTION_READ_COMMITTED;
		}

		if (log.isDebugEnabled())
			log.debug("isolationLevel=" + i);

		return i;
	}
}
