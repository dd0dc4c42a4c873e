/*
 * Checks what the XML signature verification module reports for signatures from this library's XML
 * signing module and for XAdES 1.3.2 signatures built directly with the JDK's XML-DSig API. setUp
 * starts an HTTP server backed by the files map, which serves the detached data and two CRLs. It
 * builds a root, a CA, a TSA, a second unrelated root and three RSA signers: 0 is good, 1 is
 * listed on the CA's CRL and 2 sits under the other root. It stores the signer keys as software
 * key entries and creates the trust store. Tests make a signature with sign() or xades(),
 * sometimes reparse it, then call verify() for basic verification or verifyXAdES() for a target
 * level; both use revocation checking. Permission for external URLs is static state that sign()
 * sets on every call and tearDown clears.
 */
package iaik.server.modules.xmlverify;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import iaik.esi.sva.SVAConstants;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIProfile;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.xml.BinaryDataObjectImplementation;
import iaik.server.modules.xml.Canonicalization;
import iaik.server.modules.xml.CanonicalizationImplementation;
import iaik.server.modules.xml.EnvelopedSignatureTransformation;
import iaik.server.modules.xml.EnvelopedSignatureTransformationImplementation;
import iaik.server.modules.xml.ExternalReferenceChecker;
import iaik.server.modules.xml.MOAXSecProvider;
import iaik.server.modules.xml.XMLDataObjectImplementation;
import iaik.server.modules.xmlsign.DataObjectTreatment;
import iaik.server.modules.xmlsign.XMLSignatureCreationModuleFactory;
import iaik.server.modules.xmlsign.XMLSignatureCreationProfile;
import iaik.test.TestPki;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * XML signatures verified through the module factory with the PKI module set up for a test PKI
 * (root trusted, CRLs over HTTP on 127.0.0.1): signatures of this library's XML signing module,
 * and XAdES 1.3.2 signatures made here with the JDK's XML-DSig.
 */
class XMLSignatureVerificationTest {
  /**
   * A base-36 suffix from the clock that keeps subject names and the trust store name of this run
   * distinct from those of other runs.
   */
  static final String RUN = Long.toString(System.nanoTime(), 36);
  static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
  static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
  static final byte[] DATA = "detached data".getBytes();
  static final TransactionId TID = new TransactionIdImpl("xml-verify");
  /**
   * Maps request paths such as "/ca.crl" to response bodies. It is handed to the server before any
   * entry is put, so entries are added while the server is running.
   */
  static final Map<String, byte[]> files = new ConcurrentHashMap<>();
  static HttpServer http;
  static DefaultTrustStoreProfile trust;
  static String dataUrl;
  static X509Certificate ca, tsa;
  static KeyPair tsaKey;
  /**
   * Index i of signers, keys and ids refers to the same signer, because setUp fills entries in
   * that order.
   */
  static X509Certificate[] signers = new X509Certificate[3];
  static KeyPair[] keys = new KeyPair[3];
  static KeyEntryID[] ids;

