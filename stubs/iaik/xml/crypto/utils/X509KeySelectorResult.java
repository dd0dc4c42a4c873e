// Stand-in for the XML security library's key selector result (outside code): the key found for
// a signature with the X.509 certificates it came from, signer first; a plain
// javax.xml.crypto.KeySelectorResult.
package iaik.xml.crypto.utils;

import java.security.Key;
import java.util.List;

import javax.xml.crypto.KeySelectorResult;

public class X509KeySelectorResult implements KeySelectorResult {
  private final Key key_;
  private final List certificates_;

  public X509KeySelectorResult(Key key, List certificates) {
    key_ = key;
    certificates_ = certificates;
  }

  public Key getKey() {
    return key_;
  }

  /** The certificates, the signer's first. */
  public List getCertificates() {
    return certificates_;
  }
}
