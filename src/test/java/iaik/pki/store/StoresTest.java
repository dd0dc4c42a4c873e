/*
 * Validates the same three-certificate chain, built once in pki(), through PKIFactory. Each run
 * pairs one kind of cert store holding the intermediate with one kind of trust store holding the
 * root. assertChainValidates registers a memory work store first and the store under test second.
 * It then checks that the chain has 3 certificates and that the end entity was written to the work
 * store only when auto-add is on. The stores are filled through their factories before validation,
 * and the module later reaches them by the same parameters. StoreUpdater is run over six cert
 * stores and three trust stores, and every store is checked after the add and again after the
 * remove.
 */
package iaik.pki.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.PKIFactory;
import iaik.pki.PKIResult;
import iaik.pki.store.certstore.CertSelectorFactory;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreFactory;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.ldap.DefaultLDAPCertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.pki.store.truststore.TrustStoreProfile;
import iaik.pki.store.utils.StoreUpdater;
import iaik.test.TestPki;
import iaik.x509.X509Certificate;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The certificate and trust stores: a good chain (root, intermediate, end entity) validates through
 * the PKI module with the intermediate found in each type of certificate store and the root in
 * each type of trust store, and StoreUpdater adds a certificate to all stores and removes it again.
 */
class StoresTest {
  /**
   * Suffix that keeps subject names and store ids apart between runs, including in the shared
   * databases and LDAP tree.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);
  static X509Certificate root;
  static X509Certificate inter;
  static X509Certificate ee;
  static InMemoryDirectoryServer ldap;

  @TempDir
  Path dir;

  @BeforeAll
  static void pki() throws Exception {
    // Written most significant RDN first, as BouncyCastle encodes them in this order.
    KeyPair rootKey = TestPki.ec();
    // A second key pair; the intermediate's key signs the end entity.
    KeyPair interKey = TestPki.ec();
    java.security.cert.X509Certificate r =
        new TestPki.Cert("O=Test,CN=Store Root " + RUN, rootKey.getPublic()).ca().sign(rootKey.getPrivate());
    java.security.cert.X509Certificate i = new TestPki.Cert("O=Test,CN=Store Intermediate " + RUN,
        interKey.getPublic()).issuer(r, rootKey.getPrivate()).ca().sign(null);
    java.security.cert.X509Certificate e = new TestPki.Cert("O=Test,CN=Store EE " + RUN,
        TestPki.ec().getPublic()).issuer(i, interKey.getPrivate()).sign(null);
    // The stores and the PKI module take IAIK certificates, so the three certificates are
    // converted once here.
    root = TestPki.toIaik(r);
    inter = TestPki.toIaik(i);
    ee = TestPki.toIaik(e);
    ldap = TestPki.ldap();
  }

  @AfterAll
  static void stop() {
    ldap.shutDown(true);
  }

  static void assertChainValidates(CertStoreParameters certStore, TrustStoreProfile trustStore)
      throws Exception {
    // Auto-add is on by default.
    assertChainValidates(certStore, trustStore, true);
  }

  /**
   * Validates the end entity through the PKI module, which has to find the intermediate in the
   * cert store and the root in the trust store.
   */
  static void assertChainValidates(CertStoreParameters certStore, TrustStoreProfile trustStore,
      boolean autoAdd) throws Exception {
    // The module writes the certificates it meets into the first writeable store, if the profile
    // says so: a memory store, so the store under test is only read.
    CertStoreParameters work = new GenericCertStoreParameters("work-" + certStore.getId(), false, "memory");
    PKIFactory.getInstance().configure(new DefaultPKIConfiguration(new CertStoreParameters[] {
        work, certStore}), null);
    DefaultPKIProfile profile = new DefaultPKIProfile(trustStore);
    profile.setRevocationChecking(false);
    profile.setAutoAddCertificates(autoAdd);
    PKIResult result = PKIFactory.getInstance().getPKIModule(profile)
        .validateCertificate(new Date(), ee, new X509Certificate[0], null, null);
    assertTrue(result.isCertificateValid());
    assertEquals(3, result.getValidationResult().getCertificateChain().size());
    // The end entity is in the work store once with auto-add, and not at all without it.
    assertEquals(autoAdd ? 1 : 0, CertStoreFactory.getInstance(work, null).getCertificates(
        CertSelectorFactory.createCertSelector(ee, "memory"), null).length);
  }

