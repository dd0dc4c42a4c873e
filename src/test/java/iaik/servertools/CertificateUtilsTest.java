/*
 * Tests the certificate classification helpers of CertificateUtils on certificates that one RSA
 * test CA issues, made once per class. Each test builds certificates that differ in one extension
 * and checks that the helper tells them apart, including null and edge inputs. The second test
 * registers the public authority extension class through a static call before reading its value.
 */
package iaik.servertools;

import static org.junit.jupiter.api.Assertions.*;

import iaik.test.TestPki;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import java.security.KeyPair;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateUtilsTest {
  /**
   * Set once by makeCa and shared by all tests; endEntity signs with caKeys, so both must exist
   * before any test runs.
   */
  static KeyPair caKeys;
  static java.security.cert.X509Certificate ca;

  @BeforeAll
  static void makeCa() throws Exception {
    caKeys = TestPki.rsa();
    // ca() adds critical basicConstraints with cA true and keyCertSign plus cRLSign key usage;
    // with no issuer set, sign uses the given key, so the CA is self-signed.
    ca = new TestPki.Cert("CN=Test CA", caKeys.getPublic()).ca().sign(caKeys.getPrivate());
  }

  /**
   * The issuer name comes from ca and the signature from the CA key, so the null own key passed to
   * sign is never used.
   */
  static X509Certificate endEntity(TestPki.Cert cert) throws Exception {
    return TestPki.toIaik(cert.issuer(ca, caKeys.getPrivate()).sign(null));
  }

  @Test
  void qualifiedCertificateByQcStatement() throws Exception {
    KeyPair keys = TestPki.ec();
    // A non-critical qcStatements extension holding only the QcCompliance statement; plain uses
    // the same key, so this extension is the only difference.
    X509Certificate qualified = endEntity(new TestPki.Cert("CN=Qualified", keys.getPublic())
        .ext(Extension.qCStatements, false, new DERSequence(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance))));
    X509Certificate plain = endEntity(new TestPki.Cert("CN=Plain", keys.getPublic()));
    assertTrue(CertificateUtils.isQualifiedCertificate(qualified));
    assertFalse(CertificateUtils.isQualifiedCertificate(plain));
    assertFalse(CertificateUtils.isQualifiedCertificate(null));
  }

  @Test
  void publicAuthorityIdentifierOnceRegistered() throws Exception {
    KeyPair keys = TestPki.ec();
    X509Certificate authority = endEntity(new TestPki.Cert("CN=Authority", keys.getPublic())
        .ext(new ASN1ObjectIdentifier("1.2.40.0.10.1.1.1"), false, new DERPrintableString("GV-1234")));
    X509Certificate plain = endEntity(new TestPki.Cert("CN=Plain", keys.getPublic()));
    assertTrue(CertificateUtils.isPublicAuthorityCertificate(authority));
    assertFalse(CertificateUtils.isPublicAuthorityCertificate(plain));
    // isPublicAuthorityCertificate is asserted before this registration, while
    // getPublicAuthorityID is asserted only after it, when the OID maps to
    // PublicAuthorityIdentifier.
    X509Extensions.register(PublicAuthorityIdentifier.oid, PublicAuthorityIdentifier.class);
    assertEquals("GV-1234", CertificateUtils.getPublicAuthorityID(authority));
    // plain lacks the extension, so reading its identifier must throw rather than return null.
    assertThrows(X509ExtensionException.class, () -> CertificateUtils.getPublicAuthorityID(plain));
  }

  @Test
  void signerAndEndEntityChecks() throws Exception {
    KeyPair keys = TestPki.ec();
    X509Certificate caCert = TestPki.toIaik(ca);
    X509Certificate signer = endEntity(new TestPki.Cert("CN=Signer", keys.getPublic())
        .ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation)));
    X509Certificate encipher = endEntity(new TestPki.Cert("CN=Encipher", keys.getPublic())
        .ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyEncipherment)));
    X509Certificate leaf = endEntity(new TestPki.Cert("CN=Leaf", keys.getPublic())
        .ext(Extension.basicConstraints, false, new BasicConstraints(false)));
    // null stands for no issued certificates, leaving key usage alone to decide: nonRepudiation
    // counts as a signer, keyEncipherment does not.
    assertTrue(CertificateUtils.isSignerCertificate(signer, null));
    assertFalse(CertificateUtils.isSignerCertificate(encipher, null));
    // a certificate that issued one of the signers is no signer
    assertFalse(CertificateUtils.isSignerCertificate(caCert, new X509Certificate[] {signer}));
    assertTrue(CertificateUtils.isEndEntityCertificate(leaf, null));
    assertFalse(CertificateUtils.isEndEntityCertificate(caCert, null));
    // a path length without the cA flag, which then defaults to false
    assertTrue(CertificateUtils.isEndEntityCertificate(endEntity(new TestPki.Cert("CN=Path Length",
        keys.getPublic()).ext(Extension.basicConstraints, false, new DERSequence(new ASN1Integer(0)))), null));
    // no basic constraints and no keyCertSign: the issued certificates decide
    assertTrue(CertificateUtils.isEndEntityCertificate(encipher, new X509Certificate[] {leaf}));
  }
}
