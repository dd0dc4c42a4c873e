// Stand-in for the maker's logging library (outside code): the log interface the own code calls.
// Hands the work on to java.util.logging through LogFactory.
package iaik.logging;

public interface Log {
  boolean isDebugEnabled();
  void debug(TransactionId transactionId, Object message, Throwable throwable);
  void info(TransactionId transactionId, Object message, Throwable throwable);
  void warn(TransactionId transactionId, Object message, Throwable throwable);
  void error(TransactionId transactionId, Object message, Throwable throwable);
  void fatal(TransactionId transactionId, Object message, Throwable throwable);
}
