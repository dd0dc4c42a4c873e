package iaik.server.modules.xmlverify;

import iaik.asn1.structures.Name;
import iaik.io.utils.ComparableByteArray;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.ixsil.util.DOMUtils;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.xml.IXSILDigestAlgorithmAdapter;
import iaik.server.modules.xml.SigningCertificate;
import iaik.servertools.Constants;
import iaik.utils.RFC2253NameParser;
import iaik.utils.Util;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a generic implementation for the qualifying property type
 * SigningCertificate.
 */
class SigningCertificateImplementation extends ETSIProperty implements SigningCertificate {

  /* local constants */
  /** XML element name of the SigningCertificate property. */
  protected static final String SIGNING_CERTIFICATE_NAME = "SigningCertificate";
  /**
   * XML elementSigningCertificate child element name for a certificate
   * identifier.
   */
  protected static final String CERT_NAME = "Cert";

  /* members */
  protected List certificateIdentifers_;

  /**
   * This class is the implementation of a certificate identifier.
   */
  protected static class CertIDTypeImplementation implements CertIDType {

    /* local constants */
    /** XML element CertDigest element name. */
    protected static final String CERT_DIGEST_NAME = "CertDigest";
    /** XML Element DigestMethod name. */
    protected static final String DIGEST_METHOD_NAME = "DigestMethod";
    /** XML Element DigestValue name. */
    protected static final String DIGEST_VALUE_NAME = "DigestValue";
    /** XML Element IssuerSerial element name. */
    protected static final String ISSUER_SERIAL_NAME = "IssuerSerial";
    /** XML element X509IssuerName element name. */
    protected static final String ISSUER_NAME_NAME = "X509IssuerName";
    /** XML element X509SerialNumber element name. */
    protected static final String SERIAL_NUMBER_NAME = "X509SerialNumber";
    /** XML digest method "Algorithm" attribute name. */
    protected static final String ALGORITHM_NAME = "Algorithm";

    /* members */
    protected String hashAlgorithmName_;
    protected byte[] hashValue_;
    protected String issuerDN_;
    protected BigInteger serialNumber_;

    /**
     * Parses the CertIDType element in the given Element.
     * @param certElement
     *          The element to parse the certificate identifier from.
     * @throws NullPointerException
     *           if the given element is null.
     */
    protected static CertIDType parseCertificateIdentifier(Element certElement) {
      // getElementsByTagNameNS searches all descendants, not only direct children, and item(0)
      // takes the first match in document order. If CertDigest, DigestMethod, DigestValue,
      // IssuerSerial or either name element is absent, item(0) returns null and the next
      // dereference throws NullPointerException. CertDigest and IssuerSerial are in the namespace
      // of the Cert element; DigestMethod and DigestValue are in the ETSI v1.1.1 namespace for
      // v1.1.1 and in the XMLDSig namespace for later versions.
      String etsiNamespaceURI = certElement.getNamespaceURI();
      String digestNamespaceURI = "http://uri.etsi.org/01903/v1.1.1#".equals(etsiNamespaceURI)
          ? etsiNamespaceURI : "http://www.w3.org/2000/09/xmldsig#";
      Element certDigestElement = (Element) certElement.getElementsByTagNameNS(
          etsiNamespaceURI,
          CERT_DIGEST_NAME).item(0);

      Element digestMethodElement = (Element) certDigestElement.
          getElementsByTagNameNS(
              digestNamespaceURI,
              DIGEST_METHOD_NAME).item(0);
      Element digestValueElement = (Element) certDigestElement.
          getElementsByTagNameNS(
              digestNamespaceURI,
              DIGEST_VALUE_NAME).item(0);

      String digestMethodURI = digestMethodElement.getAttribute(ALGORITHM_NAME);
      String hashAlgorithmName = IXSILDigestAlgorithmAdapter.getAlgorithmName(digestMethodURI);

      String digestValueString = DOMUtils.getCharacterData(digestValueElement);
      byte[] hashValue = Util.decodeByteArray(digestValueString);

      Element issuerSerialElement = (Element) certElement.
          getElementsByTagNameNS(
              etsiNamespaceURI,
              ISSUER_SERIAL_NAME).item(0);
      // X509IssuerName and X509SerialNumber are looked up in the XMLDSig namespace, while their
      // IssuerSerial parent uses the ETSI namespace of the Cert element.
      Element issuerNameElement = (Element) issuerSerialElement.
          getElementsByTagNameNS(
              "http://www.w3.org/2000/09/xmldsig#",
              ISSUER_NAME_NAME).item(0);
      // The issuer name is stored exactly as written in the XML. It is normalised only when
      // identifies() compares it.
      String issuerDNString = DOMUtils.getCharacterData(issuerNameElement);

      Element serialNumberElement = (Element) issuerSerialElement.
          getElementsByTagNameNS(
              "http://www.w3.org/2000/09/xmldsig#",
              SERIAL_NUMBER_NAME).item(0);
      String serialNumberString = DOMUtils.getCharacterData(serialNumberElement);
      // The serial number text is parsed as a base-10 integer, e.g. "4711". Surrounding whitespace
      // or any non-digit text throws NumberFormatException.
      BigInteger serialNumber = new BigInteger(serialNumberString);

      CertIDType certificateIdentifier = new CertIDTypeImplementation(hashAlgorithmName, hashValue, issuerDNString, serialNumber);

      return certificateIdentifier;
    }

