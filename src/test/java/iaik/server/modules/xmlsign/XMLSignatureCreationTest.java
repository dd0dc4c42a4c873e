package iaik.server.modules.xmlsign;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.xml.BinaryDataObjectImplementation;
import iaik.server.modules.xml.Canonicalization;
import iaik.server.modules.xml.CanonicalizationImplementation;
import iaik.server.modules.xml.EnvelopedSignatureTransformation;
import iaik.server.modules.xml.EnvelopedSignatureTransformationImplementation;
import iaik.server.modules.xml.ExternalReferenceChecker;
import iaik.server.modules.xml.MOAXSecProvider;
import iaik.server.modules.xml.SigningCertificate;
import iaik.server.modules.xml.SigningTime;
import iaik.server.modules.xml.XMLDataObjectImplementation;
import iaik.test.TestPki;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** XML signatures through the module factory, signed by a software key module over a PKCS#12 file. */
class XMLSignatureCreationTest {
  static final String ETSI = "http://uri.etsi.org/01903/v1.1.1#";
  static final byte[] BINARY = "binary data\r\n\u0000\u00ff".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  static final TransactionId TID = new TransactionIdImpl("xml-sign");

  @TempDir
  static Path dir;
  static X509Certificate ca;
  static iaik.x509.X509Certificate signer;
  static HttpServer server;

  @BeforeAll
  static void setUp() throws Exception {
    KeyPair caKeys = TestPki.rsa();
    ca = new TestPki.Cert("CN=XML Test CA", caKeys.getPublic()).ca().sign(caKeys.getPrivate());
    KeyPair keys = TestPki.rsa();
    signer = TestPki.toIaik(new TestPki.Cert("CN=XML Signer", keys.getPublic()).issuer(ca, caKeys.getPrivate()).sign(null));
    TestPki.softwareKeys(dir, keys.getPrivate(), new X509Certificate[] {signer, ca});
    MOAXSecProvider.init(LogFactory.getLog("init-xsect"), TID);

    server = TestPki.serve(java.util.Map.of("/data.txt", BINARY));
  }

  @AfterAll
  static void tearDown() {
    server.stop(0);
    KeyModuleFactory.configure(null);
  }

  @AfterEach
  void forbidExternalUrls() {
    ExternalReferenceChecker.setPermitExternalURLs(false);
  }

  static Set keySet() {
    return KeyModuleFactory.getInstance(TID).getPrivateKeyEntryIDs();
  }

  static Element parse(String xml) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  static Element sign(Profile profile, List dataObjects, List properties, Element parent, int index) throws Exception {
    XMLSignatureInsertionLocation location = () -> index;
    XMLDataObjectImplementation signatureParent = parent == null ? null
        : new XMLDataObjectImplementation(null, null, null, "text/xml", parent);
    return XMLSignatureCreationModuleFactory.getInstance()
        .createSignature(dataObjects, profile, properties, signatureParent, location, TID).getElement();
  }

  /** Core validation by the JDK's XML-DSig with the signer's key and the stand-in's dereferencer. */
  static void assertValid(Element signature) throws Exception {
    DOMValidateContext context = new DOMValidateContext(signer.getPublicKey(), signature);
    context.setURIDereferencer(new URIDereferencerImpl());
    assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
  }

  static String text(Element signature, String localName) {
    return signature.getElementsByTagNameNS(ETSI, localName).item(0).getTextContent();
  }

  @Test
  void envelopingSignatureOverXmlAndBinaryCarriesTheCallersSignedProperties() throws Exception {
    Date signingTime = new Date(System.currentTimeMillis() - 3600_000L);
    final byte[] certHash = MessageDigest.getInstance("SHA-256").digest(signer.getEncoded());
    SigningCertificate.CertIDType certId = new SigningCertificate.CertIDType() {
      public boolean identifies(X509Certificate certificate, iaik.logging.Log log, TransactionId tid) {
        return signer.equals(certificate);
      }
      public byte[] getHashValue() { return certHash; }
      public String getHashAlgorithmName() { return "SHA-256"; }
      public String getIssuerDN() { return signer.getIssuerX500Principal().getName(); }
      public BigInteger getSerialNumber() { return signer.getSerialNumber(); }
    };
    List properties = List.of((SigningTime) () -> signingTime, (SigningCertificate) () -> List.of(certId));
    Profile profile = new Profile("enveloping", keySet(), new Treatment(true), new Treatment(true));
    List dataObjects = List.of(
        new XMLDataObjectImplementation(null, null, null, "text/xml", parse("<doc xmlns='urn:test'><a>text</a></doc>")),
        new BinaryDataObjectImplementation(null, null, null, "application/octet-stream", new ByteArrayInputStream(BINARY)));

    Element signature = sign(profile, dataObjects, properties, null, -1);

    assertSame(signature, signature.getOwnerDocument().getDocumentElement());
    assertValid(signature);
    assertEquals(Utility.formatDate(signingTime), text(signature, "SigningTime"));
    Element certDigest = (Element) signature.getElementsByTagNameNS(ETSI, "CertDigest").item(0);
    assertEquals("http://www.w3.org/2001/04/xmlenc#sha256",
        ((Element) certDigest.getElementsByTagNameNS(ETSI, "DigestMethod").item(0)).getAttribute("Algorithm"));
  }

