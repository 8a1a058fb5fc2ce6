/* Stand-in for WebSphere Application Server's class of this name: only what Back end calls. */
package com.ibm.websphere.rsadapter;

/**
 * <p>What a connection is requested with: isolation level and credentials.</p>
 */
public class JDBCConnectionSpec {

	int transactionIsolation = -1;
	String userName;
	String password;

	public void setTransactionIsolation(int level) {
		transactionIsolation = level;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
