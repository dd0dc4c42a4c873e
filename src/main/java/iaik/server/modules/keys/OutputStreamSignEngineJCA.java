package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.signature.utils.SignatureOutputStream;

import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * A sign engine over the data written through a stream, built on a JCA signature
 * engine initialized with the signing key.
 *
 */
class OutputStreamSignEngineJCA extends TransactionLogger implements OutputStreamSignEngine
{
  /**
   * The stream passing the data through the signature engine.
   */
  protected SignatureOutputStream signatureStream_;

  /**
   * Creates a sign engine.
   *
   * @param data the data stream.
   * @param signatureEngine the signature engine, initialized for signing.
   * @param log the log, may be <CODE>null</CODE>.
   * @param transactionId the transaction ID, may be <CODE>null</CODE>.
   */
  OutputStreamSignEngineJCA(OutputStream data, Signature signatureEngine, Log log, TransactionId transactionId)
  {
    super(log, transactionId);
    signatureStream_ = new SignatureOutputStream(data, signatureEngine, true);
  }

  /**
   * Returns the stream to write the data to.
   */
  public OutputStream getOutputStream()
  {
    return signatureStream_;
  }

  /**
   * Creates the signature value over the data written so far.
   */
  public byte[] create() throws SignatureValueCreationException
  {
    try {
      return signatureStream_.getSignature().sign();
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
