/*
 * checkParams reports whether a subject DSA key carries its own domain parameters. When it does
 * not, generatePublicKey builds a new key from the subject's Y value and the P, Q and G of the
 * issuer's key. Any key-factory failure is rethrown as an unchecked PKIRuntimeException.
 */
package iaik.pki.pathvalidation;

import iaik.pki.PKIRuntimeException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA keys: a key without domain parameters inherits them from its issuer's key.
 */
class DSAKeyHandler extends KeyHandler {

  protected String getHandledType() {
    return "DSA";
  }

  protected boolean checkParams(PublicKey key) {
    return ((DSAPublicKey) key).getParams() != null;
  }

  protected PublicKey generatePublicKey(PublicKey issuerKey, PublicKey subjectKey) {
    DSAParams params = ((DSAPublicKey) issuerKey).getParams();
    return generatePublicKey(new DSAParameterSpec(params.getP(), params.getQ(), params.getG()),
        subjectKey);
  }

  /**
   * The issuer-key overload converts the issuer's parameters into a DSAParameterSpec and delegates
   * here, so params must be a DSAParameterSpec and the subject key a DSAPublicKey.
   */
  protected PublicKey generatePublicKey(AlgorithmParameterSpec params, PublicKey subjectKeysValue) {
    DSAParameterSpec spec = (DSAParameterSpec) params;
    try {
      return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(
          ((DSAPublicKey) subjectKeysValue).getY(), spec.getP(), spec.getQ(), spec.getG()));
    } catch (GeneralSecurityException e) {
      throw new PKIRuntimeException("Cannot generate DSA public key", e,
          getClass().getName() + ":1");
    }
  }
}
