package iaik.server.modules.keys;

import java.io.OutputStream;

/**
 * A sign engine that signs the data written through its output stream.
 *
 */
public interface OutputStreamSignEngine
{
  /**
   * Returns the stream to write the data to; every byte written is signed and passed on.
   *
   * @return the signing output stream.
   */
  public OutputStream getOutputStream();

  /**
   * Creates the signature value over the data written so far.
   *
   * @return the signature value.
   * @exception SignatureValueCreationException if the signature value cannot be created.
   */
  public byte[] create() throws SignatureValueCreationException;

}
