/* Stand-in for WebSphere Application Server's class of this name: only what Back end calls. */
package com.ibm.ws.rsadapter.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * <p>Makes WSJdbcConnection handles and finds the connection under them.</p>
 */
public class WSJdbcUtil implements InvocationHandler {

	private Connection nativeConnection;

	private WSJdbcUtil(Connection nativeConnection) {
		this.nativeConnection = nativeConnection;
	}

	/**
	 * @return a handle that delegates every call to the given connection
	 */
	public static WSJdbcConnection wrap(Connection c) {
		return (WSJdbcConnection) Proxy.newProxyInstance(WSJdbcConnection.class.getClassLoader(),
				new Class[] { WSJdbcConnection.class }, new WSJdbcUtil(c));
	}

	/**
	 * @return the connection under the handle
	 */
	public static Object getNativeConnection(WSJdbcConnection c) {
		return ((WSJdbcUtil) Proxy.getInvocationHandler(c)).nativeConnection;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(nativeConnection, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
