package iaik.server.modules.cmssign;

import iaik.asn1.structures.AlgorithmID;

/**
 * A CMS signature algorithm: the signature algorithm ID written in the SignerInfo and the hash
 * algorithm used for the content and the signed attributes.
 */
class CMSSignatureAlgorithm
{
  private AlgorithmID signatureAlgorithmID_;

  private AlgorithmID hashAlgorithmID_;

  private String hashAlgorithm_;

  /**
   * @param signatureAlgorithmID the signature algorithm ID.
   * @param hashAlgorithmID the hash algorithm ID.
   * @param hashAlgorithm the hash algorithm name as the CryptoModule knows it, e.g. "SHA-256".
   */
  CMSSignatureAlgorithm(AlgorithmID signatureAlgorithmID, AlgorithmID hashAlgorithmID, String hashAlgorithm)
  {
    signatureAlgorithmID_ = signatureAlgorithmID;
    hashAlgorithmID_ = hashAlgorithmID;
    hashAlgorithm_ = hashAlgorithm;
  }

  AlgorithmID getSignatureAlgorithmID()
  {
    return signatureAlgorithmID_;
  }

  AlgorithmID getHashAlgorithmID()
  {
    return hashAlgorithmID_;
  }

  String getHashAlgorithm()
  {
    return hashAlgorithm_;
  }
}
