// Stand-in for the maker's utility library (outside code): byte arrays as hexadecimal text,
// handed on to java.util.HexFormat; certificate chains converted to iaik.x509.X509Certificate
// (re-parsed by the JDK's CertificateFactory) and put in issuer order.
package iaik.utils;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

public class Util {
  /** The bytes from off to off+len as two hex digits each, joined by the separator. */
  public static String toString(byte[] bytes, int off, int len, String separator) {
    return HexFormat.ofDelimiter(separator).formatHex(bytes, off, off + len);
  }

  /** The certificates re-parsed from their encodings. */
  public static iaik.x509.X509Certificate[] convertCertificateChain(Certificate[] chain)
      throws CertificateException {
    iaik.x509.X509Certificate[] converted = new iaik.x509.X509Certificate[chain.length];
    for (int i = 0; i < chain.length; i++) {
      converted[i] = new iaik.x509.X509Certificate(chain[i].getEncoded());
    }
    return converted;
  }

  /**
   * The chain from the certificate that issued none of the others, up along the issuers found
   * in the array; root first if rootFirst, leaf first otherwise. Certificates off that path are
   * left out.
   */
  public static iaik.x509.X509Certificate[] arrangeCertificateChain(
      iaik.x509.X509Certificate[] certificates, boolean rootFirst) {
    iaik.x509.X509Certificate leaf = null;
    for (iaik.x509.X509Certificate candidate : certificates) {
      boolean issuer = false;
      for (iaik.x509.X509Certificate other : certificates) {
        issuer |= other != candidate && !isSelfIssued(other)
            && other.getIssuerX500Principal().equals(candidate.getSubjectX500Principal());
      }
      if (!issuer) {
        leaf = candidate;
        break;
      }
    }
    List<iaik.x509.X509Certificate> chain = new ArrayList<>();
    for (iaik.x509.X509Certificate next = leaf; next != null && !chain.contains(next); ) {
      chain.add(next);
      iaik.x509.X509Certificate current = next;
      next = null;
      if (!isSelfIssued(current)) {
        for (iaik.x509.X509Certificate other : certificates) {
          if (other.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
            next = other;
          }
        }
      }
    }
    if (rootFirst) {
      Collections.reverse(chain);
    }
    return chain.toArray(new iaik.x509.X509Certificate[0]);
  }

  private static boolean isSelfIssued(java.security.cert.X509Certificate certificate) {
    return certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal());
  }

  /** All bytes of the stream. */
  public static byte[] readStream(java.io.InputStream in) throws java.io.IOException {
    return in.readAllBytes();
  }

  /** All bytes as two hex digits each, joined by the separator. */
  public static String toString(byte[] bytes, String separator) {
    return toString(bytes, 0, bytes.length, separator);
  }

  /** A hash code of the array's content. */
  public static int calculateHashCode(byte[] bytes) {
    return java.util.Arrays.hashCode(bytes);
  }
}
