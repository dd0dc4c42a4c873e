package iaik.test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.PKIFactory;
import iaik.pki.store.certstore.CertStoreFactory;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.server.modules.keys.CompositeKeyModuleConfiguration;
import iaik.server.modules.keys.CompositeKeyModuleFactory;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.keys.SoftwareKeyModuleConfiguration;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes the certificates of a test PKI with BouncyCastle, and the setup the tests share: servers on
 * 127.0.0.1, key stores, and the key and PKI modules configured over them.
 */
public class TestPki {
  private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
  public static final long DAY = 24L * 3600 * 1000;

  public static KeyPair rsa() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    return g.generateKeyPair();
  }

  public static KeyPair ec() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
    g.initialize(256);
    return g.generateKeyPair();
  }

  /** A certificate builder: subject, its key, issuer name and key, and the validity. */
  public static class Cert {
    final String subject;
    final PublicKey key;
    X500Name issuer;
    PrivateKey issuerKey;
    Date notBefore = new Date(System.currentTimeMillis() - DAY);
    Date notAfter = new Date(System.currentTimeMillis() + 365 * DAY);
    final java.util.List<Object[]> extensions = new java.util.ArrayList<>();

    public Cert(String subject, PublicKey key) {
      this.subject = subject;
      this.key = key;
    }

    public Cert issuer(X509Certificate issuerCert, PrivateKey issuerKey) {
      // The encoded name, so the issuer field equals the issuer's subject byte for byte.
      this.issuer = X500Name.getInstance(issuerCert.getSubjectX500Principal().getEncoded());
      this.issuerKey = issuerKey;
      return this;
    }

    public Cert validity(Date notBefore, Date notAfter) {
      this.notBefore = notBefore;
      this.notAfter = notAfter;
      return this;
    }

    public Cert ext(ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value) {
      extensions.add(new Object[] {oid, critical, value});
      return this;
    }

    public Cert ca() {
      return ext(Extension.basicConstraints, true, new BasicConstraints(true))
          .ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
    }

    /** A CRL distribution point with the URI, for all reasons. */
    public Cert crlDp(String uri) {
      GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, uri));
      return ext(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
          new DistributionPoint(new DistributionPointName(names), null, null)}));
    }

    /** An authority information access with one location (OCSP or caIssuers method). */
    public Cert aia(ASN1ObjectIdentifier method, String uri) {
      return ext(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(method,
          new GeneralName(GeneralName.uniformResourceIdentifier, uri)));
    }

    /** Signs with the issuer key, or self-signed with the given private key. */
    public X509Certificate sign(PrivateKey ownKey) throws Exception {
      PrivateKey signer = issuerKey != null ? issuerKey : ownKey;
      X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
          issuer != null ? issuer : new X500Name(subject), BigInteger.valueOf(SERIAL.incrementAndGet()),
          notBefore, notAfter, new X500Name(subject), key);
      for (Object[] e : extensions) {
        b.addExtension((ASN1ObjectIdentifier) e[0], (Boolean) e[1], (ASN1Encodable) e[2]);
      }
      String alg = signer.getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA";
      return new JcaX509CertificateConverter().getCertificate(
          b.build(new JcaContentSignerBuilder(alg).build(signer)));
    }
  }

  static ContentSigner signer(PrivateKey key) throws Exception {
    return new JcaContentSignerBuilder(key.getAlgorithm().equals("RSA") ? "SHA256withRSA"
        : "SHA256withECDSA").build(key);
  }

  /** A CRL issued an hour ago, next update in a day; revoked holds serial and reason code pairs. */
  public static byte[] crl(X509Certificate issuer, PrivateKey key, Object... revoked) throws Exception {
    Date issued = new Date(System.currentTimeMillis() - 3600_000);
    X509v2CRLBuilder b = new JcaX509v2CRLBuilder(issuer, issued);
    b.setNextUpdate(new Date(issued.getTime() + DAY));
    for (int i = 0; i < revoked.length; i += 2) {
      b.addCRLEntry((BigInteger) revoked[i], issued, (Integer) revoked[i + 1]);
    }
    return b.build(signer(key)).getEncoded();
  }

  /**
   * The OCSP response of the issuer (named by its name, its certificate included) to the encoded
   * request: for each serial the status in statuses, unknown if absent; the nonce echoed.
   */
  public static byte[] ocspResponse(X509Certificate issuer, PrivateKey key, byte[] request,
      Map<BigInteger, CertificateStatus> statuses) throws Exception {
    OCSPReq req = new OCSPReq(request);
    BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(
        new RespID(X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded())));
    Date now = new Date();
    for (Req r : req.getRequestList()) {
      BigInteger serial = r.getCertID().getSerialNumber();
      b.addResponse(r.getCertID(), statuses.containsKey(serial) ? statuses.get(serial) : new UnknownStatus(),
          now, new Date(now.getTime() + DAY), null);
    }
    Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
    if (nonce != null) {
      b.setResponseExtensions(new Extensions(nonce));
    }
    return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(signer(key),
        new X509CertificateHolder[] {new JcaX509CertificateHolder(issuer)}, now)).getEncoded();
  }

  /** An in-memory LDAP server checking the standard schema on a free port of 127.0.0.1, holding dc=test. */
  public static InMemoryDirectoryServer ldap() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=test");
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
        InetAddress.getByName("127.0.0.1"), 0, null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.startListening();
    server.add("dn: dc=test", "objectClass: domain", "dc: test");
    return server;
  }

  /** The body that answers a request, null for 404. */
  public interface Responder {
    byte[] respond(com.sun.net.httpserver.HttpExchange exchange) throws Exception;
  }

  /** An HTTP server on 127.0.0.1 (free port) serving the bytes of the map by path, 404 otherwise. */
  public static com.sun.net.httpserver.HttpServer serve(Map<String, byte[]> files) throws Exception {
    return serve(exchange -> files.get(exchange.getRequestURI().getPath()));
  }

  /** An HTTP server on 127.0.0.1 (free port) answering with what the responder gives, 404 for null or a failure. */
  public static com.sun.net.httpserver.HttpServer serve(Responder responder) throws Exception {
    com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
        new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body;
      try {
        body = responder.respond(exchange);
      } catch (Exception e) {
        body = null;
      }
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      try (java.io.OutputStream out = exchange.getResponseBody()) {
        if (body != null) {
          out.write(body);
        }
      }
    });
    server.start();
    return server;
  }

  /** An RFC 3161 time-stamp token (DER) of the TSA over the SHA-256 hash of the data. */
  public static byte[] timeStampToken(X509Certificate tsa, PrivateKey key, byte[] data) throws Exception {
    org.bouncycastle.tsp.TimeStampTokenGenerator g = new org.bouncycastle.tsp.TimeStampTokenGenerator(
        new org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder().build(
            key.getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA", key, tsa),
        new org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder().build()
            .get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
        new ASN1ObjectIdentifier("1.2.3.4"));
    g.addCertificates(new org.bouncycastle.cert.jcajce.JcaCertStore(java.util.List.of(tsa)));
    byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(data);
    org.bouncycastle.tsp.TimeStampRequestGenerator request = new org.bouncycastle.tsp.TimeStampRequestGenerator();
    request.setCertReq(true);
    return g.generate(request.generate(org.bouncycastle.tsp.TSPAlgorithms.SHA256, hash), BigInteger.valueOf(SERIAL.incrementAndGet()), new Date()).getEncoded();
  }

  /** The password of the key stores that keyStore writes. */
  public static final char[] PASSWORD = "secret".toCharArray();

  /** Writes dir/keys.p12 holding each private key with its chain (leaf first), given in pairs; answers its path. */
  public static String keyStore(java.nio.file.Path dir, Object... keyAndChain) throws Exception {
    java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
    ks.load(null, null);
    for (int i = 0; i < keyAndChain.length; i += 2) {
      ks.setKeyEntry("k" + i / 2, (PrivateKey) keyAndChain[i], PASSWORD, (X509Certificate[]) keyAndChain[i + 1]);
    }
    java.nio.file.Path file = dir.resolve("keys.p12");
    try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(file)) {
      ks.store(out, PASSWORD);
    }
    return file.toString();
  }

  /** The configuration of a SoftwareKeyModule "software" over a PKCS#12 file that keyStore wrote. */
  public static SoftwareKeyModuleConfiguration softwareKeyModule(String file) {
    return new SoftwareKeyModuleConfiguration() {
      public String getModuleID() { return "software"; }
      public String getKeyStoreLocation() { return file; }
      public String getKeyStoreType() { return "PKCS12"; }
      public char[] getKeyStorePassword() { return PASSWORD; }
    };
  }

  /**
   * Configures KeyModuleFactory as iaik.server.Configurator does (a composite) with a
   * SoftwareKeyModule holding the keys of keyStore; answers the key entry id of each key, in order.
   */
  public static KeyEntryID[] softwareKeys(java.nio.file.Path dir, Object... keyAndChain) throws Exception {
    java.util.List configurations = java.util.List.of(softwareKeyModule(keyStore(dir, keyAndChain)));
    KeyModuleFactory.configure(new CompositeKeyModuleFactory(new CompositeKeyModuleConfiguration() {
      public String getModuleID() { return "composite"; }
      public java.util.List getModuleConfigurations() { return configurations; }
    }));
    KeyEntryID[] ids = new KeyEntryID[keyAndChain.length / 2];
    for (Object id : KeyModuleFactory.getInstance(null).getPrivateKeyEntryIDs()) {
      for (int i = 0; i < ids.length; i++) {
        if (((X509Certificate[]) keyAndChain[2 * i + 1])[0].getSerialNumber()
            .equals(((KeyEntryID) id).getCertificateSerialNumber())) {
          ids[i] = (KeyEntryID) id;
        }
      }
    }
    return ids;
  }

  /**
   * Configures the PKI module with a memory cert store holding the certificates given, and answers
   * a memory trust store holding the root; both named id.
   */
  public static DefaultTrustStoreProfile memoryPki(String id, X509Certificate root, X509Certificate... certs)
      throws Exception {
    GenericCertStoreParameters store = new GenericCertStoreParameters(id, false, "memory");
    for (X509Certificate cert : certs) {
      CertStoreFactory.getInstance(store, null).storeCertificate(toIaik(cert), null);
    }
    PKIFactory.getInstance().configure(new DefaultPKIConfiguration(new CertStoreParameters[] {store}), null);
    DefaultTrustStoreProfile trust = new DefaultTrustStoreProfile(id, "memory", null);
    TrustStoreFactory.getInstance(trust, null).addCertificate(toIaik(root), null);
    return trust;
  }

  public static iaik.x509.X509Certificate toIaik(X509Certificate c) throws Exception {
    return new iaik.x509.X509Certificate(c.getEncoded());
  }

  /** JDBC URL of the test MariaDB: system property mariadb.url, environment MARIADB_URL, or the local one. */
  public static String mariadbUrl() {
    return setting("mariadb.url", "MARIADB_URL", "jdbc:mariadb://127.0.0.1:3306/test?user=root");
  }

  /** JDBC URL of the test PostgreSQL: system property postgresql.url, environment POSTGRESQL_URL, or the local one. */
  public static String postgresqlUrl() {
    return setting("postgresql.url", "POSTGRESQL_URL", "jdbc:postgresql://127.0.0.1:5432/test?user=postgres");
  }

  private static String setting(String property, String variable, String fallback) {
    String value = System.getProperty(property, System.getenv(variable));
    return value != null ? value : fallback;
  }
}
