// Stand-in for the maker's CMS library (outside code): hashes a stream while it is read; the hash
// is ready once the stream has been read to its end.
// An interface; SecurityProvider implements it with the JDK's DigestInputStream.
package iaik.cms;

import java.io.InputStream;

public interface InputStreamHashEngine {
  InputStream getInputStream();

  byte[] getHash();
}
