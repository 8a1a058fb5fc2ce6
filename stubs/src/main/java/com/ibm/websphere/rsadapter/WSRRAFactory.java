/* Stand-in for WebSphere Application Server's class of this name: only what Back end calls. */
package com.ibm.websphere.rsadapter;

public class WSRRAFactory {

	/**
	 * @return a new spec with no isolation level and no credentials
	 */
	public static JDBCConnectionSpec createJDBCConnectionSpec() {
		return new JDBCConnectionSpec();
	}
}