  @Test
  void envelopedSignatureGoesToTheGivenChildIndex() throws Exception {
    Element root = parse("<root><first/><second/></root>");
    Treatment treatment = new Treatment(false,
        new EnvelopedSignatureTransformationImplementation(EnvelopedSignatureTransformation.ENVELOPED_SIGNATURE));
    Profile profile = new Profile("enveloped", keySet(), treatment);
    List dataObjects = List.of(new XMLDataObjectImplementation("", null, null, "text/xml", root));

    Element signature = sign(profile, dataObjects, null, root, 1);

    assertSame(root, signature.getParentNode());
    assertEquals("first", signature.getPreviousSibling().getNodeName());
    assertEquals("second", signature.getNextSibling().getNodeName());
    assertValid(signature);
    assertFalse(text(signature, "SigningTime").isEmpty());
    assertEquals(signer.getSerialNumber().toString(), signature.getElementsByTagNameNS(
        "http://www.w3.org/2000/09/xmldsig#", "X509SerialNumber").item(0).getTextContent());
  }

  @Test
  void detachedHttpReferenceIsSignedWhenExternalUrlsArePermitted() throws Exception {
    ExternalReferenceChecker.setPermitExternalURLs(true);
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data.txt";
    Profile profile = new Profile("enveloping", keySet(), new Treatment(false));
    List dataObjects = List.of(new XMLDataObjectImplementation(url, null, null, null, null));

    Element signature = sign(profile, dataObjects, null, null, -1);

    Element reference = (Element) signature.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Reference").item(0);
    assertEquals(url, reference.getAttribute("URI"));
    assertEquals(java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(BINARY)),
        reference.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue").item(0).getTextContent());
  }

  @Test
  void detachedHttpReferenceIsRefusedWhenExternalUrlsAreNotPermitted() throws Exception {
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data.txt";
    Profile profile = new Profile("enveloping", keySet(), new Treatment(false));
    List dataObjects = List.of(new XMLDataObjectImplementation(url, null, null, null, null));

    XMLSignatureCreationException e = assertThrows(XMLSignatureCreationException.class,
        () -> sign(profile, dataObjects, null, null, -1));
    java.io.StringWriter trace = new java.io.StringWriter();
    e.printStackTrace(new java.io.PrintWriter(trace));
    assertTrue(trace.toString().contains("Resolving external url \"" + url + "\" is not permitted."), trace.toString());
  }

  @Test
  void unknownKeyEndsInTheModulesException() throws Exception {
    Set unknown = Set.of(new KeyEntryID() {
      public String getModuleID() { return "software"; }
      public String getCertificateIssuer() { return ca.getIssuerX500Principal().getName(); }
      public BigInteger getCertificateSerialNumber() { return ca.getSerialNumber(); }
    });
    Profile profile = new Profile("enveloping", unknown, new Treatment(true));
    List dataObjects = List.of(new XMLDataObjectImplementation(null, null, null, "text/xml", parse("<doc/>")));

    XMLSignatureCreationException e = assertThrows(XMLSignatureCreationException.class,
        () -> sign(profile, dataObjects, null, null, -1));
    assertTrue(e.getMessage().contains("Key not found"), e.getMessage());
  }

  /** SHA-256 everywhere, Canonical XML, Security-Layer conform (XAdES signed properties). */
  static class Profile implements XMLSignatureCreationProfile {
    final String structure;
    final Set keys;
    final List treatments;

    Profile(String structure, Set keys, Treatment... treatments) {
      this.structure = structure;
      this.keys = keys;
      this.treatments = Arrays.asList(treatments);
    }

    public Set getKeySet() { return keys; }
    public String getSignatureAlgorithmName(KeyEntryID keyEntryID) { return "SHA256withRSA"; }
    public Canonicalization getSignedInfoCanonicalization() {
      return new CanonicalizationImplementation(Canonicalization.CANONICAL_XML);
    }
    public String getSignatureStructureType() { return structure; }
    public List getDataObjectTreatmentList() { return treatments; }
    public boolean getPermitFileURIs() { return false; }
    public boolean isSecurityLayerConform() { return true; }
    public String getSignatureID() { return null; }
    public String getDsigManifestID() { return null; }
    public String getSecurityLayerManifestID() { return null; }
    public String getSignedPropertiesID() { return null; }
  }

  static class Treatment implements DataObjectTreatment {
    final boolean included;
    final List transformations;

    Treatment(boolean included, Object... transformations) {
      this.included = included;
      this.transformations = new ArrayList(Arrays.asList(transformations));
    }

    public boolean isIncludedInSignature() { return included; }
    public boolean isReferenceInManifest() { return false; }
    public String getDsigDataObjectID() { return null; }
    public List getTransformationList() { return transformations; }
    public List getTransformationSupplements() { return null; }
    public String getHashAlgorithmName() { return "SHA-256"; }
    public String getFinalContentType() { return "text/plain"; }
  }
}
