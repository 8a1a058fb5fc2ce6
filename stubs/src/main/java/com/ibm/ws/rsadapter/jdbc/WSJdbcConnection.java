/* Stand-in for WebSphere Application Server's connection handle: only what Back end calls. */
package com.ibm.ws.rsadapter.jdbc;

import java.sql.Connection;

/**
 * <p>A handle that a WSDataSource hands out; it delegates to the connection under it.</p>
 */
public interface WSJdbcConnection extends Connection {
}
