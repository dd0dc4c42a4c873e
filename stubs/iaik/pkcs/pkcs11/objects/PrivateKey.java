// Stand-in for the maker's PKCS#11 wrapper library (outside code): a private key object on a
// token with its sign attribute (CKA_SIGN). The JDK's SunPKCS11 does not show that attribute, so
// the provider stand-in (IAIKPkcs11) finds it out by letting the token sign with the key.
package iaik.pkcs.pkcs11.objects;

public class PrivateKey {
  private final BooleanAttribute sign_;

  public PrivateKey(boolean sign) {
    sign_ = new BooleanAttribute(Boolean.valueOf(sign));
  }

  public BooleanAttribute getSign() {
    return sign_;
  }
}
