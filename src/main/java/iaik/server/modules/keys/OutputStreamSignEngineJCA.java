package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.signature.utils.SignatureOutputStream;

import java.io.OutputStream;
import java.security.Signature;

/**
 * A sign engine over the data written through a stream, built on a JCA signature
 * engine initialized with the signing key.
 *
 */
class OutputStreamSignEngineJCA extends SignEngineJCA implements OutputStreamSignEngine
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
    super(signatureEngine, log, transactionId);
    signatureStream_ = new SignatureOutputStream(data, signatureEngine, true);
  }

  /**
   * Returns the stream to write the data to.
   */
  public OutputStream getOutputStream()
  {
    return signatureStream_;
  }

}
