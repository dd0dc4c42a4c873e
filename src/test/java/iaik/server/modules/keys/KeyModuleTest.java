/*
 * Checks the software, hardware and composite key modules against real key material created in
 * makeKeys. A keystore with RSA and EC keys, each under a test CA, is filled through TestPki. A
 * SoftHSM2 token is initialised and keytool generates an RSA key on it. The software and token
 * maps hold the configuration parameters that the tests pass to the module configurations. The
 * composite test signs with every key through each signing path and checks each value with the
 * JDK.
 */
package iaik.server.modules.keys;

import static org.junit.jupiter.api.Assertions.*;

import iaik.logging.impl.TransactionIdImpl;
import iaik.test.TestPki;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A PKCS#12 file with an RSA and an EC key, and a SoftHSM2 token with an RSA key, made here. */
class KeyModuleTest {
  static final byte[] DATA = "data to sign".getBytes();
  static final String PIN = "1234";
  /**
   * The system property can override the PKCS#11 library path.
   */
  static final String LIBRARY = System.getProperty("softhsm.library", "/usr/lib/softhsm/libsofthsm2.so");

  /**
   * Being static, this one temporary directory is created before makeKeys and shared by all tests
   * of the class.
   */
  @TempDir
  static Path dir;
  static X509Certificate ca;
  /**
   * Parameter name to value, passed to DefaultSoftwareKeyModuleConfiguration.
   */
  static final Map<String, String> software = new HashMap<>();
  /**
   * Parameter name to value, passed to DefaultHardwareKeyModuleConfiguration.
   */
  static final Map<String, String> token = new HashMap<>();

  @BeforeAll
  static void makeKeys() throws Exception {
    KeyPair caKeys = TestPki.rsa();
    ca = new TestPki.Cert("CN=Key Test CA", caKeys.getPublic()).ca().sign(caKeys.getPrivate());
    KeyPair rsa = TestPki.rsa();
    KeyPair ec = TestPki.ec();
    software.put("KeyModuleID", "Software");
    software.put("KeyStore", TestPki.keyStore(dir,
        rsa.getPrivate(), new X509Certificate[] {new TestPki.Cert("CN=RSA", rsa.getPublic()).issuer(ca, caKeys.getPrivate()).sign(null), ca},
        ec.getPrivate(), new X509Certificate[] {new TestPki.Cert("CN=EC", ec.getPublic()).issuer(ca, caKeys.getPrivate()).sign(null), ca}));
    software.put("AuthenticationData", new String(TestPki.PASSWORD));

    // SOFTHSM2_CONF must be set. Otherwise getenv gives null and Path.of throws, and setup stops
    // at this point.
    Path conf = Path.of(System.getenv("SOFTHSM2_CONF"));
    Files.createDirectories(dir.resolve("tokens"));
    Files.createDirectories(conf.getParent());
    // The configuration points the token directory into the temporary directory, so every run
    // starts with a new, empty token store.
    Files.writeString(conf, "directories.tokendir = " + dir.resolve("tokens") + "\nobjectstore.backend = file\nlog.level = ERROR\n");
    // With the free option, the token goes into the next free slot. The slot number is read from
    // the tool's output, and the assertion fails if the tool does not report one.
    Matcher slot = Pattern.compile("reassigned to slot (\\d+)").matcher(
        run("softhsm2-util", "--init-token", "--free", "--label", "keytest", "--pin", PIN, "--so-pin", "5678"));
    assertTrue(slot.find());
    Path p11 = dir.resolve("p11.cfg");
    Files.writeString(p11, "name=KeyTest\nlibrary=" + LIBRARY + "\nslot=" + slot.group(1) + "\n");
    // keytool makes a 2048-bit RSA key on the token with a self-signed CN=Token certificate, which
    // is why the token test expects that issuer.
    run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", "PKCS11",
        "-providerClass", "sun.security.pkcs11.SunPKCS11", "-providerArg", p11.toString(), "-storepass", PIN,
        "-alias", "token", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA", "-dname", "CN=Token");
    token.put("KeyModuleID", "Token");
    token.put("PKCS11Module", LIBRARY);
    token.put("SlotID", slot.group(1));
    token.put("AuthenticationData", PIN);
  }

  /**
   * Runs an external command with stderr merged into stdout. The output is read to the end before
   * waitFor, and a non-zero exit fails with the output as the message.
   */
  static String run(String... command) throws Exception {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(0, process.waitFor(), output);
    return output;
  }

  @AfterEach
  void reset() {
    // Undoes the composite configuration so that it does not carry over into other tests.
    KeyModuleFactory.configure(null);
  }

  @Test
  void softwareModuleReadsBothKeysWithTheirChains() throws Exception {
    KeyModule module = new SoftwareKeyModule(null, null, new DefaultSoftwareKeyModuleConfiguration(software));
    Set ids = module.getPrivateKeyEntryIDs();
    assertEquals(2, ids.size());
    for (Object id : ids) {
      PrivateKeyEntry entry = module.getPrivateKeyEntry((KeyEntryID) id);
      List chain = entry.getCertificateChain();
      X509Certificate leaf = (X509Certificate) chain.get(0);
      assertInstanceOf(iaik.x509.X509Certificate.class, leaf);
      assertEquals(ca, chain.get(1));
      boolean rsa = leaf.getPublicKey().getAlgorithm().equals("RSA");
      // The test expects 2048-bit RSA keys and 256-bit EC keys from TestPki.
      assertEquals(rsa ? 2048 : 256, entry.getKeySize());
      // The EC key must offer the plain ECDSA variant, and the RSA key the PKCS#1 name.
      assertTrue(module.getSupportedSignatureAlgorithms((KeyEntryID) id).contains(rsa ? "SHA256withRSA" : "SHA256withECDSAPlain"));
      assertTrue(module.getSupportedRawSignatureAlgorithms((KeyEntryID) id).contains(rsa ? "RSA" : "ECDSA"));
    }
  }

