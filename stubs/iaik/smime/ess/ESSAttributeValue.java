// Stand-in for the maker's S/MIME library (outside code): the base of the ESS attribute values
// (RFC 2634, RFC 5035). Its subclasses are encoded by BouncyCastle.
package iaik.smime.ess;

import iaik.asn1.structures.AttributeValue;

public abstract class ESSAttributeValue extends AttributeValue {
}
