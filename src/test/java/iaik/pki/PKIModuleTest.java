/*
 * Each test builds its own end entity, or an extra CA, below the shared root and intermediate that
 * setUp creates once. It sends that certificate through validate with one additional certificate
 * and checks either validity or the reason string returned by reason.
 */
package iaik.pki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pki.pathvalidation.PolicyNodeImpl;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.pathvalidation.ValidationResultValid;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.test.TestPki;
import java.security.KeyPair;
import java.util.Collections;
import java.util.Date;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PKIModule.validateCertificate with a memory cert store and a memory trust store holding the
 * root of a test PKI (root, intermediate, end entities): a good chain validates, and each broken
 * rule gives an invalid result with its reason.
 */
class PKIModuleTest {
  /**
   * A base-36 nanoTime suffix keeps subject names and the trust store name distinct for each run.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);
  static DefaultTrustStoreProfile trust;
  static KeyPair rootKey;
  static KeyPair interKey;
  static java.security.cert.X509Certificate root;
  static java.security.cert.X509Certificate inter;

  @BeforeAll
  static void setUp() throws Exception {
    rootKey = TestPki.ec();
    interKey = TestPki.ec();
    // The root has no issuer and signs itself with its own private key. The intermediate is signed
    // by the root, with sign(null) using the key given to issuer(...).
    root = new TestPki.Cert("O=Test,CN=PKI Root " + RUN, rootKey.getPublic()).ca().sign(rootKey.getPrivate());
    inter = new TestPki.Cert("O=Test,CN=PKI Intermediate " + RUN, interKey.getPublic())
        .issuer(root, rootKey.getPrivate()).ca().sign(null);
    // Only the root goes into the trust store; the intermediate reaches the module as the extra
    // certificate of each call.
    trust = TestPki.memoryPki("pki-" + RUN, root);
  }

  static DefaultPKIProfile profile() {
    DefaultPKIProfile profile = new DefaultPKIProfile(trust);
    // Revocation checking is switched off, so the results depend on chain and extension checks
    // alone.
    profile.setRevocationChecking(false);
    return profile;
  }

  /**
   * End entities are not CAs and carry a critical keyUsage with digitalSignature only, which
   * keyUsageMissing relies on.
   */
  static TestPki.Cert ee(String name) throws Exception {
    return new TestPki.Cert("O=Test,CN=" + name + " " + RUN, TestPki.ec().getPublic())
        .ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
  }

  static PKIResult validate(PKIProfile profile, java.security.cert.X509Certificate cert,
      java.security.cert.X509Certificate extra, boolean[] keyUsage) throws Exception {
    // Validates at the current time. The keyUsage array marks required bits by position, with
    // index 0 being digitalSignature.
    return PKIFactory.getInstance().getPKIModule(profile).validateCertificate(new Date(),
        TestPki.toIaik(cert), new iaik.x509.X509Certificate[] {TestPki.toIaik(extra)}, keyUsage, null);
  }

  static String reason(PKIResult result) {
    // Fails the test if the certificate is valid, and the cast expects the validation result to be
    // an invalid one.
    assertFalse(result.isCertificateValid());
    return ((ValidationResultInvalid) result.getValidationResult()).getFailedReason();
  }

  @Test
  void goodChainIsValid() throws Exception {
    PKIResult result = validate(profile(), ee("Good").issuer(inter, interKey.getPrivate()).sign(null), inter,
        new boolean[] {true});
    assertTrue(result.isCertificateValid());
    // The three certificates are the end entity, the intermediate and the trusted root.
    assertEquals(3, result.getValidationResult().getCertificateChain().size());
    assertEquals("pkix", result.getValidationResult().getUsedChainingMode());
  }

  @Test
  void expiredCertificate() throws Exception {
    Date now = new Date();
    // The validity ran from ten days ago to one day ago, so the current date lies after notAfter.
    java.security.cert.X509Certificate cert = ee("Expired").issuer(inter, interKey.getPrivate())
        .validity(new Date(now.getTime() - 10 * TestPki.DAY), new Date(now.getTime() - TestPki.DAY)).sign(null);
    assertEquals("CERTIFICATE EXPIRED", reason(validate(profile(), cert, inter, null)));
  }

