package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.security.Signature;
import java.security.SignatureException;

/**
 * The part the stream sign engines share: a JCA signature engine initialized with the signing
 * key, which creates the signature value over the data passed through the stream.
 *
 */
abstract class SignEngineJCA extends TransactionLogger
{
  /**
   * The signature engine the stream passes the data to.
   */
  protected Signature signatureEngine_;

  /**
   * Creates a sign engine.
   *
   * @param signatureEngine the signature engine, initialized for signing.
   * @param log the log, may be <CODE>null</CODE>.
   * @param transactionId the transaction ID, may be <CODE>null</CODE>.
   */
  SignEngineJCA(Signature signatureEngine, Log log, TransactionId transactionId)
  {
    super(log, transactionId);
    signatureEngine_ = signatureEngine;
  }

  /**
   * Creates the signature value over the data passed through the stream so far.
   */
  public byte[] create() throws SignatureValueCreationException
  {
    try {
      return signatureEngine_.sign();
    }
    catch (SignatureException ex) {
      String message = "Error creating signature value.";
      if (log_ != null) {
        log_.error(transactionId_, message, ex);
      }
      throw new SignatureValueCreationException(message, ex, getClass().getName() + ":1");
    }
  }

}
