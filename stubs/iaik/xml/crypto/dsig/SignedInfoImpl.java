// Stand-in for the XML security library's SignedInfo (outside code): the SignedInfo of the JDK's
// XML-DSig (java.xml.crypto) with ReferenceImpl wrappers as its references.
package iaik.xml.crypto.dsig;

import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;

public class SignedInfoImpl implements SignedInfo {
  private final CanonicalizationMethod canonicalizationMethod_;
  private final SignatureMethod signatureMethod_;
  private final List<ReferenceImpl> references_;
  private final String id_;
  private SignedInfo signedInfo_;

  SignedInfoImpl(CanonicalizationMethod canonicalizationMethod, SignatureMethod signatureMethod,
      List<ReferenceImpl> references, String id, SignedInfo signedInfo) {
    canonicalizationMethod_ = canonicalizationMethod;
    signatureMethod_ = signatureMethod;
    references_ = references;
    id_ = id;
    signedInfo_ = signedInfo;
  }

  SignedInfo toJdk(XMLSignatureFactory jdk) {
    signedInfo_ = jdk.newSignedInfo(canonicalizationMethod_, signatureMethod_,
        XSecSignatureFactory.toJdk(jdk, references_), id_);
    return signedInfo_;
  }

  public CanonicalizationMethod getCanonicalizationMethod() {
    return canonicalizationMethod_;
  }

  public SignatureMethod getSignatureMethod() {
    return signatureMethod_;
  }

  public List getReferences() {
    return references_;
  }

  public String getId() {
    return id_;
  }

  public InputStream getCanonicalizedData() {
    return signedInfo_.getCanonicalizedData();
  }

  public boolean isFeatureSupported(String feature) {
    return signedInfo_.isFeatureSupported(feature);
  }
}
