// Stand-in for the maker's PKCS#11 JCA provider (outside code): a private key on a token, handing
// on to the key object of the JDK's SunPKCS11 provider, with its token object view.
package iaik.pkcs.pkcs11.provider.keys;

import java.security.PrivateKey;

public class IAIKPKCS11PrivateKey implements PrivateKey {
  private final PrivateKey tokenKey_;
  private final iaik.pkcs.pkcs11.objects.PrivateKey keyObject_;

  public IAIKPKCS11PrivateKey(PrivateKey tokenKey, iaik.pkcs.pkcs11.objects.PrivateKey keyObject) {
    tokenKey_ = tokenKey;
    keyObject_ = keyObject;
  }

  /** The SunPKCS11 key this key hands on to. */
  public PrivateKey getTokenKey() {
    return tokenKey_;
  }

  public iaik.pkcs.pkcs11.objects.PrivateKey getKeyObject() {
    return keyObject_;
  }

  public String getAlgorithm() {
    return tokenKey_.getAlgorithm();
  }

  public String getFormat() {
    return tokenKey_.getFormat();
  }

  public byte[] getEncoded() {
    return tokenKey_.getEncoded();
  }
}
