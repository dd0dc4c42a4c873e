/*
 * Runs certificate validations through PKIFactory with revocation checking turned on, against
 * servers set up once in pki(). The HTTP handler reads the shared static maps on each request.
 * files gives bytes by path, ocspSigners gives the certificate and key that answer OCSP at a path,
 * ocspStatus gives the answer by serial, and served records which paths were asked for. Each test
 * first puts its CRL or OCSP status into these maps, then calls configure() and then validate().
 * Failures are unpacked by revocationFailure, which checks the reason and returns the revocation
 * status.
 */
package iaik.pki.revocation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.PKIFactory;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.test.TestPki;
import iaik.x509.X509Certificate;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Revocation checking through PKIModule.validateCertificate: CRLs over http, ldap and from a file,
 * OCSP, an issuer fetched from the authority information access, and the CRL archive on MariaDB
 * and PostgreSQL. A JDK HttpServer serves CRLs, the CA certificate and OCSP responses, an
 * in-memory UnboundID directory the CRL for ldap.
 */
class RevocationTest {
  /**
   * Suffix that makes subject names and store ids unique to this run.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);
  /**
   * CRLs and certificates by request path. Concurrent because the HTTP server thread reads while
   * tests write.
   */
  static final Map<String, byte[]> files = new ConcurrentHashMap<>();
  /**
   * Paths requested from the HTTP server, so a test can check that the module fetched something.
   */
  static final Set<String> served = ConcurrentHashMap.newKeySet();
  /**
   * OCSP answer per certificate serial, read by the server thread when it signs a response.
   * unknownByOcsp relies on its serial never being put here.
   */
  static final Map<BigInteger, CertificateStatus> ocspStatus =
      java.util.Collections.synchronizedMap(new java.util.HashMap<>());
  /** The certificate and key that sign the OCSP responses at each path. */
  static final Map<String, Object[]> ocspSigners = new ConcurrentHashMap<>();
  static HttpServer http;
  static InMemoryDirectoryServer ldap;
  static String base;
  static KeyPair rootKey;
  static KeyPair caKey;
  static java.security.cert.X509Certificate root;
  static java.security.cert.X509Certificate ca;
  /**
   * Incremented on each configure() call, so every configuration gets a memory cert store id not
   * used before.
   */
  static int configurations;

  @BeforeAll
  static void pki() throws Exception {
    // The files by path, and OCSP responses of the CA at /ocsp; each path asked for is noted.
    http = TestPki.serve(exchange -> {
      // A path with an OCSP signer is answered by signing a response to the request body; any
      // other path is looked up in files.
      String path = exchange.getRequestURI().getPath();
      served.add(path);
      Object[] signer = ocspSigners.get(path);
      return signer != null ? TestPki.ocspResponse((java.security.cert.X509Certificate) signer[0],
          (java.security.PrivateKey) signer[1], exchange.getRequestBody().readAllBytes(), ocspStatus)
          : files.get(path);
    });
    // Base URL for every http CRL, certificate and OCSP location in these tests.
    base = "http://127.0.0.1:" + http.getAddress().getPort();
    rootKey = TestPki.ec();
    caKey = TestPki.ec();
    root = new TestPki.Cert("O=Test,CN=Revocation Root " + RUN, rootKey.getPublic()).ca()
        .sign(rootKey.getPrivate());
    // The CA's own certificate points to root.crl, so checking the CA needs the root CRL to be
    // served as well.
    ca = new TestPki.Cert("O=Test,CN=Revocation CA " + RUN, caKey.getPublic())
        .issuer(root, rootKey.getPrivate()).ca().crlDp(base + "/root.crl").sign(null);
    files.put("/root.crl", TestPki.crl(root, rootKey.getPrivate()));
    files.put("/ca.cer", ca.getEncoded());
    ocspSigners.put("/ocsp", new Object[] {ca, caKey.getPrivate()});
    // The root goes into the memory trust store "rev-" + RUN, the same id the profile built in
    // validate() uses.
    TrustStoreFactory.getInstance(new DefaultTrustStoreProfile("rev-" + RUN, "memory", null), null)
        .addCertificate(TestPki.toIaik(root), null);
    ldap = TestPki.ldap();
  }