    /**
     * Constructor.
     * @param hashAlgorithmName
     * @param hashValue
     * @param issuerDN
     * @param serialNumber
     */
    protected CertIDTypeImplementation(String hashAlgorithmName, byte[] hashValue, String issuerDN, BigInteger serialNumber) {
      hashAlgorithmName_ = hashAlgorithmName;
      hashValue_ = hashValue;
      issuerDN_ = issuerDN;
      serialNumber_ = serialNumber;
    }

    /**
     * @see iaik.server.modules.xml.SigningCertificate.CertIDType#getHashAlgorithmName()
     */
    public String getHashAlgorithmName() {
      return hashAlgorithmName_;
    }

    /**
     * @see iaik.server.modules.xml.SigningCertificate.CertIDType#getHashValue()
     */
    public byte[] getHashValue() {
      // Returns the stored array itself, so callers share it with this object.
      return hashValue_;
    }

    /**
     * @see iaik.server.modules.xml.SigningCertificate.CertIDType#getIssuerDN()
     */
    public String getIssuerDN() {
      return issuerDN_;
    }

    /**
     * @see iaik.server.modules.xml.SigningCertificate.CertIDType#getSerialNumber()
     */
    public BigInteger getSerialNumber() {
      return serialNumber_;
    }


    /**
     * @see iaik.server.modules.xml.SigningCertificate.CertIDType#identifies(java.security.cert.X509Certificate, Log, TransactionId)
     */
    public boolean identifies(X509Certificate certificate, Log log, TransactionId transactionId) {
      boolean identifies;

      try {
        iaik.x509.X509Certificate iaikCertificate;
        if (certificate instanceof iaik.x509.X509Certificate) {
          iaikCertificate = (iaik.x509.X509Certificate) certificate;
        } else {
          iaikCertificate = new iaik.x509.X509Certificate(certificate.getEncoded());
        }

        // compare the issuer name
        // line breaks are replaced by spaces before the name is parsed
        Name issuer = new RFC2253NameParser(issuerDN_.replace('\n', ' ').trim()).parse();
        String issuerDN = issuer.getRFC2253String();
        // Both names are rendered through getRFC2253String, so the comparison is made on one
        // textual form rather than on the raw XML text.
        if (issuerDN.equals( ((Name) iaikCertificate.getIssuerDN()).getRFC2253String())
            &&
            // compare the serial number
            serialNumber_.equals(iaikCertificate.getSerialNumber())){
          // compare the hash value
          byte[] hashValue = CryptoModuleFactory.getInstance(null).hash(iaikCertificate.getEncoded(),hashAlgorithmName_ );
          identifies = ComparableByteArray.equals(hashValue, hashValue_);
        } else {
          identifies = false;
        }
      } catch (Exception ex) {
        throw new XMLSignatureVerificationRuntimeException(
            "Unable to convert certificate to IAIK certificate.",
            ex,
            getClass().getName() + ":1"
        );
      }

      return identifies;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
      StringBuffer buffer = new StringBuffer(256);

      buffer.append("hash algorithm name: ");
      buffer.append(hashAlgorithmName_);
      buffer.append(Constants.LINE_SEPARATOR);
      buffer.append("hash value: ");
      buffer.append(Util.toString(hashValue_));
      buffer.append(Constants.LINE_SEPARATOR);
      buffer.append("issuer DN: ");
      buffer.append(issuerDN_);
      buffer.append(Constants.LINE_SEPARATOR);
      buffer.append("serial number: ");
      buffer.append(serialNumber_);

      return buffer.toString();
    }
  }

