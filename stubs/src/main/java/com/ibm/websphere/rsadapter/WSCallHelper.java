/* Stand-in for WebSphere Application Server's class of this name: only what Back end calls. */
package com.ibm.websphere.rsadapter;

import com.ibm.ws.rsadapter.jdbc.WSJdbcConnection;

import java.sql.Connection;

public class WSCallHelper {

	/**
	 * @return true for a handle from a WSDataSource, false for a plain JDBC connection
	 */
	public static boolean isShareable(Connection c) {
		return c instanceof WSJdbcConnection;
	}
}