  @AfterAll
  static void stop() {
    http.stop(0);
    ldap.shutDown(true);
  }

  /** An end entity of the CA. */
  static TestPki.Cert ee(String name) throws Exception {
    // Returned unsigned, so callers can add a CRL distribution point or AIA before calling
    // sign(null).
    return new TestPki.Cert("O=Test,CN=" + name + " " + RUN, TestPki.ec().getPublic())
        .issuer(ca, caKey.getPrivate());
  }

  /** The CA's CRL: revoked for key compromise, on hold, both at the serials given. */
  static byte[] caCrl(BigInteger revoked, BigInteger onHold) throws Exception {
    // The argument list alternates serial and reason, one pair per CRL entry.
    return TestPki.crl(ca, caKey.getPrivate(), revoked, CRLReason.keyCompromise, onHold,
        CRLReason.certificateHold);
  }

  /** Configures the PKI module with a new memory cert store, and the archive for the CRL given. */
  static void configure(DefaultDataBaseParameters archive, String archivedCrl) throws Exception {
    // The cert store is new on every call, so no certificate stored by an earlier test is found
    // through it.
    DefaultPKIConfiguration config = new DefaultPKIConfiguration(new CertStoreParameters[] {
        new GenericCertStoreParameters("rev-" + RUN + "-" + configurations++, false, "memory")});
    if (archive != null) {
      config.setArchive("database", archive);
      // Only the CRL at this location is archived, under type "crl".
      config.setArchiveRevocationInfo("crl", archivedCrl);
    }
    PKIFactory.getInstance().configure(config, null);
  }

  /** Validates now with revocation checking in the service order given, the CA as extra cert. */
  static PKIResult validate(java.security.cert.X509Certificate ee, boolean withCa, String... order)
      throws Exception {
    // A new profile on each call; revocation checking and AIA are set below, and the service order
    // only when one is given.
    DefaultPKIProfile profile = new DefaultPKIProfile(
        new DefaultTrustStoreProfile("rev-" + RUN, "memory", null));
    profile.setRevocationChecking(true);
    profile.setUseAuthorityInfoAccess(true);
    if (order.length > 0) {
      profile.setPreferredServiceOrder(order);
    }
    return PKIFactory.getInstance().getPKIModule(profile).validateCertificate(new Date(),
        TestPki.toIaik(ee), withCa ? new X509Certificate[] {TestPki.toIaik(ca)} : null, null, null);
  }

  /**
   * Asserts that validation failed for revocation and not for another reason, and returns the
   * status so the caller can check the revocation reason.
   */
  static RevocationStatus revocationFailure(PKIResult result) {
    assertFalse(result.isCertificateValid());
    ValidationResultInvalid invalid = (ValidationResultInvalid) result.getValidationResult();
    // "REVOCATION" is the failed reason the module gives when the revocation check fails.
    assertEquals("REVOCATION", invalid.getFailedReason());
    return invalid.getCertificateStatus();
  }

  @Test
  void crlOverHttp() throws Exception {
    // The CRL lists serials 1 and 2; the test expects the new end entity's serial to be neither.
    files.put("/ca.crl", caCrl(BigInteger.ONE, BigInteger.TWO));
    configure(null, null);
    assertTrue(validate(ee("Http").crlDp(base + "/ca.crl").sign(null), true).isCertificateValid());
  }

  @Test
  void crlOverLdap() throws Exception {
    // The CRL is held in the binary attribute that the ldap URL below selects.
    ldap.add(new Entry("cn=CA,dc=test", new Attribute("objectClass", "cRLDistributionPoint"),
        new Attribute("cn", "CA"), new Attribute("certificateRevocationList;binary",
            caCrl(BigInteger.ONE, BigInteger.TWO))));
    configure(null, null);
    String url = "ldap://127.0.0.1:" + ldap.getListenPort() + "/cn=CA,dc=test?certificateRevocationList;binary";
    assertTrue(validate(ee("Ldap").crlDp(url).sign(null), true).isCertificateValid());
  }

