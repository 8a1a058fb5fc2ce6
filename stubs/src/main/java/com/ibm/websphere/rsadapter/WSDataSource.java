/* Stand-in for WebSphere Application Server's datasource: only what Back end calls. */
package com.ibm.websphere.rsadapter;

import com.ibm.ws.rsadapter.jdbc.WSJdbcUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * <p>What WebSphere binds in JNDI: hands out handles on connections of the datasource it wraps.</p>
 */
public class WSDataSource {

	private DataSource ds;

	public WSDataSource(DataSource ds) {
		this.ds = ds;
	}

	/**
	 * Opens a connection with the spec's credentials, or the datasource's own when the spec has
	 * none, and the spec's isolation level when it has one.
	 * @return a WSJdbcConnection handle on the connection
	 */
	public Connection getConnection(JDBCConnectionSpec spec) throws SQLException {
		Connection c;
		if (spec.userName == null && spec.password == null) {
			c = ds.getConnection();
		} else {
			c = ds.getConnection(spec.userName, spec.password);
		}
		if (spec.transactionIsolation != -1)
			c.setTransactionIsolation(spec.transactionIsolation);
		return WSJdbcUtil.wrap(c);
	}
}