  /**
   * Checks whether the given element has the following tag properties: tag
   * name="SigningCertificate", namespace uri of any XAdES version
   * @param elementToCheck
   *     The element to be checked.
   * @return <code>true</code> if the given element is a SigningCertificate
   *      element.
   * @throws NullPointerException
   *     if the given element is null.
   * @see ETSIProperty#isEtsiElementOfName(Element,String)
   */
  protected static boolean isElement(Element elementToCheck) {
    return ETSIProperty.isEtsiElementOfName(
        elementToCheck,
        SIGNING_CERTIFICATE_NAME);
  }


  /**
   * Parses all cert id elements into a list of CertID objects.
   * @param signingCertificateElement
   *          The element whose child nodes are to be parsed for certificate
   *          identifiers.
   * @return The list of CertIDType objects.
   * @throws NullPointerException
   *           if the argument signingCertificateElement is null.
   */
  protected static List parseCertificateIdentifiers(
      Element signingCertificateElement) {
    List certificateIdentifiers = new LinkedList();

    NodeList childNodes = signingCertificateElement.getChildNodes();
    int i;
    int nodeCount = childNodes.getLength();
    // use the node children of the SigningCertificate element and parse
    // them as certIDs
    for (i = 0; i < nodeCount; i++) {
      Node node = childNodes.item(i);

      if (node instanceof Element &&
        signingCertificateElement.getNamespaceURI().equals(node.getNamespaceURI()) &&
        node.getLocalName().equals(CERT_NAME)
        ) {

        Element certElement = (Element) node;

        CertIDType certificateIdentifier =
            CertIDTypeImplementation.parseCertificateIdentifier(certElement);

        certificateIdentifiers.add(certificateIdentifier);
      }
    }

    return certificateIdentifiers;
  }

  /**
   * Constructor.
   * @param signingCertificateElement
   *    The Element of name "SigningCertificate" that forms the qualifying
   *    property.
   *
   * @throws NullPointerException
   *      if the given Element is null.
   */
  protected SigningCertificateImplementation(Element signingCertificateElement) {
    // Gives a named message; parseCertificateIdentifiers would otherwise fail on the same null
    // with an unnamed NullPointerException.
    if (signingCertificateElement == null) {
      throw new NullPointerException("Argument \"signingCertificateElement\" must not be null.");
    }
    certificateIdentifers_ = parseCertificateIdentifiers(signingCertificateElement);
  }

  /**
   * @see iaik.server.modules.xml.SigningCertificate#getCertificateIdentifiers()
   */
  public List getCertificateIdentifiers() {
    return certificateIdentifers_;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(256);

    // Output is the count followed by each identifier, with dotted delimiter lines between them.
    buffer.append(certificateIdentifers_.size());
    buffer.append(" certificate identifiers: ");
    Utility.appendList(buffer, certificateIdentifers_);

    return buffer.toString();
  }
}