  /**
   * Registers the root through the factory under the given id; the test relies on a later profile
   * with this id reaching the same store.
   */
  static TrustStoreProfile memoryTrustStore(String id) throws Exception {
    TrustStoreProfile profile = new DefaultTrustStoreProfile(id, "memory", null);
    TrustStoreFactory.getInstance(profile, null).addCertificate(root, null);
    return profile;
  }

  static CertStoreParameters memoryCertStore(String id) throws Exception {
    CertStoreParameters params = new GenericCertStoreParameters(id, false, "memory");
    // Stored before the configuration is made, so the module finds the intermediate under this
    // store id.
    CertStoreFactory.getInstance(params, null).storeCertificate(inter, null);
    return params;
  }

  @Test
  void memoryStores() throws Exception {
    assertChainValidates(memoryCertStore("mem-" + RUN), memoryTrustStore("mem-" + RUN));
  }

  @Test
  void withoutAutoAddCertificatesNothingIsStored() throws Exception {
    assertChainValidates(memoryCertStore("noadd-" + RUN), memoryTrustStore("noadd-" + RUN), false);
  }

  @Test
  void directoryStores() throws Exception {
    Path certs = Files.createDirectory(dir.resolve("certs"));
    Path trusted = Files.createDirectory(dir.resolve("trusted"));
    Files.write(certs.resolve("intermediate.cer"), inter.getEncoded());
    Files.write(trusted.resolve("root.cer"), root.getEncoded());
    assertChainValidates(new DefaultDirectoryCertStoreParameters("dir-" + RUN, certs.toString(), false, true),
        new DefaultTrustStoreProfile("dir-" + RUN, "directory", trusted.toUri().toString()));
  }

  @Test
  void ldapCertStore() throws Exception {
    // The entry's DN is built from the intermediate's CN, and the certificate is held in the
    // binary cACertificate attribute.
    ldap.add(new Entry("cn=Store Intermediate " + RUN + ",dc=test",
        new Attribute("objectClass", "applicationProcess", "extensibleObject"), new Attribute("cn", "Store Intermediate " + RUN),
        new Attribute("cACertificate;binary", inter.getEncoded())));
    assertChainValidates(new DefaultLDAPCertStoreParameters("ldap-" + RUN, "127.0.0.1", ldap.getListenPort(),
        "dc=test", true), memoryTrustStore("ldap-" + RUN));
  }

  static void assertDbCertStore(String id, String jdbcUrl) throws Exception {
    CertStoreParameters params = new DefaultDataBaseParameters(id, jdbcUrl, false);
    // The certificate is written through the factory before validation, and the same instance
    // removes it afterwards.
    CertStore cs = CertStoreFactory.getInstance(params, null);
    cs.storeCertificate(inter, null);
    assertChainValidates(params, memoryTrustStore(id));
    // removeCertificate returns the certificates it could not remove; an empty result means the
    // intermediate was deleted.
    assertEquals(0, cs.removeCertificate(new X509Certificate[] {inter}, null).length);
  }

  @Test
  void dbCertStoreOnMariaDB() throws Exception {
    assertDbCertStore("maria-" + RUN, TestPki.mariadbUrl());
  }

  @Test
  void dbCertStoreOnPostgreSQL() throws Exception {
    assertDbCertStore("pg-" + RUN, TestPki.postgresqlUrl());
  }

  /**
   * Anonymous parameters whose type is "db2"; the id, read-only flag and JDBC URL are passed
   * straight through.
   */
  static DBCertStoreParameters db2CertStore(String id, String jdbcUrl) {
    return new DBCertStoreParameters() {
      public String getId() { return id; }
      public String getType() { return "db2"; }
      public boolean isReadOnly() { return false; }
      public String getJDBCUrl() { return jdbcUrl; }
    };
  }

  /** A db2 cert store holding the intermediate and a db2 trust store holding the root. */
  static void assertDb2Stores(String id, String jdbcUrl) throws Exception {
    CertStoreParameters params = db2CertStore(id, jdbcUrl);
    CertStoreFactory.getInstance(params, null).storeCertificate(inter, null);
    TrustStoreProfile profile = new DefaultTrustStoreProfile(
        Integer.toString((int) (System.nanoTime() & 0x7fffffff)), "db2", jdbcUrl);
    TrustStore ts = TrustStoreFactory.getInstance(profile, null);
    // addCertificate and removeCertificate return true on success, and afterwards the root must no
    // longer be trusted.
    assertTrue(ts.addCertificate(root, null));
    assertChainValidates(params, profile);
    assertTrue(ts.removeCertificate(root, null));
    assertFalse(ts.isCertificateTrusted(root, null));
  }

