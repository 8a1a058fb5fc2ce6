package net.sf.hibernate.dialect;

/**
 * <p>A dialect for DB2 UDB 8.2.</p>
 * 
 */

public class DB2UDB82Dialect extends DB2Dialect {

	/**
	 * This string is appended to locking queries. DB2 keeps the cursor read-only but holds
	 * exclusive locks under read stability.
	 */
	public String getForUpdateString() {
		return " for read only with rs use and keep exclusive locks";
	}
	
}
