// Stand-in for the maker's utility library (outside code): certificate chain conversion, handed
// on to the JDK's CertificateFactory through iaik.x509.X509Certificate.
package iaik.utils;

import iaik.x509.X509Certificate;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class Util {
  /** The chain as iaik.x509.X509Certificate, parsing the others from their encoding. */
  public static X509Certificate[] convertCertificateChain(Certificate[] chain) throws CertificateException {
    X509Certificate[] result = new X509Certificate[chain.length];
    for (int i = 0; i < chain.length; i++) {
      result[i] = chain[i] instanceof X509Certificate
          ? (X509Certificate) chain[i] : new X509Certificate(chain[i].getEncoded());
    }
    return result;
  }
}
