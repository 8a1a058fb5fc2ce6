/*
 * Obtains the JTA TransactionManager by reflectively calling a static, no-argument factory method
 * on a WebSphere class, wrapping any failure in a HibernateException, and gives a fixed JNDI name
 * for the UserTransaction.
 */
package net.sf.hibernate.transaction;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.transaction.TransactionManager;

import net.sf.hibernate.HibernateException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebSphereTransactionManagerLookupFix implements TransactionManagerLookup {

	private static final Log log =
		LogFactory.getLog( WebSphereTransactionManagerLookupFix.class );
	
	public TransactionManager getTransactionManager(Properties props) throws HibernateException {
		
		try {
			// obtained reflectively from WebSphere's TransactionManagerFactory
			Class clazz = Class.forName( "com.ibm.ws.Transaction.TransactionManagerFactory" );
			Method method = clazz.getMethod( "getTransactionManager", null );
			// A null receiver works because the factory method is static, and the null argument
			// array means it takes no parameters.
			return (TransactionManager) method.invoke( null, null );
		}
		catch (Exception e) {
			// A missing class, missing method or invocation failure all end here.
			throw new HibernateException("Could not obtain WebSphere JTSXA instance", e);
		}
	
		
	}

	public String getUserTransactionName() {
		return "java:comp/UserTransaction";
	}
}
