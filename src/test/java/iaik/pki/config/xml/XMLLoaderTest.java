/*
 * Feeds XML documents built from strings to XMLConfigLoader and XMLProfileLoader and reads the
 * resulting objects back. It also hands the loaded configuration and profile to PKIFactory and
 * validates a three-certificate chain with them. The configuration and profile builders are shared
 * by the tests. The end-to-end test starts an in-memory LDAP server and writes certificate files
 * into the JUnit temporary directory before it configures the factory. Two tests check that a
 * schema violation and an unknown hash name both come back as ParserException, each with its own
 * cause.
 */
package iaik.pki.config.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import iaik.pki.Configurator;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIFactory;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.config.ParserException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.ldap.DefaultLDAPCertStoreParameters;
import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.pki.store.revocation.archive.ArchiveConfiguration;
import iaik.pki.store.revocation.archive.db.DataBaseArchiveParameter;
import iaik.pki.store.truststore.TrustStoreProfile;
import iaik.test.TestPki;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

/**
 * XMLConfigLoader and XMLProfileLoader: documents load into objects holding their values, the PKI
 * module configured with them validates a certificate, and a document breaking the schema is
 * refused.
 */
class XMLLoaderTest {
  /**
   * Base-36 form of the current nanoTime, appended to store ids and subject names so that values
   * from separate runs differ.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);
  /**
   * Binds the pki prefix used by every element in these documents.
   */
  static final String NS = "xmlns:pki=\"http://www.iaik.tugraz.at/namespace/pki/20041109#\"";

  @TempDir
  Path dir;

  /**
   * Escapes values that are placed inside double-quoted XML attributes. "&" has to be replaced
   * first, or the "&" of each "&quot;" would be escaped again; for example a&b"c becomes
   * a&amp;b&quot;c.
   */
  static String xml(String url) {
    return url.replace("&", "&amp;").replace("\"", "&quot;");
  }

  /** Memory, directory, LDAP and database cert stores, a database archive, two properties. */
  static PKIConfiguration configuration(int ldapPort, Path certs) throws Exception {
    String doc = "<pki:PKIConfiguration " + NS + "><pki:Common>"
        + "<pki:DoArchiveAll value=\"false\"/><pki:ChainingMode value=\"chain\"/>"
        + "<pki:Property name=\"XMLLoaderTest.one\" value=\"7\"/>"
        + "<pki:Property name=\"XMLLoaderTest.two\" value=\"8000000000\"/></pki:Common>"
        + "<pki:MemoryCertStore id=\"mem-" + RUN + "\"/>"
        + "<pki:DirectoryCertStore id=\"dir-" + RUN + "\" rootdir=\"" + certs + "\" readonly=\"true\"/>"
        + "<pki:LDAPCertStore id=\"ldap-" + RUN + "\" host=\"127.0.0.1\" port=\"" + ldapPort
        + "\" basedn=\"dc=test\" readonly=\"false\"/>"
        + "<pki:DataBaseCertStore id=\"db-" + RUN + "\"><pki:JDBCUrl value=\"" + xml(TestPki.mariadbUrl())
        + "\"/></pki:DataBaseCertStore>"
        + "<pki:DataBaseArchive id=\"archive\"><pki:JDBCUrl value=\"" + xml(TestPki.mariadbUrl())
        + "\"/></pki:DataBaseArchive>"
        + "<pki:ArchiveRevocationSource type=\"crl\" uri=\"http://127.0.0.1/ca.crl\"/>"
        + "</pki:PKIConfiguration>";
    // The stream is decoded as UTF-8 in stream(); the first argument is null in every call in this
    // class.
    return new XMLConfigLoader().getPKIConfiguration(null, stream(doc));
  }

