/*
 * Checks that Configurator.init wires a hand-built configuration into the key, crypto and PKI
 * factories. The test builds a root and a signer certificate and a software key module that holds
 * the signer key. It passes them to init together with a PKI configuration that names one
 * in-memory certificate store. It then signs and verifies through the factories' modules,
 * validates the signer certificate against a trust store that holds the root, and checks that the
 * ldap URL handler is registered.
 */
package iaik.server;

import static org.junit.jupiter.api.Assertions.*;

import iaik.logging.LoggerConfig;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIFactory;
import iaik.pki.ldap.LdapURLConnection;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.keys.CertificateFilter;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModule;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.keys.SoftwareKeyModuleConfiguration;
import iaik.test.TestPki;
import iaik.x509.X509Certificate;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Configurator.init with a configuration made here, through to the modules it configures. */
class ConfiguratorTest {
  /**
   * Base-36 nanosecond time, appended to subject names and store names so that they differ on
   * every run.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);

  @TempDir
  Path dir;

  @Test
  void initConfiguresKeyCryptoAndPkiModules() throws Exception {
    KeyPair rootKey = TestPki.rsa();
    KeyPair signerKey = TestPki.rsa();
    // The root is signed with its own private key and marked as a CA.
    java.security.cert.X509Certificate root =
        new TestPki.Cert("O=Test,CN=Start Root " + RUN, rootKey.getPublic()).ca().sign(rootKey.getPrivate());
    // The issuer call supplies the signing key, so sign gets null.
    java.security.cert.X509Certificate signer = new TestPki.Cert("O=Test,CN=Start Signer " + RUN,
        signerKey.getPublic()).issuer(root, rootKey.getPrivate()).sign(null);
    SoftwareKeyModuleConfiguration keys = TestPki.softwareKeyModule(TestPki.keyStore(dir, signerKey.getPrivate(),
        new java.security.cert.X509Certificate[] {signer, root}));
    // A single in-memory certificate store whose name is shared with the trust store profile made
    // further down.
    PKIConfiguration pki = new DefaultPKIConfiguration(new CertStoreParameters[] {
        new GenericCertStoreParameters("start-" + RUN, false, "memory")});

    // A null configuration must fail with a NullPointerException before anything is configured.
    assertThrows(NullPointerException.class, () -> Configurator.init(null, null));
    // The configuration has no crypto module configurations, one key module configuration and no
    // logger configuration.
    Configurator.init(new ConfigurationData() {
      public PKIConfiguration getPKIConfiguration() { return pki; }
      public List getCryptoModuleConfigurations() { return Collections.EMPTY_LIST; }
      public List getKeyModuleConfigurations() { return Collections.singletonList(keys); }
      public LoggerConfig getLoggerConfig() { return null; }
    }, null);

    // After init, the key module factory returns a module that can see the signer key from the
    // keystore; ACCEPT_ALL takes the only entry.
    KeyModule keyModule = KeyModuleFactory.getInstance(null);
    KeyEntryID id = keyModule.selectPrivateKeyEntryID(keyModule.getPrivateKeyEntryIDs(), CertificateFilter.ACCEPT_ALL);
    X509Certificate cert = (X509Certificate) keyModule.getPrivateKeyEntry(id).getCertificateChain().get(0);
    byte[] value = keyModule.createSignatureValue("text".getBytes(), id, "SHA256withRSA");
    // The verify engine gets the same bytes that were signed and the public key from the entry's
    // leaf certificate.
    var verifier = CryptoModuleFactory.getInstance(null).getInputStreamVerifyEngine(
        new java.io.ByteArrayInputStream("text".getBytes()), cert.getPublicKey(), "SHA256withRSA");
    // The stream is drained before verify is called, so the engine has seen all of the data.
    verifier.getInputStream().readAllBytes();
    assertTrue(verifier.verify(value));

    // This trust store has the same "start-" name and "memory" type as the certificate store given
    // to init, and the root is added to it.
    DefaultTrustStoreProfile trust = new DefaultTrustStoreProfile("start-" + RUN, "memory", null);
    TrustStoreFactory.getInstance(trust, null).addCertificate(TestPki.toIaik(root), null);
    DefaultPKIProfile profile = new DefaultPKIProfile(trust);
    // Revocation checking is off, so the only thing validation can rest on is the chain to the
    // added root.
    profile.setRevocationChecking(false);
    assertTrue(PKIFactory.getInstance().getPKIModule(profile)
        .validateCertificate(new Date(), cert, null, null, null).isCertificateValid());
    // the ldap URL handler is registered
    assertInstanceOf(LdapURLConnection.class, new URL("ldap://127.0.0.1/cn=ca").openConnection());
  }
}
