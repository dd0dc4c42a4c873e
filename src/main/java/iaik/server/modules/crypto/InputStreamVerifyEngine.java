package iaik.server.modules.crypto;

import java.io.InputStream;
import java.security.SignatureException;

/**
 * A signature verification engine over the data read through its input stream.
 *
 */
public interface InputStreamVerifyEngine
{
  /**
   * Returns the stream to read the signed data from; every byte read is included in the
   * verification.
   *
   * @return the verifying input stream.
   */
  public InputStream getInputStream();

  /**
   * Verifies the given signature value over the data read so far.
   *
   * @param signatureValue the signature value.
   * @return <code>true</code> if the signature value is valid.
   * @exception SignatureException if the signature value cannot be processed.
   */
  public boolean verify(byte[] signatureValue) throws SignatureException;

}
