package iaik.server.modules.crypto;

import java.io.InputStream;

/**
 * A hash engine that hashes the data read through its input stream.
 *
 */
public interface InputStreamHashEngine
{
  /**
   * Returns the stream to read the data from; every byte read is hashed.
   *
   * @return the hashing input stream.
   */
  public InputStream getInputStream();

  /**
   * Returns the hash value of the data read so far and resets the engine.
   *
   * @return the hash value.
   */
  public byte[] getHash();

}