  /** A directory trust store, service order ocsp then crl, a global and a per-URI age, a policy set. */
  static PKIProfile profile(Path trusted) throws Exception {
    String doc = "<pki:PKIProfile " + NS + ">"
        + "<pki:DirectoryTrustStore id=\"trust-" + RUN + "\" uri=\"" + trusted.toUri() + "\"/>"
        + "<pki:Common><pki:GlobalMaxRevocationAge value=\"60000\"/>"
        + "<pki:ServiceOrder><pki:Item>ocsp</pki:Item><pki:Item>crl</pki:Item></pki:ServiceOrder>"
        + "<pki:OCSPRequestHashAlgorithm value=\"SHA-256\"/>"
        + "<pki:RevocationChecking value=\"false\"/></pki:Common>"
        + "<pki:Policy><pki:InitialPolicySet><pki:Item>1.2.3.4</pki:Item></pki:InitialPolicySet></pki:Policy>"
        + "<pki:MaxRevocationAge uri=\"http://127.0.0.1/ca.crl\" value=\"1000\"/>"
        + "</pki:PKIProfile>";
    // Like the configuration, the profile comes only from the stream, with null as the first
    // argument.
    return new XMLProfileLoader().getPKIProfile(null, stream(doc));
  }

  static ByteArrayInputStream stream(String doc) {
    return new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void configurationLoads() throws Exception {
    // No server listens on 10389 in this test; the port is only read back, so loading the document
    // must not need a connection.
    PKIConfiguration config = configuration(10389, dir);

    CertStoreParameters[] stores = config.getCertStoreParameters();
    // The document lists memory, directory, LDAP, database, but the test expects the loader to
    // return LDAP, directory, memory, database, which is why the indexes below are fixed to that
    // order.
    assertEquals(4, stores.length);
    DefaultLDAPCertStoreParameters ldap = (DefaultLDAPCertStoreParameters) stores[0];
    assertEquals("ldap-" + RUN, ldap.getId());
    assertEquals("127.0.0.1", ldap.getHost());
    assertEquals(10389, ldap.getPort());
    assertEquals("dc=test", ldap.getBaseDN());
    assertFalse(ldap.isReadOnly());
    DefaultDirectoryCertStoreParameters directory = (DefaultDirectoryCertStoreParameters) stores[1];
    assertEquals(dir.toString(), directory.getRootDirectory());
    assertFalse(directory.createNew());
    assertEquals("memory", stores[2].getType());
    assertEquals("mem-" + RUN, stores[2].getId());
    assertEquals(TestPki.mariadbUrl(), ((DBCertStoreParameters) stores[3]).getJDBCUrl());
    // The DataBaseCertStore element has no readonly attribute, and the test expects it to be
    // writeable.
    assertFalse(stores[3].isReadOnly());

    ArchiveConfiguration archive = config.getArchiveConfiguration();
    assertEquals("database", archive.getType());
    assertEquals(TestPki.mariadbUrl(), ((DataBaseArchiveParameter) archive.getArchiveParameters()).getJDBCUrl());
    // Only the URI named in ArchiveRevocationSource, with type "crl", is archived; any other CRL
    // location answers false.
    assertTrue(config.getRevocationConfiguration().archiveRevocationInfo("http://127.0.0.1/ca.crl", "crl"));
    assertFalse(config.getRevocationConfiguration().archiveRevocationInfo("http://127.0.0.1/other.crl", "crl"));
    assertEquals("chain", config.getValidationConfiguration().getChainingMode(null));
    // Common properties land in the global Configurator. The second value, 8000000000, is above
    // the int maximum of 2147483647, so it is read as a long.
    assertEquals(7, Configurator.getPKIPropertyAsInt("XMLLoaderTest.one", 0));
    assertEquals(8000000000L, Configurator.getPKIPropertyAsLong("XMLLoaderTest.two", 0));
  }

  @Test
  void profileLoads() throws Exception {
    DefaultPKIProfile profile = (DefaultPKIProfile) profile(dir);

    TrustStoreProfile trust = profile.getTrustStoreProfile();
    assertEquals("trust-" + RUN, trust.getId());
    assertEquals("directory", trust.getType());
    assertEquals(dir.toUri().toString(), trust.getURI());
    assertArrayEquals(new String[] {"ocsp", "crl"}, profile.getPreferredServiceOrder());
    // The global age, 60000, applies to every URI without its own MaxRevocationAge entry; ca.crl
    // has one, so it gets 1000 instead.
    assertTrue(profile.getGlobalMaxRevocationAge());
    assertEquals(1000, profile.getMaxRevocationAge("http://127.0.0.1/ca.crl"));
    assertEquals(60000, profile.getMaxRevocationAge("http://127.0.0.1/other.crl"));
    assertEquals("SHA-256", profile.getOCSPRequestHashAlgorithm());
    assertFalse(profile.getRevocationChecking());
    assertEquals(Collections.singleton("1.2.3.4"), profile.getInitialPolicySet());
  }

  @Test
  void loadedConfigurationAndProfileValidate() throws Exception {
    // Builds root, then intermediate signed by the root key, then end entity signed by the
    // intermediate key. The intermediate goes into the directory cert store and the root into the
    // directory trust store.
    KeyPair rootKey = TestPki.ec();
    KeyPair interKey = TestPki.ec();
    java.security.cert.X509Certificate root = new TestPki.Cert("O=Test,CN=Config Root " + RUN,
        rootKey.getPublic()).ca().sign(rootKey.getPrivate());
    java.security.cert.X509Certificate inter = new TestPki.Cert("O=Test,CN=Config Intermediate " + RUN,
        interKey.getPublic()).issuer(root, rootKey.getPrivate()).ca().sign(null);
    java.security.cert.X509Certificate ee = new TestPki.Cert("O=Test,CN=Config EE " + RUN,
        TestPki.ec().getPublic()).issuer(inter, interKey.getPrivate()).sign(null);
    // The cert store and trust store get separate directories, so the module has to look in both
    // to complete the chain.
    Path certs = Files.createDirectory(dir.resolve("certs"));
    Path trusted = Files.createDirectory(dir.resolve("trusted"));
    Files.write(certs.resolve("intermediate.cer"), inter.getEncoded());
    Files.write(trusted.resolve("root.cer"), root.getEncoded());

    InMemoryDirectoryServer ldap = TestPki.ldap();
    try {
      // The factory must be configured before getPKIModule is called. The LDAP port is the real
      // listener's, because this store is written to during validation.
      PKIFactory.getInstance().configure(configuration(ldap.getListenPort(), certs), null);
      PKIResult result = PKIFactory.getInstance().getPKIModule(profile(trusted))
          .validateCertificate(new Date(), TestPki.toIaik(ee), new iaik.x509.X509Certificate[0], null, null);
      assertTrue(result.isCertificateValid());
      // A chain of 3 means end entity, intermediate and trusted root.
      assertEquals(3, result.getValidationResult().getCertificateChain().size());
      // the LDAP store comes first and is writeable: it takes the new end entity
      assertNotNull(ldap.getEntry("cn=Config EE " + RUN + ",dc=test"));
    } finally {
      // In finally, so the LDAP listener is stopped even when an assertion fails.
      ldap.shutDown(true);
    }
  }

  @Test
  void documentBreakingTheSchemaIsRefused() {
    // the LDAP store lacks its required basedn
    String doc = "<pki:PKIConfiguration " + NS + "><pki:LDAPCertStore id=\"l\" host=\"127.0.0.1\"/>"
        + "</pki:PKIConfiguration>";
    // The failure comes from schema validation, which the loader wraps in ParserException with the
    // SAX error as its cause.
    ParserException e = assertThrows(ParserException.class,
        () -> new XMLConfigLoader().getPKIConfiguration(null, stream(doc)));
    assertInstanceOf(SAXParseException.class, e.getCause());
  }

  @Test
  void unknownOcspHashAlgorithmIsRefused() {
    String doc = "<pki:PKIProfile " + NS + "><pki:MemoryTrustStore id=\"m\"/><pki:Common>"
        + "<pki:OCSPRequestHashAlgorithm value=\"NO-SUCH-HASH\"/></pki:Common></pki:PKIProfile>";
    ParserException e = assertThrows(ParserException.class,
        () -> new XMLProfileLoader().getPKIProfile(null, stream(doc)));
    // An unknown OCSP hash name is rejected at load time; the NoSuchAlgorithmException is kept as
    // the cause.
    assertInstanceOf(java.security.NoSuchAlgorithmException.class, e.getCause());
  }
}
