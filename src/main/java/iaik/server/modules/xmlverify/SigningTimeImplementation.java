/*
 * Parses the trimmed text of a XAdES SigningTime element as an xsd:dateTime into a java.util.Date
 * at construction.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.SigningTime;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;

/**
 * The qualifying property SigningTime (an xsd:dateTime).
 */
class SigningTimeImplementation extends ETSIProperty implements SigningTime {

  protected static final String SIGNING_TIME_NAME = "SigningTime";

  protected Date signingTime_;

  /**
   * @throws IllegalArgumentException if the element's text is no xsd:dateTime.
   */
  protected SigningTimeImplementation(Element signingTimeElement) {
    try {
      // toGregorianCalendar reads a text without a time zone in the JVM's default zone, and a
      // malformed text makes newXMLGregorianCalendar throw IllegalArgumentException.
      signingTime_ = DatatypeFactory.newInstance()
          .newXMLGregorianCalendar(signingTimeElement.getTextContent().trim())
          .toGregorianCalendar().getTime();
    } catch (DatatypeConfigurationException ex) {
      // Reached only when no DatatypeFactory implementation can be created.
      throw new IllegalStateException(ex);
    }
  }

  public Date getSigningTime() {
    return signingTime_;
  }

  public String toString() {
    return "signing time: " + signingTime_;
  }
}
