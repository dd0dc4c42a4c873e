package iaik.server.modules.xmlverify;

import iaik.server.cmspdfverify.DefaultCertificateValidationResult;

import java.util.List;

/**
 * The certificate validation result of an XML signature: the one of CMS and PDF verification
 * (same codes, same form).
 */
class CertificateValidationResultImplementation extends DefaultCertificateValidationResult {

  protected CertificateValidationResultImplementation(List certChain, Integer validationCode,
      boolean qualifiedCert, boolean publicAuthorityCert, String publicAuthorityID) {
    super(certChain, validationCode, qualifiedCert, publicAuthorityCert, publicAuthorityID);
  }
}
