// Stand-in for the XML security library's Object class (outside code): an Object of the JDK's
// XML-DSig (java.xml.crypto) whose manifests are ManifestImpl wrappers.
package iaik.xml.crypto.dsig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;

public class XMLObjectImpl implements XMLObject {
  private final List<XMLStructure> content_;
  private final String id_;
  private final String mimeType_;
  private final String encoding_;

  XMLObjectImpl(List<XMLStructure> content, String id, String mimeType, String encoding) {
    content_ = content;
    id_ = id;
    mimeType_ = mimeType;
    encoding_ = encoding;
  }

  XMLObject toJdk(XMLSignatureFactory jdk) {
    List<XMLStructure> content = new ArrayList<>();
    for (XMLStructure structure : content_) {
      content.add(structure instanceof ManifestImpl ? ((ManifestImpl) structure).toJdk(jdk) : structure);
    }
    return jdk.newXMLObject(content, id_, mimeType_, encoding_);
  }

  public List getContent() {
    return content_;
  }

  public String getId() {
    return id_;
  }

  public String getMimeType() {
    return mimeType_;
  }

  public String getEncoding() {
    return encoding_;
  }

  /**
   * False for any feature, even null, where the javax.xml.crypto XMLStructure contract throws
   * NullPointerException for null.
   */
  public boolean isFeatureSupported(String feature) {
    return false;
  }
}
