package net.sf.hibernate.connection;

/**
 * This class enables us to set/get the isolation level in the current thread.
 * Each Thread has its own copy of the isolation level.
 * The connection providers read it to set it in the obtained connection.
 *   
 */
public class WSDataSourceInterceptorThreadLocal extends ThreadLocal {

  /**
   * Gets the isolation level set in the current thread  
   * @return The isolation level set in the current thread (-1 indicates that none has been set). 
   */
  public static int getIsolationLevel() {
    // A new thread reads the initial -1, while after clear() it reads null; both come out as -1.
    Integer i = (Integer) threadInstance.get();

    if (i != null)
      return i.intValue();
    
    return -1;
  }

  /**
   * Sets the isolation level in the current thread.
   * @param level The isolation level to be set in the current thread.
   */
  public static void setIsolationLevel(int level) {
    // The level is not checked here. A value of -1 is indistinguishable from unset.
    threadInstance.set(new Integer(level));
  }

  private static ThreadLocal threadInstance = new ThreadLocal() {

    protected Object initialValue() {
      return new Integer(-1);
    }
  };

  /**
   * Pooled threads keep their level across tasks until this is called.
   */
  public static void clear(){
  	threadInstance.set(null);
  }
  
}
