package iaik.server.modules.cmsverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;

/**
 * Abstract parent class for all classes which trace their behavior.
 */
abstract class TransactionLogger
{
  /**
   * Both values can be replaced through the setters. Subclasses read the protected fields
   * directly, so a replacement applies from the next log call on.
   */
  protected TransactionLogger(Log log, TransactionId transactionId)
  {
    transactionId_ = transactionId;
    log_ = log;
  }

  /**
   * Return the log instance.
   * 
   * @return the log instance
   */
  public Log getLog()
  {
    return log_;
  }

  /**
   * Use this method to set the target log.
   * 
   * @param log
   */
  public void setLog(Log log)
  {
    log_ = log;
  }

  /**
   * Return the transaction identifier.
   * 
   * @return the transaction identifier
   */
  public TransactionId getTransactionId()
  {
    return transactionId_;
  }

  /**
   * Use this method to link an instance with some transaction identifier.
   * 
   * @param transactionId
   */
  public void setTransactionId(TransactionId transactionId)
  {
    transactionId_ = transactionId;
  }

  /** Internally used log. */
  protected Log log_;

  /** Internally used transactionId */
  protected TransactionId transactionId_;
}
