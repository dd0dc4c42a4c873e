// Stand-in for the maker's ASN.1 library (outside code): an ordered set of attributes.
// Plain data (a java.util list).
package iaik.asn1.structures;

import java.util.ArrayList;
import java.util.List;

public class Attributes {
  private final List<Attribute> attributes_ = new ArrayList<>();

  public void addAttribute(Attribute attribute) {
    attributes_.add(attribute);
  }

  public Attribute[] toArray() {
    return attributes_.toArray(new Attribute[0]);
  }
}
