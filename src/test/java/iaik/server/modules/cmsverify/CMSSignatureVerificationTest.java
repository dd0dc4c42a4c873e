/*
 * Checks the CMS verification module against signatures made by the CMS signing module. setUp
 * starts a local HTTP server that serves CRLs from the files map and builds a test PKI under one
 * trusted root. That PKI has a CA, a time-stamping certificate and two signers, one of them
 * revoked, plus a third signer under a separate untrusted root. sign makes attached or detached
 * SHA256withRSA signatures over CONTENT, and verify runs either basic or CAdES verification with
 * revocation checking on. The tests cover valid, altered, untrusted and revoked signatures and the
 * CAdES-B and CAdES-T levels.
 */
package iaik.server.modules.cmsverify;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import iaik.esi.sva.SVAConstants;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIProfile;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.server.cmspdfverify.BasicSignatureVerificationResult;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.server.modules.cmssign.CMSSignature;
import iaik.server.modules.cmssign.CMSSignatureCreationModuleFactory;
import iaik.server.modules.cmssign.CMSSignatureCreationProfile;
import iaik.server.modules.keys.KeyEntryID;
import iaik.test.TestPki;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * CMS signatures made by the CMS signing module, verified through the verification module
 * factory with the PKI module set up for a test PKI (root trusted, CRLs over HTTP on 127.0.0.1).
 */
class CMSSignatureVerificationTest {
  static final String RUN = Long.toString(System.nanoTime(), 36);
  static final byte[] CONTENT = "content to sign".getBytes();
  /**
   * Maps request paths to CRL bytes for the HTTP server. The CRLs are added at the end of setUp,
   * before any verification fetches them.
   */
  static final Map<String, byte[]> files = new ConcurrentHashMap<>();
  static HttpServer http;
  static DefaultTrustStoreProfile trust;
  static X509Certificate tsa;
  static KeyPair tsaKey;
  static KeyEntryID good, revoked, untrusted;

  @BeforeAll
  static void setUp(@TempDir Path dir) throws Exception {
    http = TestPki.serve(files);
    // CRL distribution points are built from the port read back from the running server.
    String base = "http://127.0.0.1:" + http.getAddress().getPort();
    KeyPair rootKey = TestPki.ec(), caKey = TestPki.ec(), otherKey = TestPki.ec();
    X509Certificate root = new TestPki.Cert("CN=CMS Root " + RUN, rootKey.getPublic()).ca().sign(rootKey.getPrivate());
    // The CA's revocation status comes from root.crl, while the TSA and every signer point to
    // ca.crl.
    X509Certificate ca = new TestPki.Cert("CN=CMS CA " + RUN, caKey.getPublic()).issuer(root, rootKey.getPrivate())
        .ca().crlDp(base + "/root.crl").sign(null);
    X509Certificate other = new TestPki.Cert("CN=Other Root " + RUN, otherKey.getPublic()).ca().sign(otherKey.getPrivate());
    tsaKey = TestPki.ec();
    // The TSA certificate carries a critical extended key usage limited to time stamping.
    tsa = new TestPki.Cert("CN=TSA " + RUN, tsaKey.getPublic()).issuer(ca, caKey.getPrivate()).crlDp(base + "/ca.crl")
        .ext(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping)).sign(null);

    // signers 0 and 1 under the CA, 1 revoked; signer 2 under the other root
    Object[] keys = new Object[6];
    // keys alternates a private key and its chain, where the chain is the leaf followed by its
    // issuer. Signer i sits at keys[2*i] and keys[2*i+1], so signer 1's chain is keys[3].
    for (int i = 0; i < 3; i++) {
      KeyPair key = TestPki.rsa();
      X509Certificate issuer = i == 2 ? other : ca;
      keys[2 * i] = key.getPrivate();
      keys[2 * i + 1] = new X509Certificate[] {new TestPki.Cert("CN=Signer " + i + " " + RUN, key.getPublic())
          .issuer(issuer, i == 2 ? otherKey.getPrivate() : caKey.getPrivate()).crlDp(base + "/ca.crl").sign(null), issuer};
    }
    // The IDs come back in signer order, which is why index 1 is the revoked one.
    KeyEntryID[] ids = TestPki.softwareKeys(dir, keys);
    good = ids[0];
    revoked = ids[1];
    untrusted = ids[2];
    // The root CRL is given no serial numbers, so the CA is not revoked.
    files.put("/root.crl", TestPki.crl(root, rootKey.getPrivate()));
    // Revokes signer 1's leaf certificate, with key compromise as the reason.
    files.put("/ca.crl", TestPki.crl(ca, caKey.getPrivate(),
        ((X509Certificate[]) keys[3])[0].getSerialNumber(), CRLReason.keyCompromise));

