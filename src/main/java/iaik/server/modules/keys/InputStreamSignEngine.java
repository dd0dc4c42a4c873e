package iaik.server.modules.keys;

import java.io.InputStream;

/**
 * A sign engine that signs the data read through its input stream.
 *
 */
public interface InputStreamSignEngine
{
  /**
   * Returns the stream to read the data from; every byte read is signed.
   *
   * @return the signing input stream.
   */
  public InputStream getInputStream();

  /**
   * Creates the signature value over the data read so far.
   *
   * @return the signature value.
   * @exception SignatureValueCreationException if the signature value cannot be created.
   */
  public byte[] create() throws SignatureValueCreationException;

}
