// Stand-in for the XML security library's DOM crypto context (outside code): the JDK's
// javax.xml.crypto.dom.DOMCryptoContext with a public constructor, and the names of the context
// properties the library knows. CACHE_REFERENCE is the JDK's own property (the JDK's references
// keep their dereferenced data and digest input); CACHE_CANON_INPUT_DATA names a set of reference
// type URIs whose references keep that data (see ReferenceImpl.validate).
package iaik.xml.crypto.dom;

public class DOMCryptoContext extends javax.xml.crypto.dom.DOMCryptoContext {
  public static final String CACHE_REFERENCE = "javax.xml.crypto.dsig.cacheReference";

  public static final String CACHE_CANON_INPUT_DATA = "iaik.xml.crypto.dsig.cacheCanonInputData";

  public DOMCryptoContext() {
  }
}