  @Test
  void crlFromFile() throws Exception {
    Path file = Files.createTempFile("ca", ".crl");
    // The distribution point is the file: URI of this temporary file.
    Files.write(file, caCrl(BigInteger.ONE, BigInteger.TWO));
    configure(null, null);
    assertTrue(validate(ee("File").crlDp(file.toUri().toString()).sign(null), true)
        .isCertificateValid());
    Files.delete(file);
  }

  @Test
  void revokedByCrl() throws Exception {
    java.security.cert.X509Certificate ee = ee("Revoked").crlDp(base + "/revoked.crl").sign(null);
    // The CRL can only be built after signing, because it needs the end entity's serial.
    files.put("/revoked.crl", caCrl(ee.getSerialNumber(), BigInteger.TWO));
    configure(null, null);
    RevocationStatus status = revocationFailure(validate(ee, true));
    assertEquals("KeyCompromise", ((RevocationStatusRevoked) status).getRevocationReason());
  }

  @Test
  void onHoldByCrl() throws Exception {
    java.security.cert.X509Certificate ee = ee("Hold").crlDp(base + "/hold.crl").sign(null);
    files.put("/hold.crl", caCrl(BigInteger.ONE, ee.getSerialNumber()));
    configure(null, null);
    RevocationStatus status = revocationFailure(validate(ee, true));
    // A certificateHold entry comes back as an unknown status with reason CertificateOnHold, not
    // as revoked.
    assertEquals("CertificateOnHold", ((RevocationStatusUnknown) status).getUnknownReason());
  }

  @Test
  void ocspFirst() throws Exception {
    java.security.cert.X509Certificate good = ee("Ocsp Good")
        .aia(X509ObjectIdentifiers.id_ad_ocsp, base + "/ocsp").sign(null);
    java.security.cert.X509Certificate revoked = ee("Ocsp Revoked")
        .aia(X509ObjectIdentifiers.id_ad_ocsp, base + "/ocsp").sign(null);
    ocspStatus.put(good.getSerialNumber(), CertificateStatus.GOOD);
    // Revoked at epoch time 0 with reason superseded.
    ocspStatus.put(revoked.getSerialNumber(), new RevokedStatus(new Date(0), CRLReason.superseded));
    configure(null, null);
    // These end entities have no CRL distribution point, so with "ocsp" first the answer has to
    // come from the responder at /ocsp.
    assertTrue(validate(good, true, "ocsp", "crl").isCertificateValid());
    RevocationStatus status = revocationFailure(validate(revoked, true, "ocsp", "crl"));
    assertEquals("Superseded", ((RevocationStatusRevoked) status).getRevocationReason());
  }

  @Test
  void unknownByOcsp() throws Exception {
    configure(null, null);
    // Nothing was put into ocspStatus for this serial, and the test expects the status code
    // "Unknown".
    RevocationStatus status = revocationFailure(validate(ee("Ocsp Unknown")
        .aia(X509ObjectIdentifiers.id_ad_ocsp, base + "/ocsp").sign(null), true, "ocsp", "crl"));
    assertEquals("Unknown", status.getStatusCode());
  }

  /** A CRL of another issuer, without issuing distribution point, tells nothing of the CA's certificates. */
  @Test
  void crlOfAnotherIssuerIsNotUsed() throws Exception {
    configure(null, null);
    // root.crl is issued by the root, not by the CA that issued this end entity, so the validation
    // is expected to fail for revocation.
    revocationFailure(validate(ee("Foreign Crl").crlDp(base + "/root.crl").sign(null), true));
  }

