package iaik.pki.utils;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Certificate helpers of the PKI module.
 */
public class CertUtil {

  /** The OID of the emailAddress attribute (PKCS#9) in a distinguished name. */
  protected static final String EMAIL_ADDRESS_OID = "1.2.840.113549.1.9.1";

  /**
   * Returns the email addresses of a certificate: the rfc822Names of its subject alternative
   * name extension and the emailAddress attributes of its subject DN.
   *
   * @param cert the certificate
   * @return a Collection of Strings, empty if the certificate names no address
   * @throws CertificateParsingException if the subject alternative names cannot be parsed
   */
  public static Collection getEmailAddresses(X509Certificate cert)
      throws CertificateParsingException {
    List emails = new ArrayList();
    Collection altNames = cert.getSubjectAlternativeNames();
    if (altNames != null) {
      for (Iterator it = altNames.iterator(); it.hasNext();) {
        List altName = (List) it.next();
        if (((Integer) altName.get(0)).intValue() == 1) {
          emails.add(altName.get(1));
        }
      }
    }
    try {
      // RFC 2253 output names attributes without a short name by their OID.
      String dn = cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
      for (Iterator it = new LdapName(dn).getRdns().iterator(); it.hasNext();) {
        Rdn rdn = (Rdn) it.next();
        if (rdn.getType().equals(EMAIL_ADDRESS_OID) && rdn.getValue() instanceof String) {
          emails.add(rdn.getValue());
        }
      }
    } catch (InvalidNameException e) {
      throw new CertificateParsingException("Cannot parse subject DN", e);
    }
    return emails;
  }
}
