package iaik.server.modules.cmssign;

import iaik.asn1.DerCoder;
import iaik.asn1.NULL;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSAlgorithmID;
import iaik.cms.SecurityProvider;
import iaik.server.modules.crypto.AlgorithmUnavailableException;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyException;
import iaik.server.modules.keys.KeyModule;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Hashtable;

/**
 * SecurityProvider for CMS signature creation: hashes through the CryptoModule and creates the
 * signature value as the KeyModule's raw signature over the hash of the signed attributes (for
 * RSA over its DigestInfo).
 */
class CMSSigSecurityProvider extends SecurityProvider
{
  /**
   * Signature algorithm names (as in crypto.Util) mapped to their CMS signature algorithms.
   */
  private static final Hashtable signatureAlgorithms_ = new Hashtable();

  /**
   * Signature algorithm IDs mapped to the raw signature algorithm names of the KeyModule.
   */
  private static final Hashtable rawSignatureAlgorithmNames_ = new Hashtable();

  /**
   * Hash algorithm IDs mapped to the hash algorithm names of the CryptoModule.
   */
  private static final Hashtable hashAlgorithmNames_ = new Hashtable();

  static
  {
    add("SHA1withRSA", AlgorithmID.sha1WithRSAEncryption, AlgorithmID.sha1, "SHA-1", "RSA");
    add("SHA256withRSA", AlgorithmID.sha256WithRSAEncryption, AlgorithmID.sha256, "SHA-256", "RSA");
    add("SHA384withRSA", AlgorithmID.sha384WithRSAEncryption, AlgorithmID.sha384, "SHA-384", "RSA");
    add("SHA512withRSA", AlgorithmID.sha512WithRSAEncryption, AlgorithmID.sha512, "SHA-512", "RSA");
    add("SHA1withDSA", AlgorithmID.dsaWithSHA1, AlgorithmID.sha1, "SHA-1", "DSA");
    add("SHA1withECDSA", AlgorithmID.ecdsa_With_SHA1, AlgorithmID.sha1, "SHA-1", "ECDSA");
    add("SHA224withECDSA", CMSAlgorithmID.ecdsa_With_SHA224, AlgorithmID.sha224, "SHA-224", "ECDSA");
    add("SHA256withECDSA", CMSAlgorithmID.ecdsa_With_SHA256, AlgorithmID.sha256, "SHA-256", "ECDSA");
    add("SHA384withECDSA", CMSAlgorithmID.ecdsa_With_SHA384, AlgorithmID.sha384, "SHA-384", "ECDSA");
    add("SHA512withECDSA", CMSAlgorithmID.ecdsa_With_SHA512, AlgorithmID.sha512, "SHA-512", "ECDSA");
    add("SHA1withECDSAPlain", CMSAlgorithmID.ecdsa_plain_With_SHA1, AlgorithmID.sha1, "SHA-1", "ECDSAPlain");
    add("SHA224withECDSAPlain", CMSAlgorithmID.ecdsa_plain_With_SHA224, AlgorithmID.sha224, "SHA-224", "ECDSAPlain");
    add("SHA256withECDSAPlain", CMSAlgorithmID.ecdsa_plain_With_SHA256, AlgorithmID.sha256, "SHA-256", "ECDSAPlain");
    add("SHA384withECDSAPlain", CMSAlgorithmID.ecdsa_plain_With_SHA384, AlgorithmID.sha384, "SHA-384", "ECDSAPlain");
    add("SHA512withECDSAPlain", CMSAlgorithmID.ecdsa_plain_With_SHA512, AlgorithmID.sha512, "SHA-512", "ECDSAPlain");
  }

  private static void add(String name, AlgorithmID signatureAlgorithmID, AlgorithmID hashAlgorithmID,
    String hashAlgorithm, String rawSignatureAlgorithm)
  {
    signatureAlgorithms_.put(name, new CMSSignatureAlgorithm(signatureAlgorithmID, hashAlgorithmID, hashAlgorithm));
    rawSignatureAlgorithmNames_.put(signatureAlgorithmID, rawSignatureAlgorithm);
    hashAlgorithmNames_.put(hashAlgorithmID, hashAlgorithm);
  }