  /** OCSP answers signed with a key other than the embedded certificate's, or by a responder of another CA. */
  @Test
  void ocspAnswersNotBackedByTheIssuerAreNotTrusted() throws Exception {
    KeyPair other = TestPki.ec();
    // A responder certificate from the root, with the OCSP-signing extended key usage, that
    // belongs to the root rather than to the end entity's CA.
    java.security.cert.X509Certificate rootResponder = new TestPki.Cert(
        "O=Test,CN=Root Responder " + RUN, other.getPublic()).issuer(root, rootKey.getPrivate())
        .crlDp(base + "/root.crl").ext(Extension.extendedKeyUsage, false,
            new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning)).sign(null);
    // /ocsp-other-key embeds the CA certificate but signs with a different key. /ocsp-other-ca
    // signs with the root responder's own key.
    ocspSigners.put("/ocsp-other-key", new Object[] {ca, other.getPrivate()});
    ocspSigners.put("/ocsp-other-ca", new Object[] {rootResponder, other.getPrivate()});
    configure(null, null);
    for (String path : new String[] {"/ocsp-other-key", "/ocsp-other-ca"}) {
      java.security.cert.X509Certificate ee = ee("Ocsp " + path.substring(1))
          .aia(X509ObjectIdentifiers.id_ad_ocsp, base + path).sign(null);
      // The status is set to GOOD, so any failure below comes from the signer check alone.
      ocspStatus.put(ee.getSerialNumber(), CertificateStatus.GOOD);
      revocationFailure(validate(ee, true, "ocsp", "crl"));
    }
  }

  @Test
  void issuerFromAuthorityInfoAccess() throws Exception {
    files.put("/ca.crl", caCrl(BigInteger.ONE, BigInteger.TWO));
    configure(null, null);
    // Cleared first, so the check below sees a request made during this validation and not one
    // left from another test.
    served.remove("/ca.cer");
    assertTrue(validate(ee("Aia").crlDp(base + "/ca.crl")
        .aia(X509ObjectIdentifiers.id_ad_caIssuers, base + "/ca.cer").sign(null), false)
        .isCertificateValid());
    assertTrue(served.contains("/ca.cer"));
  }

  /**
   * Downloads a CRL of over 64 KB, archived as its location is configured for archiving, then
   * validates again after its server is stopped.
   */
  static void assertArchiveAnswers(String jdbcUrl) throws Exception {
    Object[] revoked = new Object[5000];
    // 5000 slots give 2500 serial and reason pairs: serials 1000, 1002, ..., 5998, each revoked
    // for key compromise.
    for (int i = 0; i < revoked.length; i += 2) {
      revoked[i] = BigInteger.valueOf(1000 + i);
      revoked[i + 1] = CRLReason.keyCompromise;
    }
    byte[] crl = TestPki.crl(ca, caKey.getPrivate(), revoked);
    // Asserted first, so the archive is really exercised with a CRL over 65535 bytes.
    assertTrue(crl.length > 65535);
    // A separate server, so it can be stopped without stopping the shared one.
    HttpServer crlServer = TestPki.serve(Map.of("/ca.crl", crl));
    String uri = "http://127.0.0.1:" + crlServer.getAddress().getPort() + "/ca.crl";
    java.security.cert.X509Certificate ee = ee("Archive").crlDp(uri).sign(null);
    DefaultDataBaseParameters archive = new DefaultDataBaseParameters("archive-" + RUN, jdbcUrl, false);
    configure(archive, uri);
    assertTrue(validate(ee, true).isCertificateValid());
    // With the server stopped, the second validation can only get the CRL from the archive at
    // jdbcUrl.
    crlServer.stop(0);
    // A new configuration, with a new memory cert store, is made before the second validation.
    configure(archive, uri);
    assertTrue(validate(ee, true).isCertificateValid());
  }

  @Test
  void archiveOnMariaDB() throws Exception {
    assertArchiveAnswers(TestPki.mariadbUrl());
  }

  @Test
  void archiveOnPostgreSQL() throws Exception {
    assertArchiveAnswers(TestPki.postgresqlUrl());
  }
}
