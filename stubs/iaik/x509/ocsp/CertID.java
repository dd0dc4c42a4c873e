// Stand-in for the maker's OCSP library (outside code): the OCSP CertID (hash algorithm, hashes of
// the issuer's name and key, serial number), computed with the JDK's MessageDigest and encoded as
// BouncyCastle's CertID.
package iaik.x509.ocsp;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Arrays;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class CertID {
  private final org.bouncycastle.asn1.ocsp.CertID id_;

  public CertID(AlgorithmID hashAlgorithm, Name issuerName, PublicKey issuerKey, BigInteger serialNumber)
      throws NoSuchAlgorithmException {
    ASN1ObjectIdentifier alg = new ASN1ObjectIdentifier(hashAlgorithm.getAlgorithm().getID());
    MessageDigest md = MessageDigest.getInstance(alg.getId());
    byte[] nameHash = md.digest(issuerName.getEncoded());
    byte[] keyHash = md.digest(
        SubjectPublicKeyInfo.getInstance(issuerKey.getEncoded()).getPublicKeyData().getBytes());
    id_ = new org.bouncycastle.asn1.ocsp.CertID(new AlgorithmIdentifier(alg, DERNull.INSTANCE),
        new DEROctetString(nameHash), new DEROctetString(keyHash), new ASN1Integer(serialNumber));
  }

  CertID(org.bouncycastle.asn1.ocsp.CertID id) {
    id_ = id;
  }

  org.bouncycastle.asn1.ocsp.CertID toASN1() {
    return id_;
  }

  /** Equal by hash algorithm, both hashes and serial number (the algorithm parameters aside). */
  public boolean equals(Object other) {
    if (!(other instanceof CertID)) {
      return false;
    }
    org.bouncycastle.asn1.ocsp.CertID o = ((CertID) other).id_;
    return id_.getHashAlgorithm().getAlgorithm().equals(o.getHashAlgorithm().getAlgorithm())
        && Arrays.equals(id_.getIssuerNameHash().getOctets(), o.getIssuerNameHash().getOctets())
        && Arrays.equals(id_.getIssuerKeyHash().getOctets(), o.getIssuerKeyHash().getOctets())
        && id_.getSerialNumber().equals(o.getSerialNumber());
  }

  public int hashCode() {
    return id_.getSerialNumber().hashCode();
  }

  public String toString() {
    return "CertID(serial " + id_.getSerialNumber().getValue() + ")";
  }
}
