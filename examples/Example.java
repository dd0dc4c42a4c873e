/*
 * Signs a fixed UTF-8 text with a key from a PKCS12 software key store, checks the signature with
 * the certificate's public key, and then validates that certificate for the current date.
 * Configurator.init runs first and receives the PKI configuration, which is read from XML. The
 * later factory calls rely on that setup. The same transaction id is passed to every call for
 * logging.
 */
import iaik.logging.LoggerConfig;
import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIFactory;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.config.xml.XMLConfigLoader;
import iaik.pki.config.xml.XMLProfileLoader;
import iaik.server.ConfigurationData;
import iaik.server.Configurator;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.InputStreamVerifyEngine;
import iaik.server.modules.keys.CertificateFilter;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModule;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.keys.SoftwareKeyModuleConfiguration;
import iaik.x509.X509Certificate;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Plays the server that calls this library: hands its configuration to Configurator.init, signs a
 * short text with the key module, verifies the value with the crypto module and validates the
 * signing certificate with the PKI module. Run from the project root (see README).
 */
public class Example {
  public static void main(String[] args) throws Exception {
    TransactionId tid = new TransactionIdImpl("example");
    PKIConfiguration pkiConfiguration =
        new XMLConfigLoader().getPKIConfiguration(tid, new FileInputStream("examples/pki-config.xml"));
    PKIProfile pkiProfile =
        new XMLProfileLoader().getPKIProfile(tid, new FileInputStream("examples/pki-profile.xml"));
    // The anonymous configuration describes one software key module: a PKCS12 file, its location,
    // its password and a module id.
    SoftwareKeyModuleConfiguration keyStore = new SoftwareKeyModuleConfiguration() {
      public String getModuleID() { return "example-keys"; }
      public String getKeyStoreLocation() { return "target/example/signer.p12"; }
      public String getKeyStoreType() { return "PKCS12"; }
      public char[] getKeyStorePassword() { return "example".toCharArray(); }
    };
    Configurator.init(new ConfigurationData() {
      public PKIConfiguration getPKIConfiguration() { return pkiConfiguration; }
      // No crypto module configuration, exactly one key module, and no logger configuration are
      // handed over.
      public List getCryptoModuleConfigurations() { return Collections.EMPTY_LIST; }
      public List getKeyModuleConfigurations() { return Collections.singletonList(keyStore); }
      public LoggerConfig getLoggerConfig() { return null; }
    }, tid);

    byte[] text = "A short text to sign.".getBytes("UTF-8");
    KeyModule keyModule = KeyModuleFactory.getInstance(tid);
    // Takes one entry out of all private key entries; ACCEPT_ALL puts no condition on its
    // certificate.
    KeyEntryID keyId = keyModule.selectPrivateKeyEntryID(keyModule.getPrivateKeyEntryIDs(), CertificateFilter.ACCEPT_ALL);
    byte[] signature = keyModule.createSignatureValue(text, keyId, "SHA256withRSA");
    System.out.println("Signature value: " + Base64.getEncoder().encodeToString(signature));

    X509Certificate certificate =
        (X509Certificate) keyModule.getPrivateKeyEntry(keyId).getCertificateChain().get(0);
    InputStreamVerifyEngine verifier = CryptoModuleFactory.getInstance(tid)
        .getInputStreamVerifyEngine(new ByteArrayInputStream(text), certificate.getPublicKey(), "SHA256withRSA");
    // The text reaches the engine only through this stream, so it is read to its end before verify
    // is called.
    verifier.getInputStream().readAllBytes();
    System.out.println("Signature verifies: " + verifier.verify(signature));

    // getPKIModule throws PKIException unless the factory was configured. The null keyUsage asks
    // for no key usage, so that check passes.
    PKIResult result = PKIFactory.getInstance().getPKIModule(pkiProfile)
        .validateCertificate(new Date(), certificate, null, null, tid);
    System.out.println("Certificate " + certificate.getSubjectDN() + " is "
        + (result.isCertificateValid() ? "valid" : "not valid"));
  }
}
