package iaik.server.modules.keys;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.math.BigInteger;

/**
 * Default implementation of the KeyEntryID interface.
 *
 */
class KeyEntryIDImplementation implements KeyEntryID {

  /**
   * The ID of the module to which this key ID belongs.
   */
  protected String moduleID_;

  /**
   * The certificate issuer's DN in RFC 2253 format.
   */
  protected String issuerDN_;

  /**
   * The certificate serial number.
   */
  protected BigInteger serialNumber_;

  /**
   * Creates a new object.
   */
  protected KeyEntryIDImplementation() {
  }

  /**
   * Creates a new object with the supplied data needed to identify a key entry.
   *
   * @param moduleID the ID of the key module to which this key belongs.
   * @param certificate a <code>X509Certificate</code> with the certificate of the key entry.
   * @exception RFC2253NameParserException if the issuer DN of the certificate cannot be
   *     converted to a RFC 2253 conformant string representation.
   * @exception NullPointerException if moduleID or certificate is null.
   */
  public KeyEntryIDImplementation(final String moduleID,
      final X509Certificate certificate) throws RFC2253NameParserException {
    // Check arguments.
    if (moduleID == null) {
      throw new NullPointerException("Argument \"moduleID\" must not be null");
    }
    if (certificate == null) {
      throw new NullPointerException("Argument \"certificate\" must not be null");
    }

    // Get data from certificate.
    this.moduleID_ = moduleID;
    // The cast assumes the certificate returns its issuer as an iaik.asn1.structures.Name. A DN
    // that cannot be rendered in RFC 2253 form makes the constructor throw
    // RFC2253NameParserException, so no ID is created for it.
    this.issuerDN_ = ((Name) certificate.getIssuerDN()).getRFC2253String();
    this.serialNumber_ = certificate.getSerialNumber();
  }

  // -- Implementation of KeyEntryID.

  /**
   * Returns the ID of the module, this key entry ID belongs to.
   *
   * @return the ID of the module, this key entry belongs to.
   */
  public String getModuleID() {
    return this.moduleID_;
  }

  /**
   * Returns the certificate issuer's distinguished name of the key entry.
   * The distinguished name MUST be in RFC 2253 format.
   *
   * @return the certificate issuer's distinguished name in RFC 2253 format.
   */
  public String getCertificateIssuer() {
    return this.issuerDN_;
  }

  /**
   * Returns the certificate serial number of the key entry.
   *
   * @return the certificate serial number of the key entry.
   */
  public BigInteger getCertificateSerialNumber() {
    return this.serialNumber_;
  }

  // -- Other methods.

  /**
   * Tests this object for equality with another object.
   *
   * @param obj the object to test for equality.
   * @return true, if the given object is equal to this one.
   */
  public boolean equals(final Object obj) {
    boolean equals;

    if (this == obj) {
      equals = true;
    } else if (obj instanceof KeyEntryID) {
      final KeyEntryID other = (KeyEntryID) obj;
      // Equality holds against any KeyEntryID implementation and compares module ID, issuer DN and
      // serial number. The algorithm caches and the key table are Hashtables keyed by KeyEntryID.
      // Lookups with another implementation therefore only work if it also hashes as hashCode
      // below does. Fields left null by the no-argument constructor make this line throw
      // NullPointerException.
      equals = this.moduleID_.equals(other.getModuleID())
          && this.issuerDN_.equals(other.getCertificateIssuer())
          && this.serialNumber_.equals(other.getCertificateSerialNumber());
    } else {
      equals = false;
    }

    return equals;
  }

  /**
   * @return a hash code for this object.
   */
  public int hashCode() {
    // XOR of the three component hashes. Equal components give equal hashes, as equals requires.
    return this.moduleID_.hashCode() ^ this.issuerDN_.hashCode()
        ^ this.serialNumber_.hashCode();
  }

  /**
   * Returns a string representation of this object.
   *
   * @return a string representation of this object.
   */
  public String toString() {
    // Concatenate the string representations of all ID components.
    final String serialNumber = this.serialNumber_.toString();
    // The extra 2 covers the two ';' separators. For example, module "m1", issuer "CN=A" and
    // serial 5 give "m1;CN=A;5", which is 9 characters.
    final StringBuffer buffer = new StringBuffer(this.moduleID_.length() + this.issuerDN_.length()
        + serialNumber.length() + 2);
    buffer.append(this.moduleID_).append(";").append(this.issuerDN_);
    buffer.append(";").append(serialNumber);

    return buffer.toString();
  }
}
