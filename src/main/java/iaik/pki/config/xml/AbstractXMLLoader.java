package iaik.pki.config.xml;

import iaik.pki.config.ParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Base of the XML loaders: parses a document, validating it against an XML schema, and converts
 * attribute values.
 */
public abstract class AbstractXMLLoader {

  /**
   * Parser property taking schema locations as "namespace location" pairs.
   */
  protected static final String EXTERNAL_SCHEMA_LOCATION =
      "http://apache.org/xml/properties/schema/external-schemaLocation";

  /**
   * Parser property naming the schema language used for validation.
   */
  protected static final String SCHEMA_LANGUAGE =
      "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

  /**
   * Reports warnings not at all and errors of any kind as exceptions, so that a document breaking
   * the schema is refused.
   */
  private static final ErrorHandler ERROR_HANDLER = new ErrorHandler() {
    public void warning(SAXParseException e) {
    }

    public void error(SAXParseException e) throws SAXException {
      throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
      throw e;
    }
  };

  /**
   * Parses the given stream namespace aware and validates it against the schema named in
   * <code>schemaLocation</code>.
   *
   * @param is the document
   * @param schemaLocation the namespace of the schema and its location, separated by a space, as
   *        in an xsi:schemaLocation attribute
   * @return the parsed document
   * @throws ParserException if the document is not well-formed or not valid
   */
  protected Document readDocument(InputStream is, String schemaLocation)
      throws ParserException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setValidating(true);
      factory.setAttribute(SCHEMA_LANGUAGE, XMLConstants.W3C_XML_SCHEMA_NS_URI);
      factory.setAttribute(EXTERNAL_SCHEMA_LOCATION, schemaLocation);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(ERROR_HANDLER);
      return builder.parse(is);
    } catch (SAXException e) {
      throw new ParserException("Document is not valid: " + e.getMessage(), e,
          "AbstractXMLLoader:0");
    } catch (IOException e) {
      throw new ParserException("Cannot read document.", e, "AbstractXMLLoader:1");
    } catch (ParserConfigurationException e) {
      throw new ParserException("Cannot create a validating parser.", e, "AbstractXMLLoader:2");
    } catch (IllegalArgumentException e) {
      throw new ParserException("Parser does not support schema validation.", e,
          "AbstractXMLLoader:3");
    }
  }

  /**
   * Converts an attribute value to a boolean: "true" and "1" give true, anything else, an absent
   * attribute too, gives false.
   *
   * @param value the value
   * @return the boolean value
   */
  protected boolean readBoolean(String value) {
    return "true".equals(value) || "1".equals(value);
  }

  /**
   * Converts an attribute value to an int.
   *
   * @param value the value
   * @param defaultValue the value returned when <code>value</code> is null or empty
   * @return the int value
   * @throws ParserException if the value is no number
   */
  protected int readInt(String value, int defaultValue) throws ParserException {
    if (value == null || value.length() == 0) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new ParserException("Not a number: " + value, e, "AbstractXMLLoader:4");
    }
  }

  /**
   * Converts an attribute value to a long.
   *
   * @param value the value
   * @return the long value
   * @throws ParserException if the value is no number
   */
  protected long readLong(String value) throws ParserException {
    try {
      return Long.parseLong(value.trim());
    } catch (RuntimeException e) {
      throw new ParserException("Not a number: " + value, e, "AbstractXMLLoader:5");
    }
  }
}