    trust = TestPki.memoryPki("cmsv-" + RUN, root);
  }

  @AfterAll
  static void stop() {
    // Stops the server with no delay.
    http.stop(0);
  }

  /** A signature of CONTENT by the key, made by this library's CMS signing module. */
  static byte[] sign(KeyEntryID key, boolean attached) throws Exception {
    // Cut to whole seconds and moved one minute back, as in the creation test.
    Date time = new Date(System.currentTimeMillis() / 1000 * 1000 - 60000);
    SigningTime signingTime = () -> time;
    CMSSignature signature = CMSSignatureCreationModuleFactory.getInstance().createSignature(
        new CMSSignatureCreationProfile() {
          public Set getKeySet() { return Collections.singleton(key); }
          public String getSignatureAlgorithmName(KeyEntryID id) { return "SHA256withRSA"; }
          public List getSignedProperties() { return null; }
          public boolean isSecurityLayerConform() { return true; }
          public boolean includeData() { return attached; }
          public String getMimeType() { return "text/plain"; }
        }, List.of(signingTime), null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The false flag gives DER output, which the verifier reads directly.
    OutputStream in = signature.getSignature(out, false);
    in.write(CONTENT);
    in.close();
    return out.toByteArray();
  }

  /** Verifies with the factory's module, reading the content stream to its end first. */
  static List verify(byte[] signature, byte[] detached, String level) throws Exception {
    DefaultPKIProfile pki = new DefaultPKIProfile(trust);
    // With revocation checking on, validation depends on the CRLs served by the HTTP server.
    pki.setRevocationChecking(true);
    CMSSignatureVerificationModule module = CMSSignatureVerificationModuleFactory.getInstance();
    // A null detached stream means the content is expected inside the signature.
    module.init(new ByteArrayInputStream(signature), detached == null ? null : new ByteArrayInputStream(detached),
        new CMSSignatureVerificationProfile() {
          public String getTargetLevel() { return level; }
          public PKIProfile getCertificateValidationProfile() { return pki; }
        }, null);
    try (InputStream content = module.getInputStream()) {
      content.readAllBytes();
    }
    // A null level selects basic verification, and any other level selects CAdES verification.
    // Each signature here has one signer, so exactly one result is expected.
    List results = level == null ? module.verifySignature(null) : module.verifyCAdESSignature(null);
    assertEquals(1, results.size());
    return results;
  }

  static CMSSignatureVerificationResult basic(byte[] signature, byte[] detached) throws Exception {
    return (CMSSignatureVerificationResult) verify(signature, detached, null).get(0);
  }

  static ExtendedCMSSignatureVerificationResult extended(byte[] signature, String level) throws Exception {
    return (ExtendedCMSSignatureVerificationResult) verify(signature, null, level).get(0);
  }

  @ParameterizedTest
  @ValueSource(booleans = {true, false})
  void validAttachedAndDetached(boolean attached) throws Exception {
    // Detached signatures are verified against CONTENT itself.
    CMSSignatureVerificationResult result = basic(sign(good, attached), attached ? null : CONTENT);
    assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertEquals("SHA256withRSA", result.getSignatureAlgorithmName());
    assertEquals(CertificateValidationResult.TRUSTED, result.getCertificateValidationResult().getValidationResultCode());
    assertTrue(result.getSignedProperties().stream().anyMatch(p -> p instanceof SigningTime));
  }

  @Test
  void changedContentIsAHashFailure() throws Exception {
    byte[] signature = sign(good, false);
    // The same detached signature fails the basic check and reports HASH_FAILURE at level B when
    // the content differs.
    assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID,
        basic(signature, "changed content".getBytes()).getSignatureValueVerificationCode());
    ExtendedCMSSignatureVerificationResult result = (ExtendedCMSSignatureVerificationResult)
        verify(signature, "changed content".getBytes(), SignatureVerificationProfile.LEVEL_B).get(0);
    assertEquals(SVAConstants.SubStatus.HASH_FAILURE, result.getDetailedExtendedReport().getSubStatus());
  }

  @Test
  void changedSignatureValueIsInvalid() throws Exception {
    byte[] signature = sign(good, true);
    CMSSignedData signedData = new CMSSignedData(signature);
    byte[] value = signedData.getSignerInfos().getSigners().iterator().next().getSignature();
    // Flips one bit 10 bytes into the signature value itself. The encoding still parses, so only
    // the cryptographic check can fail.
    int at = indexOf(signature, value) + 10;
    signature[at] ^= 1;
    ExtendedCMSSignatureVerificationResult result = extended(signature, SignatureVerificationProfile.LEVEL_B);
    assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID,
        result.getCMSSignatureVerificationResult().getSignatureValueVerificationCode());
    assertEquals(SVAConstants.Status.TOTAL_FAILED, result.getDetailedExtendedReport().getStatus());
    assertEquals(SVAConstants.SubStatus.SIG_CRYPTO_FAILURE, result.getDetailedExtendedReport().getSubStatus());
  }

  @Test
  void untrustedSigner() throws Exception {
    // Signer 2 chains to the other root, which is not in the trust store.
    assertEquals(CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT,
        basic(sign(untrusted, true), null).getCertificateValidationResult().getValidationResultCode());
  }

  @Test
  void revokedSigner() throws Exception {
    // Signer 1 is listed on ca.crl.
    assertEquals(CertificateValidationResult.UNTRUSTED_REVOKED,
        basic(sign(revoked, true), null).getCertificateValidationResult().getValidationResultCode());
  }

  @Test
  void levelBPasses() throws Exception {
    ExtendedCMSSignatureVerificationResult result = extended(sign(good, true), SignatureVerificationProfile.LEVEL_B);
    assertEquals(SVAConstants.Status.TOTAL_PASSED, result.getDetailedExtendedReport().getStatus());
    assertEquals("CAdES-B", result.getFormVerificationResult().getName());
  }

  @Test
  void levelTWithoutTimeStampIsNotReached() throws Exception {
    // Level T asks for a signature time stamp, and this signature has none, so the result is
    // indeterminate rather than failed.
    ExtendedCMSSignatureVerificationResult result = extended(sign(good, true), SignatureVerificationProfile.LEVEL_T);
    assertEquals(SVAConstants.Status.INDETERMINATE, result.getDetailedExtendedReport().getStatus());
    assertEquals(SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND, result.getDetailedExtendedReport().getSubStatus());
  }

  @Test
  void levelTWithTimeStampPasses() throws Exception {
    CMSSignedData signedData = new CMSSignedData(sign(good, true));
    SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
    // The time stamp covers the bytes of the signature value.
    byte[] token = TestPki.timeStampToken(tsa, tsaKey.getPrivate(), signer.getSignature());
    // The token goes in as an unsigned attribute. Unsigned attributes are not covered by the
    // signature, so the original signature value stays valid.
    signer = SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(new Attribute(
        PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Primitive.fromByteArray(token)))));
    byte[] stamped = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signer)).getEncoded();

    ExtendedCMSSignatureVerificationResult result = extended(stamped, SignatureVerificationProfile.LEVEL_T);
    assertEquals(SVAConstants.Status.TOTAL_PASSED, result.getDetailedExtendedReport().getStatus());
    assertEquals("CAdES-T", result.getFormVerificationResult().getName());
  }

  /**
   * Naive search that returns the first index where part occurs in data, or -1 if it does not. For
   * a 5-byte data array and a 2-byte part, the start positions tried are 0 to 3. When part is
   * longer than data, the loop does not run.
   */
  static int indexOf(byte[] data, byte[] part) {
    outer:
    for (int i = 0; i <= data.length - part.length; i++) {
      for (int j = 0; j < part.length; j++) {
        if (data[i + j] != part[j]) continue outer;
      }
      return i;
    }
    return -1;
  }
}