  @BeforeAll
  static void setUp(@TempDir Path dir) throws Exception {
    // The server is started first, since its port is part of the data URL and of every CRL
    // distribution point below.
    http = TestPki.serve(files);
    String base = "http://127.0.0.1:" + http.getAddress().getPort();
    dataUrl = base + "/data.txt";
    files.put("/data.txt", DATA);
    KeyPair rootKey = TestPki.ec(), caKey = TestPki.ec(), otherKey = TestPki.ec();
    X509Certificate root = new TestPki.Cert("CN=XML Root " + RUN, rootKey.getPublic()).ca().sign(rootKey.getPrivate());
    // The CA's distribution point is root.crl, which the root signs. Certificates issued by the CA
    // point to ca.crl.
    ca = new TestPki.Cert("CN=XML CA " + RUN, caKey.getPublic()).issuer(root, rootKey.getPrivate())
        .ca().crlDp(base + "/root.crl").sign(null);
    X509Certificate other = new TestPki.Cert("CN=Other XML Root " + RUN, otherKey.getPublic()).ca().sign(otherKey.getPrivate());
    tsaKey = TestPki.ec();
    // The TSA is issued by the CA and carries the time-stamping extended key usage. It is used
    // only for the time-stamp in xades(true).
    tsa = new TestPki.Cert("CN=XML TSA " + RUN, tsaKey.getPublic()).issuer(ca, caKey.getPrivate()).crlDp(base + "/ca.crl")
        .ext(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping)).sign(null);
    // Six slots hold three pairs: slot 2i takes signer i's private key and slot 2i+1 its chain.
    // For example, signer 2's pair sits in slots 4 and 5.
    Object[] entries = new Object[6];
    for (int i = 0; i < 3; i++) {
      keys[i] = TestPki.rsa();
      // Signers 0 and 1 are issued by ca, while signer 2 is issued by other, which the trust store
      // does not hold.
      signers[i] = new TestPki.Cert("CN=XML Signer " + i + " " + RUN, keys[i].getPublic())
          .issuer(i == 2 ? other : ca, i == 2 ? otherKey.getPrivate() : caKey.getPrivate()).crlDp(base + "/ca.crl").sign(null);
      entries[2 * i] = keys[i].getPrivate();
      entries[2 * i + 1] = new X509Certificate[] {signers[i], i == 2 ? other : ca};
    }
    // The returned IDs are used as key sets in sign(), so ids[i] selects signers[i]'s key.
    ids = TestPki.softwareKeys(dir, entries);
    // root.crl lists no serial numbers. ca.crl revokes signer 1 for key compromise, which
    // revokedSignerIsReported relies on.
    files.put("/root.crl", TestPki.crl(root, rootKey.getPrivate()));
    files.put("/ca.crl", TestPki.crl(ca, caKey.getPrivate(), signers[1].getSerialNumber(), CRLReason.keyCompromise));
    // Done before any signature is created or verified in this class.
    MOAXSecProvider.init(LogFactory.getLog("xml-verify"), TID);
    // The signatures of the XML signing module carry the signer's certificate only: the CA is in the cert store.
    trust = TestPki.memoryPki("xmlv-" + RUN, root, ca);
  }

  @AfterAll
  static void tearDown() {
    // Stops the server and resets the two static settings this class changes, so later test
    // classes do not inherit them.
    http.stop(0);
    KeyModuleFactory.configure(null);
    ExternalReferenceChecker.setPermitExternalURLs(false);
  }

  static Element parse(String xml) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  /** A signature by this library's XML signing module: "enveloping", "enveloped" or "detached". */
  static Element sign(int signer, String kind, boolean inManifest) throws Exception {
    // Each call parses a new document, so signatures never share or alter each other's DOM.
    Element root = parse("<doc xmlns='urn:test'><a>signed text</a></doc>");
    List<Object> transforms = new ArrayList<>();
    // The enveloped-signature transform leaves the signature element out of the digest of the
    // document that contains it. Without it, inserting the signature would break its own
    // reference.
    if (kind.equals("enveloped")) {
      transforms.add(new EnvelopedSignatureTransformationImplementation(EnvelopedSignatureTransformation.ENVELOPED_SIGNATURE));
    }
    // External URLs are permitted only for "detached", the only case that references dataUrl over
    // HTTP. The setting stays in force after the call until the next sign() or tearDown.
    ExternalReferenceChecker.setPermitExternalURLs(kind.equals("detached"));
    DataObjectTreatment treatment = new DataObjectTreatment() {
      // Only "enveloping" places the data inside the signature. "enveloped" signs the surrounding
      // document, and "detached" signs the URL's content.
      public boolean isIncludedInSignature() { return kind.equals("enveloping"); }
      public boolean isReferenceInManifest() { return inManifest; }
      public String getDsigDataObjectID() { return null; }
      public List getTransformationList() { return transforms; }
      public List getTransformationSupplements() { return null; }
      public String getHashAlgorithmName() { return "SHA-256"; }
      public String getFinalContentType() { return "text/plain"; }
    };
    XMLSignatureCreationProfile profile = new XMLSignatureCreationProfile() {
      // A single key entry, so the signer index picks which certificate and key sign.
      public Set getKeySet() { return Collections.singleton(ids[signer]); }
      public String getSignatureAlgorithmName(KeyEntryID id) { return "SHA256withRSA"; }
      public Canonicalization getSignedInfoCanonicalization() {
        return new CanonicalizationImplementation(Canonicalization.CANONICAL_XML);
      }
      // "detached" has no structure type of its own. It is built as "enveloping", with the data
      // object carrying only a URL.
      public String getSignatureStructureType() { return kind.equals("enveloped") ? "enveloped" : "enveloping"; }
      public List getDataObjectTreatmentList() { return List.of(treatment); }
      public boolean getPermitFileURIs() { return false; }
      public boolean isSecurityLayerConform() { return true; }
      public String getSignatureID() { return null; }
      public String getDsigManifestID() { return null; }
      public String getSecurityLayerManifestID() { return null; }
      public String getSignedPropertiesID() { return null; }
    };
    // The detached object has only the URL, which the creation module fetches over HTTP. The
    // enveloped object uses URI "" for the whole document, and the enveloping object has no URI.
    Object dataObject = kind.equals("detached") ? new XMLDataObjectImplementation(dataUrl, null, null, null, null)
        : new XMLDataObjectImplementation(kind.equals("enveloped") ? "" : null, null, null, "text/xml", root);
    // Only the enveloped case gets a parent. It is the same root that is signed, so the signature
    // is inserted into the document it covers, at insertion index -1.
    XMLDataObjectImplementation parent = kind.equals("enveloped")
        ? new XMLDataObjectImplementation(null, null, null, "text/xml", root) : null;
    return XMLSignatureCreationModuleFactory.getInstance().createSignature(List.of(dataObject), profile, null,
        parent, () -> -1, TID).getElement();
  }

  /**
   * A new PKI profile on every call, with revocation checking on so signer 1's entry on ca.crl is
   * found.
   */
  static Profile profile(String level) {
    DefaultPKIProfile pki = new DefaultPKIProfile(trust);
    pki.setRevocationChecking(true);
    return new Profile(level, pki);
  }

  /**
   * Detached bytes are passed as a binary data object under dataUrl.
   * dsigManifestWithABadEntryIsReported passes bytes that differ from the signed ones and expects
   * a hash failure. A null target level gives basic verification.
   */
  static XMLSignatureVerificationResult verify(Element signature, byte[] detached) throws Exception {
    List dataObjects = detached == null ? List.of()
        : List.of(new BinaryDataObjectImplementation(dataUrl, null, null, null, new ByteArrayInputStream(detached)));
    return XMLSignatureVerificationModuleFactory.getInstance().verifySignature(() -> signature, dataObjects,
        profile(null), null, TID);
  }

  /**
   * No data objects are passed, since xades() signs only the enclosing document and its
   * SignedProperties.
   */
  static ExtendedXMLSignatureVerificationResult verifyXAdES(Element signature, String level) throws Exception {
    return XMLSignatureVerificationModuleFactory.getInstance().verifyXAdESSignature(() -> signature, List.of(),
        profile(level), null, TID);
  }

  /**
   * Serialises the whole document and parses it again. The result has no attributes registered as
   * IDs through setIdAttribute. It returns the root when the root is the Signature, as in
   * enveloping and detached signatures, and otherwise the first Signature below it.
   */
  static Element reparse(Element signature) throws Exception {
    java.io.StringWriter w = new java.io.StringWriter();
    javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
        new javax.xml.transform.dom.DOMSource(signature.getOwnerDocument()), new javax.xml.transform.stream.StreamResult(w));
    Element root = parse(w.toString());
    return root.getLocalName().equals("Signature") ? root : first(root, DSIG, "Signature");
  }

  static Element first(Element parent, String ns, String name) {
    return (Element) parent.getElementsByTagNameNS(ns, name).item(0);
  }

  @ParameterizedTest
  @ValueSource(strings = {"enveloping", "enveloped", "detached"})
  void signatureOfThisLibraryIsValidAndTrusted(String kind) throws Exception {
    // Verifies a newly parsed copy rather than the signing module's DOM. Only "detached" needs the
    // data passed in.
    XMLSignatureVerificationResult result = verify(reparse(sign(0, kind, false)), kind.equals("detached") ? DATA : null);
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertEquals(CertificateValidationResult.TRUSTED, result.getCertificateValidationResult().getValidationResultCode());
    // Entry 0 of the validated chain is the signer's own certificate.
    assertEquals(signers[0].getSerialNumber(),
        ((X509Certificate) result.getCertificateValidationResult().getCertificateChain().get(0)).getSerialNumber());
  }

  @Test
  void changedSignedDataIsAReferenceHashFailure() throws Exception {
    Element signature = sign(0, "enveloping", false);
    // Changes one letter after signing. SignedInfo still matches the signature value, but the
    // reference's digest no longer matches the content.
    first(signature, "urn:test", "a").setTextContent("signed texT");
    assertEquals(XMLSignatureVerificationResult.CODE_REFERENCE_HASH_INVALID,
        verify(signature, null).getSignatureValueVerificationCode());
  }

  @Test
  void changedSignatureValueIsInvalid() throws Exception {
    Element signature = sign(0, "enveloping", false);
    Element value = first(signature, DSIG, "SignatureValue");
    // The MIME decoder accepts line breaks inside the base64 text. Flipping the low bit of byte 10
    // changes the signature value while leaving all references intact.
    byte[] bytes = Base64.getMimeDecoder().decode(value.getTextContent());
    bytes[10] ^= 1;
    value.setTextContent(Base64.getEncoder().encodeToString(bytes));
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALUE_INVALID,
        verify(signature, null).getSignatureValueVerificationCode());
  }

  @Test
  void signerFromAnUnknownRootIsUntrusted() throws Exception {
    // Signer 2's chain ends at the other root, which the trust store lacks.
    assertEquals(CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT,
        verify(sign(2, "enveloping", false), null).getCertificateValidationResult().getValidationResultCode());
  }

  @Test
  void revokedSignerIsReported() throws Exception {
    assertEquals(CertificateValidationResult.UNTRUSTED_REVOKED,
        verify(sign(1, "enveloping", false), null).getCertificateValidationResult().getValidationResultCode());
  }

  @Test
  void dsigManifestWithABadEntryIsReported() throws Exception {
    // The reference sits in a dsig Manifest, which is not part of core validation. The signature
    // value stays valid, and the manifest reports the hash failure for the changed bytes.
    XMLSignatureVerificationResult result = verify(sign(0, "detached", true), "changed data".getBytes());
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    assertEquals(1, result.getDsigManifestList().size());
    assertEquals(DsigManifest.CODE_REFERENCE_HASH_INVALID,
        ((DsigManifest) result.getDsigManifestList().get(0)).getManifestVerificationResult());
  }

  @Test
  void aBadManifestLeavesTheNextManifestValid() throws Exception {
    // Two data elements, each to be referenced through its own manifest.
    Element root = parse("<doc xmlns='urn:test'><d Id='d1'>one</d><d Id='d2'>two</d></doc>");
    XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
    DigestMethod sha256 = f.newDigestMethod(DigestMethod.SHA256, null);
    List<javax.xml.crypto.dsig.XMLObject> objects = new ArrayList<>();
    List<Reference> refs = new ArrayList<>();
    for (int i = 1; i <= 2; i++) {
      ((Element) root.getElementsByTagNameNS("urn:test", "d").item(i - 1)).setIdAttribute("Id", true);
      // Each Object holds manifest "m" + i, and that manifest references "#d" + i. SignedInfo
      // references each manifest with the Manifest type, so the manifest entries are checked
      // separately.
      objects.add(f.newXMLObject(List.of(f.newManifest(List.of(f.newReference("#d" + i, sha256)), "m" + i)), null, null, null));
      refs.add(f.newReference("#m" + i, sha256, null, "http://www.w3.org/2000/09/xmldsig#Manifest", null));
    }
    KeyInfoFactory kif = f.getKeyInfoFactory();
    f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
        (C14NMethodParameterSpec) null), f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), refs),
        kif.newKeyInfo(List.of(kif.newX509Data(List.of(signers[0], ca)))), objects, null, null)
        .sign(new DOMSignContext(keys[0].getPrivate(), root));
    // Changing d1 after signing leaves m1 itself unchanged, so SignedInfo still verifies. Only
    // m1's inner reference to d1 fails.
    root.getElementsByTagNameNS("urn:test", "d").item(0).setTextContent("changed");

    // The signature is not reparsed here, so the ID registrations made above remain for
    // verification.
    XMLSignatureVerificationResult result = verify(first(root, DSIG, "Signature"), null);
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    // The failure in the first manifest is reported on that manifest alone, and the second still
    // verifies.
    assertEquals(DsigManifest.CODE_REFERENCE_HASH_INVALID,
        ((DsigManifest) result.getDsigManifestList().get(0)).getManifestVerificationResult());
    assertEquals(DsigManifest.CODE_MANIFEST_VALID,
        ((DsigManifest) result.getDsigManifestList().get(1)).getManifestVerificationResult());
  }

  @Test
  void xadesSigningCertificateMatchesTheSignerInBasicVerification() throws Exception {
    XMLSignatureVerificationResult result = verify(xades(false), null);
    assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
    // Basic verification exposes the XAdES SigningCertificate among the signed properties.
    assertTrue(result.getSignedProperties().stream().anyMatch(p -> p instanceof iaik.server.modules.xml.SigningCertificate));
  }

  @Test
  void plainlyParsedXadesVerifiesWithRegisteredIdAttributes() throws Exception {
    // After reparsing, Id attributes are no longer registered as IDs, so "#sp" cannot be resolved
    // unless the module registers them itself.
    Element signature = reparse(xades(false));
    assertThrows(ReferenceException.class, () -> verify(signature, null));
    // The flag is static and is restored in finally, so later tests still see it off even when an
    // assertion fails.
    SecurityLayerVerificationModule.registerIdAttributes = true;
    try {
      XMLSignatureVerificationResult result = verify(signature, null);
      assertEquals(XMLSignatureVerificationResult.CODE_SIGNATURE_VALID, result.getSignatureValueVerificationCode());
      assertEquals(CertificateValidationResult.TRUSTED, result.getCertificateValidationResult().getValidationResultCode());
    } finally {
      SecurityLayerVerificationModule.registerIdAttributes = false;
    }
  }

  @Test
  void xadesLevelBPasses() throws Exception {
    // xades() adds SigningTime and SigningCertificate, which level B needs. The form is reported
    // as "XAdES-B".
    ExtendedXMLSignatureVerificationResult result = verifyXAdES(xades(false), SignatureVerificationProfile.LEVEL_B);
    assertEquals(SVAConstants.Status.TOTAL_PASSED, result.getDetailedExtendedReport().getStatus());
    assertEquals(SVAConstants.SubStatus.SUCCESS, result.getDetailedExtendedReport().getSubStatus());
    assertEquals("XAdES-B", result.getFormVerificationResult().getName());
  }

  @Test
  void xadesLevelTWithoutTimeStampIsNotReached() throws Exception {
    // Level T needs a signature time-stamp, and xades(false) adds none.
    ExtendedXMLSignatureVerificationResult result = verifyXAdES(xades(false), SignatureVerificationProfile.LEVEL_T);
    assertEquals(SVAConstants.Status.INDETERMINATE, result.getDetailedExtendedReport().getStatus());
    assertEquals(SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND, result.getDetailedExtendedReport().getSubStatus());
  }

  @Test
  void xadesLevelTWithTimeStampPasses() throws Exception {
    // With a time-stamp over the SignatureValue, level T is reached and the form check is valid.
    ExtendedXMLSignatureVerificationResult result = verifyXAdES(xades(true), SignatureVerificationProfile.LEVEL_T);
    assertEquals(SVAConstants.Status.TOTAL_PASSED, result.getDetailedExtendedReport().getStatus());
    assertEquals(AdESCodes.VALID, result.getFormVerificationResult().getResultCode());
  }

  interface AdESCodes {
    Integer VALID = iaik.server.modules.AdESVerificationResult.CODE_VALID;
  }

  /**
   * An enveloped XAdES 1.3.2 signature by signer 0, made with the JDK's XML-DSig: SigningTime and
   * SigningCertificate signed, and with a signature time-stamp of the test TSA if asked for.
   */
  static Element xades(boolean timeStamp) throws Exception {
    Document doc = parse("<doc xmlns='urn:test'><a>signed text</a></doc>").getOwnerDocument();
    XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
    // Target "#sig" matches the signature Id passed to newXMLSignature below.
    Element qp = doc.createElementNS(XADES, "xades:QualifyingProperties");
    qp.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xades", XADES);
    qp.setAttribute("Target", "#sig");
    Element sp = child(qp, XADES, "xades:SignedProperties");
    sp.setAttribute("Id", "sp");
    // Registers "sp" as an ID, so the JDK can dereference "#sp" while signing.
    sp.setIdAttribute("Id", true);
    Element ssp = child(sp, XADES, "xades:SignedSignatureProperties");
    // Set one minute in the past, written by Instant.toString in ISO-8601 form with a Z suffix.
    child(ssp, XADES, "xades:SigningTime").setTextContent(java.time.Instant.now().minusSeconds(60).toString());
    Element cert = child(child(ssp, XADES, "xades:SigningCertificate"), XADES, "xades:Cert");
    Element digest = child(cert, XADES, "xades:CertDigest");
    child(digest, DSIG, "ds:DigestMethod").setAttribute("Algorithm", DigestMethod.SHA256);
    // The digest is SHA-256 of signer 0's DER-encoded certificate. The issuer name is the CA
    // subject, which is that certificate's issuer.
    child(digest, DSIG, "ds:DigestValue").setTextContent(Base64.getEncoder().encodeToString(
        MessageDigest.getInstance("SHA-256").digest(signers[0].getEncoded())));
    Element issuerSerial = child(cert, XADES, "xades:IssuerSerial");
    child(issuerSerial, DSIG, "ds:X509IssuerName").setTextContent(ca.getSubjectX500Principal().getName());
    child(issuerSerial, DSIG, "ds:X509SerialNumber").setTextContent(signers[0].getSerialNumber().toString());

    DigestMethod sha256 = f.newDigestMethod(DigestMethod.SHA256, null);
    Transform c14n = f.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null);
    // The first reference covers the whole document with the enveloped transform, and the second
    // covers SignedProperties. The type URI on the second marks it as the XAdES signed-properties
    // reference.
    List<Reference> refs = List.of(
        f.newReference("", sha256, List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null),
        f.newReference("#sp", sha256, List.of(c14n), "http://uri.etsi.org/01903#SignedProperties", null));
    KeyInfoFactory kif = f.getKeyInfoFactory();
    javax.xml.crypto.dsig.XMLSignature signature = f.newXMLSignature(
        f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
            f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), refs),
        kif.newKeyInfo(List.of(kif.newX509Data(List.of(signers[0], ca)))),
        List.of(f.newXMLObject(List.of(new javax.xml.crypto.dom.DOMStructure(qp)), null, null, null)), "sig", "sv");
    // Signing into the document element makes the signature enveloped.
    DOMSignContext context = new DOMSignContext(keys[0].getPrivate(), doc.getDocumentElement());
    context.setDefaultNamespacePrefix("ds");
    signature.sign(context);
    Element signatureElem = first(doc.getDocumentElement(), DSIG, "Signature");
    // The time-stamp goes under UnsignedProperties after signing. No reference covers that
    // element, so the signature stays valid.
    if (timeStamp) {
      Element usp = child(child(qp, XADES, "xades:UnsignedProperties"), XADES, "xades:UnsignedSignatureProperties");
      Element ts = child(usp, XADES, "xades:SignatureTimeStamp");
      child(ts, DSIG, "ds:CanonicalizationMethod").setAttribute("Algorithm", CanonicalizationMethod.INCLUSIVE);
      // The TSA time-stamps the canonical bytes of the SignatureValue element.
      child(ts, XADES, "xades:EncapsulatedTimeStamp").setTextContent(Base64.getEncoder().encodeToString(
          TestPki.timeStampToken(tsa, tsaKey.getPrivate(), canonical(first(signatureElem, DSIG, "SignatureValue")))));
    }
    return signatureElem;
  }

  /**
   * Creates the element in the parent's document, appends it as the last child and returns it, so
   * calls can be nested to build a path.
   */
  static Element child(Element parent, String ns, String qname) {
    Element e = parent.getOwnerDocument().createElementNS(ns, qname);
    parent.appendChild(e);
    return e;
  }

  /** Canonical XML of the element (with an Id "sv"), as the JDK's XML-DSig digests a reference to it. */
  static byte[] canonical(Element element) throws Exception {
    XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
    // SignatureValue carries Id "sv" from signing, and registering it lets "#sv" resolve.
    element.setIdAttribute("Id", true);
    Element holder = element.getOwnerDocument().createElementNS("urn:test", "holder");
    // A temporary holder element serves as the parent for a throwaway signature whose only purpose
    // is to run the reference.
    element.getOwnerDocument().getDocumentElement().appendChild(holder);
    Reference ref = f.newReference("#sv", f.newDigestMethod(DigestMethod.SHA256, null),
        List.of(f.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)), null, null);
    DOMSignContext context = new DOMSignContext(keys[0].getPrivate(), holder);
    // Caching the reference keeps its digest input, so after sign() the canonical bytes of the
    // SignatureValue can be read back.
    context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
    f.newXMLSignature(f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
        (C14NMethodParameterSpec) null), f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), List.of(ref)), null)
        .sign(context);
    // Removing the holder matters because the enveloped reference covers the whole document.
    // Leaving it would change that digest and break the real signature.
    holder.getParentNode().removeChild(holder);
    return ref.getDigestInputStream().readAllBytes();
  }

  /**
   * A null level gives basic verification. Both manifest checks are on, which the two manifest
   * tests depend on.
   */
  static class Profile implements XMLSignatureVerificationProfile {
    final String level;
    final PKIProfile pki;

    Profile(String level, PKIProfile pki) {
      this.level = level;
      this.pki = pki;
    }

    public String getTargetLevel() { return level; }
    public PKIProfile getCertificateValidationProfile() { return pki; }
    /**
     * No transformation supplements and no reference or hash input data in the results.
     */
    public List getTransformationSupplements() { return List.of(); }
    public boolean includeReferenceInputData() { return false; }
    public boolean includeHashInputData() { return false; }
    public boolean checkSecurityLayerManifest() { return true; }
    public boolean checkXMLDsigManifests() { return true; }
    public boolean getPermitFileURIs() { return false; }
  }
}
