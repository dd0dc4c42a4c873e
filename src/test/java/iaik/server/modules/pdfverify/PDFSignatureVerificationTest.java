/*
 * Signs small PDF documents with PDFBox and a BouncyCastle CMS signature, then checks what the PDF
 * verification module reports for them. setUp builds a root, a CA under it, a signer under the CA
 * and an unrelated self-signed certificate, and creates a trust store profile from the root alone.
 * Each test runs bytes through pdf(), then sign() once or twice, then verify(). verify() sets up a
 * fresh module for every call, runs basic or PAdES verification depending on whether a target
 * level is given, and closes the module. single() and status() narrow the result list to its first
 * entry.
 */
package iaik.server.modules.pdfverify;

import static org.junit.jupiter.api.Assertions.*;

import iaik.esi.sva.SVAConstants;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIProfile;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.server.cmspdfverify.BasicSignatureVerificationResult;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.test.TestPki;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PDF documents signed in the test (PDFBox with a BouncyCastle CMS signature), verified through
 * the verification module factory with the PKI module set up for a test PKI (root trusted).
 */
class PDFSignatureVerificationTest {
  /**
   * A base-36 suffix taken from the clock, so the subject names and the trust store name of this
   * run differ from those of any other run.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);
  /**
   * Set once in setUp and read by every test. A key pair and the certificate at the same position
   * in the two lists belong together.
   */
  static KeyPair caKey, signerKey, otherKey;
  static X509Certificate ca, signer, other;
  static DefaultTrustStoreProfile trust;

  @BeforeAll
  static void setUp() throws Exception {
    KeyPair rootKey = TestPki.ec();
    caKey = TestPki.ec();
    signerKey = TestPki.ec();
    otherKey = TestPki.ec();
    // The root signs itself. The CA and the signer are each issued by the certificate above them,
    // so the signer's chain is signer, then ca, then root.
    X509Certificate root = new TestPki.Cert("CN=PDF Root " + RUN, rootKey.getPublic()).ca().sign(rootKey.getPrivate());
    ca = new TestPki.Cert("CN=PDF CA " + RUN, caKey.getPublic()).issuer(root, rootKey.getPrivate()).ca().sign(null);
    signer = new TestPki.Cert("CN=PDF Signer " + RUN, signerKey.getPublic()).issuer(ca, caKey.getPrivate()).sign(null);
    // Signs itself and has no link to root, so no path from it reaches the trusted root.
    other = new TestPki.Cert("CN=Self Signer " + RUN, otherKey.getPublic()).sign(otherKey.getPrivate());
    // Only root is given to the trust store, so a signature has to carry ca in its own
    // certificates for the path to be built.
    trust = TestPki.memoryPki("pdfv-" + RUN, root);
  }

  /** A one-page document titled "Original", saved without object streams. */
  static byte[] pdf() throws IOException {
    try (PDDocument doc = new PDDocument()) {
      doc.addPage(new PDPage());
      doc.getDocumentInformation().setTitle("Original");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // NO_COMPRESSION keeps the objects out of compressed object streams. The literal
      // "(Original)" therefore stays visible in the bytes, which
      // documentChangedAfterSigningIsInvalid searches for.
      doc.save(out, CompressParameters.NO_COMPRESSION);
      return out.toByteArray();
    }
  }

