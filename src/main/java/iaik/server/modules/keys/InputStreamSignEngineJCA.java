package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.signature.utils.SignatureInputStream;

import java.io.InputStream;
import java.security.Signature;

/**
 * A sign engine over the data read through a stream, built on a JCA signature
 * engine initialized with the signing key.
 *
 */
class InputStreamSignEngineJCA extends SignEngineJCA implements InputStreamSignEngine
{
  /**
   * The stream passing the data through the signature engine.
   */
  protected SignatureInputStream signatureStream_;

  /**
   * Creates a sign engine.
   *
   * @param data the data stream.
   * @param signatureEngine the signature engine, initialized for signing.
   * @param log the log, may be <CODE>null</CODE>.
   * @param transactionId the transaction ID, may be <CODE>null</CODE>.
   */
  InputStreamSignEngineJCA(InputStream data, Signature signatureEngine, Log log, TransactionId transactionId)
  {
    super(signatureEngine, log, transactionId);
    signatureStream_ = new SignatureInputStream(data, signatureEngine, true);
  }

  /**
   * Returns the stream to read the data from.
   */
  public InputStream getInputStream()
  {
    return signatureStream_;
  }

}
