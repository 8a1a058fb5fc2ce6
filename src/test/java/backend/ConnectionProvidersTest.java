/*
 * Checks the two Hibernate connection providers set up by Example: the pooled c3p0 provider and
 * the WebSphere datasource provider. Each test sets a per-thread isolation level through
 * WSDataSourceInterceptorThreadLocal, opens connections through a SessionFactory, and reads back
 * isolation, autocommit and user. The expected default level is READ_COMMITTED, the value 2 that
 * the c3p0 settings configure. The session field holds any session a test opens, so that tearDown
 * can close it.
 */
package backend;

import com.ibm.ws.rsadapter.jdbc.WSJdbcConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.TestCase;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.connection.WSDataSourceConnectionProvider;
import net.sf.hibernate.connection.WSDataSourceInterceptorThreadLocal;

/**
 * <p>The connection providers and the thread's isolation level, through Hibernate.</p>
 */
public class ConnectionProvidersTest extends TestCase {

	private Session session;

	/**
	 * Clearing the thread-local level keeps a level set by one test from reaching the next test
	 * that runs on this thread.
	 */
	protected void tearDown() throws Exception {
		WSDataSourceInterceptorThreadLocal.clear();
		if (session != null)
			session.close();
	}

	/**
	 * @return the connection of a new session of a new SessionFactory with these settings
	 */
	private Connection connect(Properties p) throws Exception {
		// Each call builds a new factory, so with hbm2ddl.auto set to create the Item table is
		// built again.
		session = Example.factory(p).openSession();
		return session.connection();
	}

	private static int isolation(SessionFactory sf) throws Exception {
		Session s = sf.openSession();
		int level = s.connection().getTransactionIsolation();
		s.close();
		return level;
	}

	public void testC3P0ConnectionsHaveAutocommitOffAndTheThreadsLevel() throws Exception {
		WSDataSourceInterceptorThreadLocal.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
		SessionFactory sf = Example.factory(Example.c3p0());
		assertEquals(Arrays.asList(new String[] {"a", "b"}), Example.saveAndRead(sf, new String[] {"a", "b"}));
		session = sf.openSession();
		assertFalse(session.connection().getAutoCommit());
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, session.connection().getTransactionIsolation());
		// H2's session_id() gives this pooled connection's server session, so the check below can
		// find it after the factory closes.
		ResultSet rs = session.connection().createStatement().executeQuery("call session_id()");
		rs.next();
		int id = rs.getInt(1);
		session.close();
		// Nulling the field keeps tearDown from closing this session a second time.
		session = null;
		sf.close();
		// The in-memory database outlives the pool because the URL sets DB_CLOSE_DELAY=-1, so a
		// direct sa connection can still query information_schema.
		Connection sa = DriverManager.getConnection(Example.URL, "sa", "");
		PreparedStatement open = sa.prepareStatement("select count(*) from information_schema.sessions where session_id = ?");
		open.setInt(1, id);
		rs = open.executeQuery();
		rs.next();
		assertEquals("closing the factory closes the pool's connections", 0, rs.getInt(1));
		sa.close();
	}

	public void testWebSphereConnectionsHaveTheThreadsLevelAndCredentials() throws Exception {
		Connection sa = DriverManager.getConnection(Example.URL, "sa", "");
		// IF NOT EXISTS lets this statement run again on the same in-memory database without
		// failing; ADMIN lets app create the Item table.
		sa.createStatement().execute("create user if not exists app password 'secret' admin");
		sa.close();
		Properties p = Example.webSphere();
		p.setProperty("hibernate.connection.username", "app");
		p.setProperty("hibernate.connection.password", "secret");
		assertEquals(Arrays.asList(new String[] {"c"}), Example.saveAndRead(Example.factory(p), new String[] {"c"}));
		WSDataSourceInterceptorThreadLocal.setIsolationLevel(Connection.TRANSACTION_REPEATABLE_READ);
		Logger debug = Logger.getLogger(WSDataSourceConnectionProvider.class.getName());
		// FINE is set only while connecting, so the provider's debug logging runs on this path;
		// setLevel(null) then makes the logger inherit its parent's level again.
		debug.setLevel(Level.FINE);
		Connection c = connect(p);
		debug.setLevel(null);
		assertTrue(c instanceof WSJdbcConnection);
		assertEquals(Connection.TRANSACTION_REPEATABLE_READ, c.getTransactionIsolation());
		// H2 stores the unquoted user name in upper case, so "app" reads back as "APP".
		assertEquals("APP", c.getMetaData().getUserName());
	}

	public void testThreadLevelIsTheThreadsOwnUntilCleared() throws Exception {
		final SessionFactory sf = Example.factory(Example.c3p0());
		// A one-element array lets the anonymous thread hand its result back; join makes the write
		// visible to this thread.
		final int[] other = new int[1];
		Thread t = new Thread() {
			public void run() {
				try {
					other[0] = isolation(sf);
				} catch (Exception e) {
					// other[0] stays 0 and the assertion below fails
				}
			}
		};
		WSDataSourceInterceptorThreadLocal.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
		t.start();
		t.join();
		// The other thread never set a level, so it gets the configured READ_COMMITTED, not this
		// thread's SERIALIZABLE.
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, other[0]);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, isolation(sf));
		WSDataSourceInterceptorThreadLocal.clear();
		// After clear the thread reports -1, meaning no level, and connections fall back to the
		// configured level.
		assertEquals(-1, WSDataSourceInterceptorThreadLocal.getIsolationLevel());
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, isolation(sf));
	}

	public void testC3P0WithoutIsolationSettingLeavesTheThreadsLevelOff() throws Exception {
		Properties p = Example.c3p0();
		p.remove("hibernate.connection.isolation");
		WSDataSourceInterceptorThreadLocal.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
		assertEquals(Connection.TRANSACTION_READ_COMMITTED, connect(p).getTransactionIsolation());
	}

	/**
	 * Three cases: an unknown driver class, no datasource name at all, and a name with nothing
	 * bound in JNDI.
	 */
	public void testMisconfiguredProvidersFail() throws Exception {
		Properties p = Example.c3p0();
		p.setProperty("hibernate.connection.driver_class", "no.such.Driver");
		assertFails(p, "no.such.Driver");
		p = Example.webSphere();
		p.remove("hibernate.connection.datasource");
		assertFails(p, "hibernate.connection.datasource");
		p.setProperty("hibernate.connection.datasource", "jdbc/none");
		assertFails(p, "Could not find datasource");
	}

	private static void assertFails(Properties p, String message) throws Exception {
		try {
			Example.factory(p);
			fail("no HibernateException");
		} catch (HibernateException e) {
			// Passing the message as the assertion text shows the actual message when the expected
			// substring is missing.
			assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
		}
	}
}
