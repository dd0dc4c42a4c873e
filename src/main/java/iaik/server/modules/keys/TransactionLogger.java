package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;

/**
 * Base class for {@link KeyModule} implementations.
 * It provides methods for setting and obtaining the log module instance used by the
 * key module as well as the ID of the transaction which is currently using
 * the key module.
 *
 */
  abstract class TransactionLogger 
{

/**
 * The ID of the transaction that is currently using the key module.
 *
 */
  protected TransactionId transactionId_;
  
  
/**
 * The {@link Log} instance to be used for logging key-related activities.
 *
 */
  protected Log log_;
  

/**
 * Constructor.
 *
 * @param log
 *    The system-wide logging facility. May be <tt>null</tt> if no logging is desired.
 *
 * @param transactionId
 *    The ID of the current transaction. May be <tt>null</tt> if no ID is available.
 */
  protected TransactionLogger(Log log, TransactionId transactionId) {
    // Both values may be null; the key modules check log_ for null before
    // logging.
    transactionId_ = transactionId;
    log_ = log;
  }


/**
 * Retrieves the system-wide logging facility used by this key module instance.
 *
 * @return The used logging facility.
 */
  public Log getLog() {
    return log_;
  }


/**
 * Sets the system-wide logging facility used by this key module instance.
 *
 * @param log
 *    The logging facility to be used. May be <tt>null</tt> if no logging is desired.
 */
  public void setLog(Log log) {
    log_ = log;
  }


/**
 * Retrieves the ID of the transaction which is currently using the key module.
 *
 * @return The transaction ID.
 */
  public TransactionId getTransactionId() {
    return transactionId_;
  }


/**
 * Sets the ID of the transaction which is currently using the key module.
 *
 * @param transactionId
 *    The transaction ID to be used.
 */
  public void setTransactionId(TransactionId transactionId) {
    // On a module shared between transactions this overwrites the ID for all of them, which is why
    // the factory sets it on a fresh clone per call.
    transactionId_ = transactionId;
  }


}
