/*
 * Creates CMS signatures through CMSSignatureCreationModuleFactory with keys from a software key
 * module, then parses and checks the result with Bouncy Castle. A one-time setup issues an RSA
 * signer certificate and an EC signer certificate under a test CA and stores both keys. A
 * parameterized test covers attached and detached output in DER, Base64 and line-feed encodings.
 * It checks the content, the signature value, the embedded certificates and the signed attributes.
 * A second test checks that an unknown algorithm and a property supplied by the caller are
 * refused.
 */
package iaik.server.modules.cmssign;

import static org.junit.jupiter.api.Assertions.*;

import iaik.server.modules.cmsverify.SigningTime;
import iaik.server.modules.keys.KeyEntryID;
import iaik.test.TestPki;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** CMS signature creation through the module factory with a software key module. */
class CMSSignatureCreationTest {
  /**
   * Filled once by keys and then read by every test.
   */
  static X509Certificate rsaCert, ecCert;
  static KeyEntryID rsaKey, ecKey;

  @BeforeAll
  static void keys(@TempDir Path dir) throws Exception {
    KeyPair ca = TestPki.rsa(), rsa = TestPki.rsa(), ec = TestPki.ec();
    X509Certificate caCert = new TestPki.Cert("CN=Test CA", ca.getPublic()).ca().sign(ca.getPrivate());
    rsaCert = new TestPki.Cert("CN=RSA Signer", rsa.getPublic()).issuer(caCert, ca.getPrivate()).sign(null);
    ecCert = new TestPki.Cert("CN=EC Signer", ec.getPublic()).issuer(caCert, ca.getPrivate()).sign(null);
    // The IDs are taken in the order the keys were passed: RSA first, EC second.
    KeyEntryID[] ids = TestPki.softwareKeys(dir, rsa.getPrivate(), new X509Certificate[] {rsaCert, caCert},
        ec.getPrivate(), new X509Certificate[] {ecCert, caCert});
    rsaKey = ids[0];
    ecKey = ids[1];
  }

  /**
   * Builds a profile that allows only the one key and uses the given algorithm for any ID. A mime
   * type is its only permitted signed property, and includeData decides whether the content is
   * embedded.
   */
  static CMSSignatureCreationProfile profile(KeyEntryID key, String algorithm, boolean includeData) {
    return new CMSSignatureCreationProfile() {
      public Set getKeySet() { return Collections.singleton(key); }
      public String getSignatureAlgorithmName(KeyEntryID id) { return algorithm; }
      public List getSignedProperties() { return List.of(new MimeType("application/octet-stream")); }
      public boolean isSecurityLayerConform() { return true; }
      public boolean includeData() { return includeData; }
      public String getMimeType() { return "application/octet-stream"; }
    };
  }

  /**
   * Each row gives the key type, the algorithm, whether the content is attached, and the output
   * encoding.
   */
  @ParameterizedTest
  @CsvSource({
    "RSA, SHA256withRSA,   true,  DER",
    "EC,  SHA256withECDSA, false, DER",
    "RSA, SHA1withRSA,     false, BASE64",
    "EC,  SHA384withECDSA, true,  LF",
  })
  void signs(String key, String algorithm, boolean attached, String encoding) throws Exception {
    X509Certificate cert = key.equals("RSA") ? rsaCert : ecCert;
    // The time is cut to whole seconds and moved one minute back. The signing-time attribute holds
    // seconds only, so without the cut the comparison further down would fail. For example,
    // 1700000000123 ms becomes 1700000000000 and then 1699999940000.
    Date time = new Date(System.currentTimeMillis() / 1000 * 1000 - 60000);
    SigningTime signingTime = () -> time;
    CMSSignature signature = CMSSignatureCreationModuleFactory.getInstance().createSignature(
        profile(key.equals("RSA") ? rsaKey : ecKey, algorithm, attached), List.of(signingTime), null);

    // Fixed seed 7, so the 6000 content bytes are the same on every run.
    byte[] content = new byte[6000];
    new Random(7).nextBytes(content);
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    OutputStream sink = new FilterOutputStream(result);
    // The false flag gives DER, the true flag gives Base64, and a byte-array separator gives
    // Base64 with line-feed line breaks.
    OutputStream in = encoding.equals("DER") ? signature.getSignature(sink, false)
        : encoding.equals("BASE64") ? signature.getSignature(sink, true) : signature.getSignature(sink, new byte[] {'\n'});
    in.write(content);
    // The result is read only after close, which completes the signature output.
    in.close();

    // The MIME decoder skips line breaks, so it handles both the plain Base64 output and the
    // output broken by line feeds.
    byte[] encoded = encoding.equals("DER") ? result.toByteArray() : Base64.getMimeDecoder().decode(result.toByteArray());
    if (encoding.equals("LF")) {
      assertFalse(result.toString().contains("\r"));
    }
    CMSSignedData signedData = new CMSSignedData(encoded);
    // Attached output must carry the exact content. Detached output carries none, so it is parsed
    // again with the content supplied so that the digest can be checked.
    if (attached) {
      assertArrayEquals(content, (byte[]) signedData.getSignedContent().getContent());
    } else {
      assertNull(signedData.getSignedContent());
      signedData = new CMSSignedData(new CMSProcessableByteArray(content), encoded);
    }
    SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
    assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
    // Two certificates are expected: the signer and the CA, as stored in the key module's chain.
    assertEquals(2, signedData.getCertificates().getMatches(null).size());

    AttributeTable attributes = signer.getSignedAttributes();
    // Only matches because the time was cut to whole seconds.
    assertEquals(time, Time.getInstance(attributes.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate());
    assertNotNull(attributes.get(new ASN1ObjectIdentifier("0.4.0.1733.2.1")));
    // A SHA-1 algorithm must produce the version-1 signing-certificate attribute, which holds a
    // SHA-1 hash of the signer certificate. Any other algorithm must produce the version-2
    // attribute.
    if (algorithm.startsWith("SHA1")) {
      byte[] hash = SigningCertificate.getInstance(attributes.get(PKCSObjectIdentifiers.id_aa_signingCertificate)
          .getAttrValues().getObjectAt(0)).getCerts()[0].getCertHash();
      assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()), hash);
    } else {
      byte[] hash = SigningCertificateV2.getInstance(attributes.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2)
          .getAttrValues().getObjectAt(0)).getCerts()[0].getCertHash();
      // The digest name comes from the algorithm prefix: "SHA256withECDSA" gives "SHA256", which
      // becomes "SHA-256"; "SHA384withECDSA" gives "SHA-384".
      String digest = algorithm.substring(0, 6).replace("SHA", "SHA-");
      assertArrayEquals(MessageDigest.getInstance(digest).digest(cert.getEncoded()), hash);
    }
  }

  @Test
  void refusesUnknownAlgorithmAndOutsideProperties() {
    // An algorithm name the module does not know must make createSignature throw, with "not
    // supported" in the message.
    CMSSignatureCreationException e = assertThrows(CMSSignatureCreationException.class,
        () -> CMSSignatureCreationModuleFactory.getInstance().createSignature(
            profile(rsaKey, "SHA256withFOO", true), null, null));
    assertTrue(e.getMessage().contains("not supported"), e.getMessage());
    // the caller may set a signing time only, even where the profile permits a mime type
    e = assertThrows(CMSSignatureCreationException.class,
        () -> CMSSignatureCreationModuleFactory.getInstance().createSignature(
            profile(rsaKey, "SHA256withRSA", true), List.of(new MimeType("text/plain")), null));
    assertTrue(e.getMessage().contains("Only SigningTime"), e.getMessage());
  }
}
