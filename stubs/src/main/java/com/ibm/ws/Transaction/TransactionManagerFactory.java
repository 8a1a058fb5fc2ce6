/* Stand-in for WebSphere Application Server's class of this name: hands on to Geronimo's JTA transaction manager. */
package com.ibm.ws.Transaction;

import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;

public class TransactionManagerFactory {

	private static TransactionManager tm;

	/**
	 * @return the JVM's one transaction manager, which is also its UserTransaction
	 */
	public static synchronized TransactionManager getTransactionManager() throws XAException {
		if (tm == null) {
			tm = new TransactionManagerImpl();
		}
		return tm;
	}
}