  private CryptoModule cryptoModule_;

  private KeyModule keyModule_;

  private KeyEntryID keyID_;

  /**
   * @param cryptoModule the CryptoModule hashing the certificates and signed attributes.
   * @param keyModule the KeyModule holding the signing key.
   * @param keyID the ID of the signing key.
   */
  CMSSigSecurityProvider(CryptoModule cryptoModule, KeyModule keyModule, KeyEntryID keyID)
  {
    cryptoModule_ = cryptoModule;
    keyModule_ = keyModule;
    keyID_ = keyID;
  }

  /**
   * Returns the CMS signature algorithm for a signature algorithm name such as "SHA256withRSA".
   *
   * @param signatureAlgorithmName the signature algorithm name.
   * @return the CMS signature algorithm, or null if the name is unknown.
   */
  static CMSSignatureAlgorithm getSignatureAlgorithm(String signatureAlgorithmName)
  {
    return (CMSSignatureAlgorithm) signatureAlgorithms_.get(signatureAlgorithmName);
  }

  /**
   * Returns the raw signature algorithm name ("RSA", "DSA", "ECDSA" or "ECDSAPlain") the KeyModule
   * signs with for the given signature algorithm.
   *
   * @param signatureAlgorithmID the signature algorithm ID.
   * @return the raw signature algorithm name.
   * @throws NoSuchAlgorithmException if the algorithm is unknown.
   */
  static String getSignatureAlgorithmName(AlgorithmID signatureAlgorithmID)
    throws NoSuchAlgorithmException
  {
    String name = (String) rawSignatureAlgorithmNames_.get(signatureAlgorithmID);
    if (name == null)
    {
      throw new NoSuchAlgorithmException("No raw signature algorithm for " + signatureAlgorithmID.getName());
    }
    return name;
  }

  public byte[] getHash(AlgorithmID digestAlgorithm, byte[] data)
    throws NoSuchAlgorithmException
  {
    String name = (String) hashAlgorithmNames_.get(digestAlgorithm);
    if (name == null)
    {
      throw new NoSuchAlgorithmException("Hash algorithm " + digestAlgorithm.getName() + " not supported");
    }
    try
    {
      return cryptoModule_.hash(data, name);
    }
    catch (AlgorithmUnavailableException e)
    {
      NoSuchAlgorithmException nsae = new NoSuchAlgorithmException("Cannot hash with " + name + ": " + e.getMessage());
      nsae.initCause(e);
      throw nsae;
    }
  }

  /**
   * Hashes the signed attributes and has the KeyModule sign the hash (for RSA its DigestInfo)
   * with the key this provider was made for; the given private key is not used.
   */
  public byte[] signSignedAttributes(AlgorithmID signatureAlgorithm, AlgorithmID digestAlgorithm,
    PrivateKey privateKey, byte[] signedAttributes)
    throws GeneralSecurityException
  {
    byte[] hash = getHash(digestAlgorithm, signedAttributes);
    String rawSignatureAlgorithm = getSignatureAlgorithmName(signatureAlgorithm);
    byte[] toBeSigned = hash;
    if ("RSA".equals(rawSignatureAlgorithm))
    {
      SEQUENCE algorithm = new SEQUENCE();
      algorithm.addComponent(digestAlgorithm.getAlgorithm());
      algorithm.addComponent(new NULL());
      SEQUENCE digestInfo = new SEQUENCE();
      digestInfo.addComponent(algorithm);
      digestInfo.addComponent(new OCTET_STRING(hash));
      toBeSigned = DerCoder.encode(digestInfo);
    }
    try
    {
      return keyModule_.createRawSignatureValue(toBeSigned, keyID_, rawSignatureAlgorithm);
    }
    catch (KeyException e)
    {
      throw new SignatureException("Cannot create the signature value: " + e.getMessage(), e);
    }
  }
}