  @Test
  void tokenModuleReadsTheTokenKey() throws Exception {
    KeyModule module = new HardwareKeyModule(null, null, new DefaultHardwareKeyModuleConfiguration(token));
    Set ids = module.getPrivateKeyEntryIDs();
    assertEquals(1, ids.size());
    KeyEntryID id = module.selectPrivateKeyEntryID(ids, CertificateFilter.ACCEPT_ALL);
    assertEquals("Token", id.getModuleID());
    assertEquals("CN=Token", id.getCertificateIssuer());
    assertEquals(2048, module.getPrivateKeyEntry(id).getKeySize());
    assertTrue(module.getSupportedSignatureAlgorithms(id).contains("SHA256withRSA"));
    assertEquals(Set.of("RSA"), module.getSupportedRawSignatureAlgorithms(id));
  }

  @Test
  void compositeSignsWithEveryKey() throws Exception {
    // Two software keys plus one token key, so the composite must report three IDs.
    final List configurations = List.of(new DefaultSoftwareKeyModuleConfiguration(software),
        new DefaultHardwareKeyModuleConfiguration(token));
    KeyModuleFactory.configure(new CompositeKeyModuleFactory(new CompositeKeyModuleConfiguration() {
      public String getModuleID() {
        return "ConfiguredCompositeModule";
      }

      public List getModuleConfigurations() {
        return configurations;
      }
    }));
    KeyModule module = KeyModuleFactory.getInstance(new TransactionIdImpl("keys"));
    Set ids = module.getPrivateKeyEntryIDs();
    assertEquals(3, ids.size());
    for (Object id : ids) {
      assertSigns(module, (KeyEntryID) id);
    }

    // The filter receives each entry's chain and picks only the entry whose leaf subject is CN=EC.
    KeyEntryID ec = module.selectPrivateKeyEntryID(ids,
        chain -> ((X509Certificate) chain.get(0)).getSubjectX500Principal().getName().equals("CN=EC"));
    assertEquals("EC", ((X509Certificate) module.getPrivateKeyEntry(ec).getCertificateChain().get(0)).getPublicKey().getAlgorithm());
    // A filter that accepts nothing must throw rather than return null.
    assertThrows(UnavailableKeyException.class, () -> module.selectPrivateKeyEntryID(ids, CertificateFilter.ACCEPT_NONE));
    // An ID built from the CA certificate names no private key in the module, so signing with it
    // must fail with UnknownKeyException.
    KeyEntryID unknown = new KeyEntryIDImplementation("Software", TestPki.toIaik(ca));
    assertThrows(UnknownKeyException.class, () -> module.createSignatureValue(DATA, unknown, "SHA256withRSA"));
  }

  /** Signature values over data, through both stream engines and over a prepared hash. */
  static void assertSigns(KeyModule module, KeyEntryID id) throws Exception {
    PublicKey key = ((X509Certificate) module.getPrivateKeyEntry(id).getCertificateChain().get(0)).getPublicKey();
    boolean rsa = key.getAlgorithm().equals("RSA");
    String algorithm = rsa ? "SHA256withRSA" : "SHA256withECDSA";
    assertVerifies(key, algorithm, module.createSignatureValue(DATA, id, algorithm));

    InputStreamSignEngine in = module.getInputStreamSignEngine(new ByteArrayInputStream(DATA), id, algorithm);
    in.getInputStream().readAllBytes();
    assertVerifies(key, algorithm, in.create());

    // Only the signature value matters here, so the data written through the engine is discarded.
    OutputStreamSignEngine out = module.getOutputStreamSignEngine(OutputStream.nullOutputStream(), id, algorithm);
    out.getOutputStream().write(DATA);
    assertVerifies(key, algorithm, out.create());

    byte[] hash = MessageDigest.getInstance("SHA-256").digest(DATA);
    // Raw RSA signing is given a DER DigestInfo that wraps the SHA-256 hash, while raw ECDSA is
    // given the bare hash. Either way the value must verify as an ordinary SHA256withRSA or
    // SHA256withECDSA signature over DATA.
    byte[] prepared = rsa
        ? new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash).getEncoded()
        : hash;
    assertVerifies(key, algorithm, module.createRawSignatureValue(prepared, id, rsa ? "RSA" : "ECDSA"));
  }

  static void assertVerifies(PublicKey key, String algorithm, byte[] signatureValue) throws Exception {
    // Verification uses the JDK's Signature over DATA, independent of the module under test.
    Signature verifier = Signature.getInstance(algorithm);
    verifier.initVerify(key);
    verifier.update(DATA);
    assertTrue(verifier.verify(signatureValue), algorithm);
  }
}
