package iaik.pki.utils;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Certificate helpers of the PKI module.
 */
public class CertUtil {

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
    RDN[] rdns = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded())
        .getRDNs(BCStyle.EmailAddress);
    for (int i = 0; i < rdns.length; i++) {
      emails.add(((ASN1String) rdns[i].getFirst().getValue()).getString());
    }
    return emails;
  }
}
