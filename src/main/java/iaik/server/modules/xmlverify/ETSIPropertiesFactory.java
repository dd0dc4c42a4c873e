package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the XAdES SignedProperties of a signature: the signed signature properties SigningTime,
 * SigningCertificate and SignaturePolicyIdentifier, and the DataObjectFormat signed data object
 * properties. Other properties are skipped.
 */
class ETSIPropertiesFactory {

  /** The namespace of the SignedProperties read last (one per thread). */
  protected static final ThreadLocal namespaceURI_ = new ThreadLocal();

  private ETSIPropertiesFactory() {
  }

  /**
   * @return the XAdES namespace URI of the SignedProperties read last in this thread, or
   *         <code>null</code>.
   */
  public static String getNamespaceURI() {
    return (String) namespaceURI_.get();
  }

  /**
   * Reads the properties in the given SignedProperties element.
   *
   * @param signedPropertiesElem the SignedProperties element.
   * @param signed whether the element was reached through a reference of SignedInfo; if not, this
   *          is logged.
   * @return the properties (iaik.server.modules.xml.Property), in document order.
   * @throws PropertiesException if the element is no SignedProperties element or a property
   *           cannot be read.
   */
  public static List parseSignedProperties(Element signedPropertiesElem, boolean signed, Log log,
      TransactionId transactionId) throws PropertiesException {
    if (!ETSIProperty.isEtsiElementOfName(signedPropertiesElem, "SignedProperties")) {
      throw new PropertiesException("Element \"" + signedPropertiesElem.getLocalName()
          + "\" is no XAdES SignedProperties element.", null,
          ETSIPropertiesFactory.class.getName() + ":1");
    }
    namespaceURI_.set(signedPropertiesElem.getNamespaceURI());
    if (!signed && log != null) {
      log.warn(transactionId, "SignedProperties read without a reference of SignedInfo.", null);
    }
    List properties = new ArrayList();
    try {
      for (Node group = signedPropertiesElem.getFirstChild(); group != null; group = group.getNextSibling()) {
        if (!(group instanceof Element)) {
          continue;
        }
        for (Node child = group.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (!(child instanceof Element)) {
            continue;
          }
          Element element = (Element) child;
          if (ETSIProperty.isEtsiElementOfName(element, SigningTimeImplementation.SIGNING_TIME_NAME)) {
            properties.add(new SigningTimeImplementation(element));
          } else if (SigningCertificateImplementation.isElement(element)) {
            properties.add(new SigningCertificateImplementation(element));
          } else if (SignaturePolicyIdentifierImplementation.isElement(element)) {
            properties.add(new SignaturePolicyIdentifierImplementation(element));
          } else if (ETSIProperty.isEtsiElementOfName(element,
              DataObjectFormatImplementation.DATA_OBJECT_FORMAT_NAME)) {
            properties.add(new DataObjectFormatImplementation(element));
          }
        }
      }
    } catch (RuntimeException ex) {
      throw new PropertiesException("Could not read the SignedProperties.", ex,
          ETSIPropertiesFactory.class.getName() + ":2");
    }
    return properties;
  }
}
