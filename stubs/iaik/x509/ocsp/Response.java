// Stand-in for the maker's OCSP library (outside code): the response held by an OCSP response,
// known by its type. An interface; BasicOCSPResponse implements it.
package iaik.x509.ocsp;

import iaik.asn1.ObjectID;

public interface Response {
  ObjectID getResponseType();
}
