package backend;

import com.ibm.websphere.rsadapter.WSDataSource;
import com.ibm.ws.Transaction.TransactionManagerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.cfg.Environment;
import net.sf.hibernate.connection.WSDataSourceInterceptorThreadLocal;
import net.sf.hibernate.dialect.DB2UDB82Dialect;
import net.sf.hibernate.engine.SessionFactoryImplementor;
import net.sf.hibernate.util.NamingHelper;

import org.h2.jdbcx.JdbcDataSource;

/**
 * <p>Runs the plug-ins in Hibernate as an application on WebSphere would, over the stand-ins:
 * stubs/ and simple-jndi for WebSphere, H2 in DB2 mode for DB2.</p>
 */
public class Example {

	static final String URL = "jdbc:h2:mem:backend;MODE=DB2;DB_CLOSE_DELAY=-1";
	static final String DATASOURCE = "jdbc/backend";

	/**
	 * WebSphere's part, once per JVM: a datasource over H2 and the UserTransaction, bound in JNDI.
	 */
	static {
		try {
			JdbcDataSource h2 = new JdbcDataSource();
			h2.setURL(URL);
			h2.setUser("sa");
			InitialContext ic = NamingHelper.getInitialContext(properties("WSDataSourceConnectionProvider"));
			ic.createSubcontext("jdbc");
			ic.bind(DATASOURCE, new WSDataSource(h2));
			ic.createSubcontext("java:comp");
			ic.bind("java:comp/UserTransaction", TransactionManagerFactory.getTransactionManager());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * @return the settings both configurations share, with the given connection provider
	 */
	static Properties properties(String provider) {
		Properties p = new Properties();
		p.setProperty("hibernate.connection.provider_class", "net.sf.hibernate.connection." + provider);
		p.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.DB2UDB82Dialect");
		p.setProperty("hibernate.jndi.class", "org.osjava.sj.MemoryContextFactory");
		p.setProperty("hibernate.jndi.org.osjava.sj.jndi.shared", "true");
		p.setProperty("hibernate.hbm2ddl.auto", "create");
		return p;
	}

	/**
	 * @return settings for pooled connections to H2 that take the thread's isolation level
	 */
	static Properties c3p0() {
		Properties p = properties("C3P0ConnectionProviderFix");
		p.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		p.setProperty("hibernate.connection.url", URL);
		p.setProperty("hibernate.connection.username", "sa");
		p.setProperty("hibernate.connection.password", "");
		p.setProperty("hibernate.connection.isolation", "2");
		return p;
	}

	/**
	 * @return settings as on WebSphere: its datasource and its JTA transactions
	 */
	static Properties webSphere() {
		Properties p = properties("WSDataSourceConnectionProvider");
		p.setProperty("hibernate.connection.datasource", DATASOURCE);
		p.setProperty("hibernate.transaction.manager_lookup_class", "net.sf.hibernate.transaction.WebSphereTransactionManagerLookupFix");
		p.setProperty("hibernate.transaction.factory_class", "net.sf.hibernate.transaction.JTATransactionFactory");
		return p;
	}

	static SessionFactory factory(Properties p) throws Exception {
		return new Configuration().setProperties(p).addClass(Item.class).buildSessionFactory();
	}

	/**
	 * Saves an item for each name in one transaction, then reads the names back in another session.
	 * @return the names read, in the order saved
	 */
	static List saveAndRead(SessionFactory sf, String[] names) throws Exception {
		Session s = sf.openSession();
		Transaction t = s.beginTransaction();
		for (int i = 0; i < names.length; i++) {
			Item item = new Item();
			item.setName(names[i]);
			s.save(item);
		}
		t.commit();
		s.close();
		s = sf.openSession();
		List read = s.find("select item.name from Item item order by item.id");
		s.close();
		return read;
	}

	public static void main(String[] args) throws Exception {
		WSDataSourceInterceptorThreadLocal.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
		run("C3P0ConnectionProviderFix", factory(c3p0()), new String[] {"apple", "pear"});
		run("WSDataSourceConnectionProvider, JTA", factory(webSphere()), new String[] {"plum", "fig", "kiwi"});
		WSDataSourceInterceptorThreadLocal.clear();
	}

	/**
	 * Prints the rows saved and read, the session's connection, and the locking select run on it.
	 */
	static void run(String title, SessionFactory sf, String[] names) throws Exception {
		System.out.println(title + ": rows read " + saveAndRead(sf, names));
		Session s = sf.openSession();
		Connection c = s.connection();
		System.out.println("  isolation " + Environment.isolationLevelToString(c.getTransactionIsolation())
				+ ", autocommit " + c.getAutoCommit());
		String sql = "select name from Item" + ((DB2UDB82Dialect) ((SessionFactoryImplementor) sf).getDialect()).getForUpdateString();
		ResultSet rs = c.createStatement().executeQuery(sql);
		int rows = 0;
		while (rs.next())
			rows++;
		System.out.println("  " + sql + ": " + rows + " rows");
		s.close();
		sf.close();
	}
}