  /** The document with one more approval signature (ETSI.CAdES.detached) by the key. */
  static byte[] sign(byte[] pdf, KeyPair key, X509Certificate... chain) throws IOException {
    try (PDDocument doc = Loader.loadPDF(pdf)) {
      PDSignature signature = new PDSignature();
      signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
      signature.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
      signature.setSignDate(Calendar.getInstance());
      // PDFBox passes the lambda the bytes that the signature's byte range covers and embeds the
      // returned CMS in the Contents entry.
      doc.addSignature(signature, content -> {
        try {
          CMSSignedDataGenerator g = new CMSSignedDataGenerator();
          // chain[0] must be the certificate of the given key. The whole chain is then added to
          // the CMS certificate set.
          g.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withECDSA",
              key.getPrivate(), chain[0]));
          g.addCertificates(new JcaCertStore(List.of(chain)));
          // false makes the CMS detached, so it holds no copy of the signed bytes.
          return g.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
        } catch (Exception e) {
          // Checked exceptions are wrapped because the signing callback may only throw
          // IOException.
          throw new IOException(e);
        }
      });
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The incremental save appends the signature after the unchanged input bytes. A second
      // sign() call therefore leaves the byte range of the first signature intact.
      doc.saveIncremental(out);
      return out.toByteArray();
    }
  }

  /**
   * A null level runs verifySignature and returns the basic results, one per signature. Any other
   * level runs verifyPAdESSignature against that target. Revocation checking is off because no
   * revocation data is set up for this PKI.
   */
  static List verify(byte[] pdf, String level) throws Exception {
    DefaultPKIProfile pki = new DefaultPKIProfile(trust);
    pki.setRevocationChecking(false);
    PDFSignatureVerificationModule module = PDFSignatureVerificationModuleFactory.getInstance();
    module.init(new ByteArrayInputStream(pdf), new PDFSignatureVerificationProfile() {
      public String getTargetLevel() { return level; }
      public PKIProfile getCertificateValidationProfile() { return pki; }
    }, null);
    // closeModule runs in finally, so the module is also closed when verification throws.
    try {
      return level == null ? module.verifySignature(null) : module.verifyPAdESSignature(null);
    } finally {
      module.closeModule();
    }
  }

  /**
   * Basic verification. It fails the test unless exactly one result comes back.
   */
  static PDFSignatureVerificationResult single(byte[] pdf) throws Exception {
    List results = verify(pdf, null);
    assertEquals(1, results.size());
    return (PDFSignatureVerificationResult) results.get(0);
  }

  /**
   * Checks the sub-status of the first extended result and that its info text embeds the detailed
   * report, then returns the report's status for the caller to compare.
   */
  static SVAConstants.Status status(byte[] pdf, String level, SVAConstants.SubStatus subStatus) throws Exception {
    ExtendedPDFSignatureVerificationResult result = (ExtendedPDFSignatureVerificationResult) verify(pdf, level).get(0);
    assertEquals(subStatus, result.getDetailedExtendedReport().getSubStatus());
    assertTrue(result.getInfo().contains(result.getDetailedExtendedReport().toString()));
    return result.getDetailedExtendedReport().getStatus();
  }

  @Test
  void oneSignatureIsValidAndTrusted() throws Exception {
    PDFSignatureVerificationResult result = single(sign(pdf(), signerKey, signer, ca));
    assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertEquals("SHA256withECDSA", result.getSignatureAlgorithmName());
    assertEquals(CertificateValidationResult.TRUSTED, result.getCertificateValidationResult().getValidationResultCode());
  }

  @Test
  void documentChangedAfterSigningIsInvalid() throws Exception {
    // ISO-8859-1 maps each byte to one char and back, so the round trip keeps every other byte.
    // "(Original)" and "(Modified)" are both 10 characters, so every offset of the signed byte
    // range stays in place and only the digest differs.
    String signed = new String(sign(pdf(), signerKey, signer, ca), StandardCharsets.ISO_8859_1);
    assertTrue(signed.contains("(Original)"));
    byte[] changed = signed.replace("(Original)", "(Modified)").getBytes(StandardCharsets.ISO_8859_1);
    assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID, single(changed).getSignatureValueVerificationCode());
  }

  @Test
  void twoSignaturesGiveTwoResults() throws Exception {
    // The second signature is added as a second incremental update over the once-signed file.
    byte[] twice = sign(sign(pdf(), signerKey, signer, ca), signerKey, signer, ca);
    List results = verify(twice, null);
    assertEquals(2, results.size());
    for (Object result : results) {
      assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_VALID,
          ((PDFSignatureVerificationResult) result).getSignatureValueVerificationCode());
    }
  }

  @Test
  void untrustedSigner() throws Exception {
    // The self-signed chain ends at a certificate the trust store does not hold.
    assertEquals(CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT,
        single(sign(pdf(), otherKey, other)).getCertificateValidationResult().getValidationResultCode());
  }

  @Test
  void levelBPasses() throws Exception {
    assertEquals(SVAConstants.Status.TOTAL_PASSED,
        status(sign(pdf(), signerKey, signer, ca), SignatureVerificationProfile.LEVEL_B, SVAConstants.SubStatus.SUCCESS));
  }

  @Test
  void levelTWithoutTimeStampIsNotReached() throws Exception {
    // The level-T target needs a signature time-stamp, and sign() adds none.
    assertEquals(SVAConstants.Status.INDETERMINATE, status(sign(pdf(), signerKey, signer, ca),
        SignatureVerificationProfile.LEVEL_T, SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND));
  }
}