  @Test
  void db2StoresOnPostgreSQL() throws Exception {
    assertDb2Stores("db2-pg-" + RUN, TestPki.postgresqlUrl());
  }

  @Test
  void db2StoresOnAMariaDBDatabaseOfTheirOwn() throws Exception {
    // Drops and recreates stores_db2, so the db2 stores start with no tables in it.
    try (Connection con = DriverManager.getConnection(TestPki.mariadbUrl());
        Statement st = con.createStatement()) {
      st.execute("DROP DATABASE IF EXISTS stores_db2");
      st.execute("CREATE DATABASE stores_db2");
    }
    // The tables a db2 store makes in the database `test` are not those of another database.
    TrustStoreFactory.getInstance(new DefaultTrustStoreProfile("1", "db2", TestPki.mariadbUrl()), null)
        .isCertificateTrusted(root, null);
    assertDb2Stores("db2-maria-" + RUN,
        TestPki.mariadbUrl().replaceFirst("(//[^/]*/)[^?]*", "$1stores_db2"));
  }

  @Test
  void storeUpdaterAddsToAndRemovesFromAllStores() throws Exception {
    Path certs = Files.createDirectory(dir.resolve("certs"));
    Path trusted = Files.createDirectory(dir.resolve("trusted"));
    // Six cert stores, one of each kind tested above, with both databases for the database store.
    CertStoreParameters[] certStores = {
      new GenericCertStoreParameters("upd-mem-" + RUN, false, "memory"),
      new DefaultDirectoryCertStoreParameters("upd-dir-" + RUN, certs.toString(), false, false),
      new DefaultLDAPCertStoreParameters("upd-ldap-" + RUN, "127.0.0.1", ldap.getListenPort(), "dc=test", false),
      new DefaultDataBaseParameters("upd-maria-" + RUN, TestPki.mariadbUrl(), false),
      new DefaultDataBaseParameters("upd-pg-" + RUN, TestPki.postgresqlUrl(), false),
      db2CertStore("upd-db2-" + RUN, TestPki.postgresqlUrl())};
    // Three trust stores; the db2 one gets a numeric id made the same way as in assertDb2Stores.
    TrustStoreProfile[] trustStores = {
      new DefaultTrustStoreProfile("upd-mem-" + RUN, "memory", null),
      new DefaultTrustStoreProfile("upd-dir-" + RUN, "directory", trusted.toString()),
      new DefaultTrustStoreProfile(Integer.toString((int) (System.nanoTime() & 0x7fffffff)), "db2",
          TestPki.mariadbUrl())};
    StoreUpdater updater = new StoreUpdater(certStores, trustStores, null);
    X509Certificate[] certsToUpdate = {ee};

    // Two arrays of certificates that could not be added; both have to be empty.
    X509Certificate[][] failed = updater.addCertificatesToAllStores(certsToUpdate, null);
    assertEquals(0, failed[0].length + failed[1].length);
    assertInAllStores(certStores, trustStores, true);

    // Removal reports its failures the same way and has to leave every store without the end
    // entity.
    failed = updater.removeCertificatesFromAllStores(certsToUpdate, null);
    assertEquals(0, failed[0].length + failed[1].length);
    assertInAllStores(certStores, trustStores, false);
  }

  static void assertInAllStores(CertStoreParameters[] certStores, TrustStoreProfile[] trustStores,
      boolean present) throws Exception {
    for (CertStoreParameters params : certStores) {
      CertStore cs = CertStoreFactory.getInstance(params, null);
      // The selector is built for each store's type, matching on the end entity itself.
      X509Certificate[] found = cs.getCertificates(
          CertSelectorFactory.createCertSelector(ee, params.getType()), null);
      assertEquals(present ? 1 : 0, found.length, params.getId());
    }
    for (TrustStoreProfile profile : trustStores) {
      // The store id is the assertion message, so a failure names the store.
      assertEquals(present, TrustStoreFactory.getInstance(profile, null).isCertificateTrusted(ee, null),
          profile.getId());
    }
  }
}
