// Stand-in for the maker's ASN.1 library (outside code): ASN.1 SEQUENCE of components.
// Encoded as BouncyCastle's DERSequence.
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public class SEQUENCE extends ASN1Object {
  private final List<ASN1Object> components_ = new ArrayList<>();

  public SEQUENCE() {
    super(ASN.SEQUENCE);
  }

  public void addComponent(ASN1Object component) {
    components_.add(component);
  }

  public int countComponents() {
    return components_.size();
  }

  public ASN1Object getComponentAt(int index) {
    return components_.get(index);
  }

  public Object getValue() {
    return components_.toArray(new ASN1Object[0]);
  }

  /**
   * Here each component is converted to its BouncyCastle form and wrapped in a DERSequence,
   * whereas the library itself encodes a SEQUENCE with its own DerCoder.
   */
  public ASN1Primitive toASN1Primitive() {
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (ASN1Object c : components_) {
      v.add(c.toASN1Primitive());
    }
    return new DERSequence(v);
  }
}
