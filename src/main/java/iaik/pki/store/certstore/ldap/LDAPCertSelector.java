package iaik.pki.store.certstore.ldap;

import iaik.asn1.structures.Name;
import iaik.pki.store.certstore.SimpleCertSelector;
import iaik.x509.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A selector for LDAP certificate stores. Its LDAP filter finds the entries whose naming
 * attribute equals that of the subject (the most specific RDN of the subject DN), so the entries
 * may live anywhere under the base DN; the whole subject DN is then checked on each certificate.
 */
public class LDAPCertSelector extends SimpleCertSelector {

  /**
   * Creates a selector for the certificates of a subject.
   *
   * @param subjectDN the subject DN
   * @param caCertificates <code>true</code> if CA certificates match as well
   */
  public LDAPCertSelector(Name subjectDN, boolean caCertificates) {
    super(subjectDN, caCertificates);
  }

  /**
   * Creates a selector that finds exactly the given certificate.
   *
   * @param cert the certificate
   */
  public LDAPCertSelector(X509Certificate cert) {
    super(cert);
  }

  /**
   * Returns the LDAP search filter of this selector, e.g. <code>(CN=Test CA)</code>.
   *
   * @return the filter
   */
  public String getFilterString() {
    return getFilterString(subjectDN_);
  }

  /**
   * Returns the LDAP search filter for the naming attribute of the subject.
   *
   * @param subjectDN the subject DN
   * @return the filter; <code>(objectClass=*)</code> if the DN has no string-valued RDN
   */
  public static String getFilterString(Name subjectDN) {
    Rdn rdn = getFirstRdn(subjectDN);
    if (rdn == null || !(rdn.getValue() instanceof String)) {
      return "(objectClass=*)";
    }
    StringBuffer sb = new StringBuffer("(").append(rdn.getType()).append('=');
    String value = (String) rdn.getValue();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' || c == '*' || c == '(' || c == ')' || c == 0) {
        sb.append('\\').append(String.format("%02x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.append(')').toString();
  }

  /**
   * Returns the most specific RDN of the DN, or null if it has none.
   *
   * @param dn the DN
   * @return the RDN
   */
  static Rdn getFirstRdn(Name dn) {
    try {
      LdapName name = new LdapName(dn.getName());
      return name.size() == 0 ? null : name.getRdn(name.size() - 1);
    } catch (InvalidNameException e) {
      return null;
    }
  }
}
