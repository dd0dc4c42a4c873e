/*
 * Handles EC public keys for path validation: it reports whether a key carries its own domain
 * parameters and, when it does not, builds a new EC key from the subject key's point W combined
 * with parameters taken from the issuer's key or passed in directly. A failure of the JCA
 * KeyFactory surfaces as a PKIRuntimeException.
 */
package iaik.pki.pathvalidation;

import iaik.pki.PKIRuntimeException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;

/**
 * EC keys: a key without domain parameters inherits them from its issuer's key.
 */
class ECDSAKeyHandler extends KeyHandler {

  protected String getHandledType() {
    return "EC";
  }

  protected boolean checkParams(PublicKey key) {
    return ((ECPublicKey) key).getParams() != null;
  }

  protected PublicKey generatePublicKey(PublicKey issuerKey, PublicKey subjectKey) {
    // Only the issuer's parameters are used; the issuer key must itself be EC, or the cast throws
    // ClassCastException.
    return generatePublicKey(((ECPublicKey) issuerKey).getParams(), subjectKey);
  }

  protected PublicKey generatePublicKey(AlgorithmParameterSpec params, PublicKey subjectKeysValue) {
    try {
      return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(
          ((ECPublicKey) subjectKeysValue).getW(), (ECParameterSpec) params));
    } catch (GeneralSecurityException e) {
      throw new PKIRuntimeException("Cannot generate EC public key", e,
          getClass().getName() + ":1");
    }
  }
}
