package iaik.pki.certretriever;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AccessDescription;
import iaik.asn1.structures.GeneralName;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.ldap.Handler;
import iaik.pki.utils.Utils;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityInfoAccess;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Downloads the issuer certificate of a certificate from the caIssuers locations of its authority
 * information access extension (http, ldap or file URIs).
 */
public class CertIssuerFinder {

  /** The access method of issuer certificate locations (id-ad-caIssuers). */
  protected static final ObjectID CA_ISSUERS = new ObjectID("1.3.6.1.5.5.7.48.2", "caIssuers");

  protected static Log log_ = LogFactory.getLog("pki");

  protected static CertIssuerFinder instance_ = new CertIssuerFinder();

  protected CertIssuerFinder() {
  }

  /**
   * @return the instance
   */
  public static CertIssuerFinder getInstance() {
    return instance_;
  }

  /**
   * Opens the first caIssuers location of the certificate that can be read.
   *
   * @param cert the certificate whose issuer certificate is looked for
   * @param tid the transaction id used for logging
   * @return a stream on the encoded issuer certificate, or null if the certificate names no
   *         location that can be read
   */
  public InputStream getCertificateInputStream(X509Certificate cert, TransactionId tid) {
    AuthorityInfoAccess aia;
    try {
      aia = (AuthorityInfoAccess) cert.getExtension(AuthorityInfoAccess.oid);
    } catch (X509ExtensionInitException e) {
      log_.warn(tid, "Cannot read authority information access", e);
      return null;
    }
    if (aia == null) {
      return null;
    }
    Enumeration e = aia.getAccessDescriptions();
    while (e.hasMoreElements()) {
      AccessDescription ad = (AccessDescription) e.nextElement();
      GeneralName location = ad.getAccessLocation();
      if (ad.getAccessMethod().equals(CA_ISSUERS)
          && location.getType() == GeneralName.uniformResourceIdentifier) {
        String uri = (String) location.getName();
        try {
          URL url = uri.toLowerCase().startsWith("ldap://") ? new URL(null, uri, new Handler())
              : new URL(uri);
          log_.info(tid, "Downloading issuer certificate from " + uri, null);
          return Utils.openURLStream(uri, url);
        } catch (IOException iox) {
          log_.info(tid, "Cannot download issuer certificate from " + uri, iox);
        }
      }
    }
    return null;
  }
}
