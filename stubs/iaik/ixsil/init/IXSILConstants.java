// Stand-in for the older XML signature library (IXSIL, outside code): constants. Attributes of
// XML-DSig elements (such as Algorithm) are in no namespace. Plain data.
package iaik.ixsil.init;

public class IXSILConstants {
  public static final String NAMESPACE_URI_XMLSIGNATURE_ATTR_ = null;
}
