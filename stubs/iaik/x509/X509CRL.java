// Stand-in for the maker's X.509 library (outside code): an X.509 CRL parsed by the JDK's
// CertificateFactory, with its issuer as iaik.asn1.structures.Name and extensions decoded through
// the X509Extensions registry.
package iaik.x509;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

public class X509CRL {
  private final java.security.cert.X509CRL crl_;

  public X509CRL(InputStream in) throws CRLException, CertificateException {
    crl_ = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
  }

  public byte[] getEncoded() throws CRLException {
    return crl_.getEncoded();
  }

  public Principal getIssuerDN() {
    return new Name(crl_.getIssuerX500Principal());
  }

  /** 1 for a version 1 CRL, 2 for version 2. */
  public int getVersion() {
    return crl_.getVersion();
  }

  public Date getThisUpdate() {
    return crl_.getThisUpdate();
  }

  public Date getNextUpdate() {
    return crl_.getNextUpdate();
  }

  public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    crl_.verify(key);
  }

  /** The entry of the certificate, or null when it is not on this CRL. */
  public RevokedCertificate containsCertificate(java.security.cert.X509Certificate cert) {
    X509CRLEntry entry = crl_.getRevokedCertificate(cert);
    return entry == null ? null : new RevokedCertificate(entry);
  }

  /** The CRL extension of that OID, or null when absent. */
  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return decode(oid, crl_.getExtensionValue(oid.getID()), crl_.getCriticalExtensionOIDs());
  }

  /**
   * Decodes an extension value (the DER OCTET STRING) of a certificate, CRL or CRL entry with the
   * class registered for the OID.
   */
  static V3Extension decode(ObjectID oid, byte[] value, Set<String> critical)
      throws X509ExtensionInitException {
    if (value == null) {
      return null;
    }
    try {
      V3Extension extension = X509Extensions.create(oid);
      extension.setCritical(critical != null && critical.contains(oid.getID()));
      extension.init(DerCoder.decode((byte[]) DerCoder.decode(value).getValue()));
      return extension;
    } catch (CodingException | X509ExtensionException e) {
      throw new X509ExtensionInitException("Cannot decode extension " + oid.getID() + ": " + e.getMessage());
    }
  }

  public boolean equals(Object other) {
    return other instanceof X509CRL && crl_.equals(((X509CRL) other).crl_);
  }

  public int hashCode() {
    return crl_.hashCode();
  }
}
