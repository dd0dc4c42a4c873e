package iaik.server.modules.xmlverify;

import iaik.server.modules.SignatureVerificationResult;

/**
 * The ETSI result of a XAdES verification, wrapping the basic result of the signature.
 */
public interface ExtendedXMLSignatureVerificationResult extends SignatureVerificationResult {

  public XMLSignatureVerificationResult getXMLSignatureVerificationResult();
}
