/*
 * Runs one save inside a Hibernate transaction on a WebSphere-configured factory and checks that
 * it goes through the JVM's single JTA transaction manager. The manager must be active during the
 * transaction and idle after commit, and a new session must load the saved item.
 */
package backend;

import com.ibm.ws.Transaction.TransactionManagerFactory;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import junit.framework.TestCase;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.engine.SessionFactoryImplementor;

/**
 * <p>Hibernate's JTA transactions through WebSphere's transaction manager and UserTransaction.</p>
 */
public class WebSphereTransactionManagerLookupFixTest extends TestCase {

	public void testSessionRunsInWebSpheresJTATransaction() throws Exception {
		SessionFactory sf = Example.factory(Example.webSphere());
		TransactionManager tm = ((SessionFactoryImplementor) sf).getTransactionManager();
		// The lookup class must hand Hibernate the same instance that the stub factory returns,
		// not a new manager.
		assertSame(TransactionManagerFactory.getTransactionManager(), tm);
		Session s = sf.openSession();
		Transaction t = s.beginTransaction();
		// With JTATransactionFactory, beginTransaction starts a transaction on this manager for
		// the current thread.
		assertEquals(Status.STATUS_ACTIVE, tm.getStatus());
		Item item = new Item();
		item.setName("jta");
		s.save(item);
		t.commit();
		s.close();
		// After commit the thread has no transaction left on the manager.
		assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
		s = sf.openSession();
		// save set the id, and a fresh session loads the row by that id from the database.
		assertEquals("jta", ((Item) s.load(Item.class, item.getId())).getName());
		s.close();
	}
}
