// Stand-in for the XML security library's DOM Load/Save helper (outside code): only the name of
// the system property that asks for system IDs of parsed documents to be adapted so same-document
// URIs resolve. The stand-in parses nothing itself; parsing is the JDK's (javax.xml.parsers).
package iaik.xml.crypto.utils;

public class DOMUtilsLS {
  /** System property: "true" adapts the system ID of documents to their base URI. */
  public static final String ADAPT_SYSTEM_ID_PROP = "iaik.xml.crypto.utils.DOMUtilsLS.adaptSystemId";
}
