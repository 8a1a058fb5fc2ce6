/*
 * Builds a c3p0 factory whose dialect is DB2UDB82Dialect, saves one row, then appends the
 * dialect's locking clause to a plain select. Running that select on H2 in DB2 mode must return
 * the saved row.
 */
package backend;

import java.sql.ResultSet;

import junit.framework.TestCase;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.dialect.DB2UDB82Dialect;
import net.sf.hibernate.engine.SessionFactoryImplementor;

/**
 * <p>Hibernate's dialect for DB2 UDB 8.2, and its locking clause run on the DB2 stand-in.</p>
 */
public class DB2UDB82DialectTest extends TestCase {

	public void testLockingSelectRunsThroughTheSessionFactorysDialect() throws Exception {
		SessionFactory sf = Example.factory(Example.c3p0());
		Example.saveAndRead(sf, new String[] {"locked"});
		DB2UDB82Dialect dialect = (DB2UDB82Dialect) ((SessionFactoryImplementor) sf).getDialect();
		Session s = sf.openSession();
		// The table was just recreated by hbm2ddl, so "locked" is the only row.
		ResultSet rs = s.connection().createStatement().executeQuery("select name from Item" + dialect.getForUpdateString());
		assertTrue(rs.next());
		assertEquals("locked", rs.getString(1));
		s.close();
	}
}
