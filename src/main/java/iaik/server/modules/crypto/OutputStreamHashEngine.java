package iaik.server.modules.crypto;

import java.io.OutputStream;

/**
 * A hash engine that hashes the data written through its output stream.
 *
 */
public interface OutputStreamHashEngine
{
  /**
   * Returns the stream to write the data to; every byte written is hashed and passed on.
   *
   * @return the hashing output stream.
   */
  public OutputStream getOutputStream();

  /**
   * Returns the hash value of the data written so far and resets the engine.
   *
   * @return the hash value.
   */
  public byte[] getHash();

}
