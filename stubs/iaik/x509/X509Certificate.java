// Stand-in for the maker's X.509 library (outside code): an X.509 certificate parsed by the JDK's
// CertificateFactory, with names as iaik.asn1.structures.Name and extensions decoded through the
// X509Extensions registry.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

public class X509Certificate extends java.security.cert.X509Certificate {
  private final java.security.cert.X509Certificate cert_;

  /**
   * This only parses an existing encoding through the JDK's CertificateFactory; unlike IAIK's
   * class, this stub cannot build, change or sign a certificate.
   */
  public X509Certificate(byte[] encoding) throws CertificateException {
    this(new ByteArrayInputStream(encoding));
  }

  public X509Certificate(InputStream in) throws CertificateException {
    cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
  }

  /** The extension of that OID, parsed by its registered class, or null when absent. */
  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return X509CRL.decode(oid, cert_.getExtensionValue(oid.getID()), getCriticalExtensionOIDs());
  }

  /** The SHA-1 hash of the encoded certificate. */
  public byte[] getFingerprintSHA() {
    try {
      return MessageDigest.getInstance("SHA-1").digest(cert_.getEncoded());
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The DER encoding. */
  public byte[] toByteArray() {
    try {
      return cert_.getEncoded();
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The digest of the encoded certificate with the named algorithm (JDK MessageDigest). */
  public byte[] getFingerprint(String digestAlgorithm) throws NoSuchAlgorithmException {
    try {
      return MessageDigest.getInstance(digestAlgorithm).digest(getEncoded());
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
  }


  public Principal getSubjectDN() {
    return new Name(cert_.getSubjectX500Principal());
  }

  public Principal getIssuerDN() {
    return new Name(cert_.getIssuerX500Principal());
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity(date);
  }

  public int getVersion() { return cert_.getVersion(); }
  public BigInteger getSerialNumber() { return cert_.getSerialNumber(); }
  public Date getNotBefore() { return cert_.getNotBefore(); }
  public Date getNotAfter() { return cert_.getNotAfter(); }
  public byte[] getTBSCertificate() throws CertificateEncodingException { return cert_.getTBSCertificate(); }
  public byte[] getSignature() { return cert_.getSignature(); }
  public String getSigAlgName() { return cert_.getSigAlgName(); }
  public String getSigAlgOID() { return cert_.getSigAlgOID(); }
  public byte[] getSigAlgParams() { return cert_.getSigAlgParams(); }
  public boolean[] getIssuerUniqueID() { return cert_.getIssuerUniqueID(); }
  public boolean[] getSubjectUniqueID() { return cert_.getSubjectUniqueID(); }
  public boolean[] getKeyUsage() { return cert_.getKeyUsage(); }
  public int getBasicConstraints() { return cert_.getBasicConstraints(); }
  public byte[] getEncoded() throws CertificateEncodingException { return cert_.getEncoded(); }
  public PublicKey getPublicKey() { return cert_.getPublicKey(); }
  public boolean hasUnsupportedCriticalExtension() { return cert_.hasUnsupportedCriticalExtension(); }
  public Set<String> getCriticalExtensionOIDs() { return cert_.getCriticalExtensionOIDs(); }
  public Set<String> getNonCriticalExtensionOIDs() { return cert_.getNonCriticalExtensionOIDs(); }
  public byte[] getExtensionValue(String oid) { return cert_.getExtensionValue(oid); }
  /**
   * The text is the JDK's own dump of the certificate, not the layout that IAIK's class prints.
   */
  public String toString() { return cert_.toString(); }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key, sigProvider);
  }
}
