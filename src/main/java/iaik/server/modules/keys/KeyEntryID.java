package iaik.server.modules.keys;

import java.math.BigInteger;

/**
 * A key entry ID identifies a private key entry in its module. The methods <code>equals()</code>
 * and <code>hashCode()</code> MUST produce the same results for equal objects.
 *
 */
public interface KeyEntryID {

  /**
   * Returns the ID of the module, this key entry ID belongs to.
   *
   * @return the ID of the module, this key entry belongs to.
   */
  public String getModuleID();

  /**
   * Returns the certificate issuer's distinguished name of the key entry.
   * The distinguished name MUST be in RFC 2253 format.
   *
   * @return the certificate issuer's distinguished name in RFC 2253 format.
   */
  public String getCertificateIssuer(); // the distinguished name in RFC 2253 format.

  /**
   * Returns the certificate serial number of the key entry.
   *
   * @return the certificate serial number of the key entry.
   */
  public BigInteger getCertificateSerialNumber();

}