  @Test
  void wrongSignature() throws Exception {
    // Names the intermediate as issuer, but is signed with another key.
    java.security.cert.X509Certificate cert = ee("Forged").issuer(inter, TestPki.ec().getPrivate()).sign(null);
    assertEquals("CHAINING", reason(validate(profile(), cert, inter, null)));
  }

  @Test
  void untrustedRootGivesNoChain() throws Exception {
    KeyPair otherKey = TestPki.ec();
    java.security.cert.X509Certificate otherRoot = new TestPki.Cert("O=Test,CN=Other Root " + RUN,
        otherKey.getPublic()).ca().sign(otherKey.getPrivate());
    // The other root is passed only as the extra certificate and is not trusted, so no chain is
    // built and no validation result exists.
    PKIResult result = validate(profile(), ee("Untrusted").issuer(otherRoot, otherKey.getPrivate()).sign(null),
        otherRoot, null);
    assertFalse(result.isCertificateValid());
    assertEquals(0, result.getConstructionResult().getChainsCount());
    assertNull(result.getValidationResult());
  }

  @Test
  void caWithoutBasicConstraints() throws Exception {
    KeyPair key = TestPki.ec();
    // It has keyCertSign but, without ca(), no CA basic constraints, so using it as an issuer
    // breaks the extension rules.
    java.security.cert.X509Certificate noCa = new TestPki.Cert("O=Test,CN=No CA " + RUN, key.getPublic())
        .issuer(root, rootKey.getPrivate())
        .ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign)).sign(null);
    java.security.cert.X509Certificate cert = ee("Below No CA").issuer(noCa, key.getPrivate()).sign(null);
    assertEquals("EXTENSIONS", reason(validate(profile(), cert, noCa, null)));
  }

  @Test
  void requiredExplicitPolicyMissing() throws Exception {
    DefaultPKIProfile profile = profile();
    // With an explicit policy required and no certificatePolicies in the end entity, the path ends
    // with no valid policy.
    profile.setInitialExplicitPolicy(true);
    java.security.cert.X509Certificate cert = ee("No Policy").issuer(inter, interKey.getPrivate()).sign(null);
    assertEquals("EXTENSIONS", reason(validate(profile, cert, inter, null)));
  }

  @Test
  void requiredExplicitPolicyPresent() throws Exception {
    DefaultPKIProfile profile = profile();
    profile.setInitialExplicitPolicy(true);
    profile.setInitialPolicySet(Collections.singleton("1.2.3.4"));
    CertificatePolicies policies = new CertificatePolicies(
        new org.bouncycastle.asn1.x509.PolicyInformation(new ASN1ObjectIdentifier("1.2.3.4")));
    KeyPair key = TestPki.ec();
    java.security.cert.X509Certificate policyCa = new TestPki.Cert("O=Test,CN=Policy CA " + RUN, key.getPublic())
        .issuer(root, rootKey.getPrivate()).ca().ext(Extension.certificatePolicies, false, policies).sign(null);
    java.security.cert.X509Certificate cert = ee("With Policy").issuer(policyCa, key.getPrivate())
        .ext(Extension.certificatePolicies, false, policies).sign(null);
    PKIResult result = validate(profile, cert, policyCa, null);
    assertTrue(result.isCertificateValid());
    PolicyNodeImpl tree = ((ValidationResultValid) result.getValidationResult()).getPolicyTree();
    // The first child of the tree's top node holds the policy that validated.
    assertEquals("1.2.3.4", ((PolicyNodeImpl) tree.getChildren().next()).getValidPolicy());
  }

  @Test
  void keyUsageMissing() throws Exception {
    // Asks for nonRepudiation; the certificate has digitalSignature only.
    PKIResult result = validate(profile(), ee("Signing").issuer(inter, interKey.getPrivate()).sign(null), inter,
        new boolean[] {false, true});
    assertFalse(result.isKeyUsageValid());
    assertFalse(result.isCertificateValid());
    // The path itself validates; only the key-usage check fails, and that alone makes the
    // certificate invalid.
    assertEquals("VALID", result.getValidationResult().getValidationResult());
  }
}
