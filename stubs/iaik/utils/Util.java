// Stand-in for the maker's utility library (outside code): byte arrays as hexadecimal text,
// handed on to java.util.HexFormat; certificate chains converted to iaik.x509.X509Certificate
// (re-parsed by the JDK's CertificateFactory) and put in issuer order; reading streams, ASCII
// conversion and Base64, handed on to java.io and java.util.Base64.
package iaik.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

public class Util {
  /** The bytes from off to off+len as two hex digits each, joined by the separator. */
  public static String toString(byte[] bytes, int off, int len, String separator) {
    return HexFormat.ofDelimiter(separator).formatHex(bytes, off, off + len);
  }

  /** All bytes as two hex digits each, joined by the separator. */
  public static String toString(byte[] bytes, String separator) {
    return toString(bytes, 0, bytes.length, separator);
  }

  /** A hash code of the array's content. */
  public static int calculateHashCode(byte[] bytes) {
    return java.util.Arrays.hashCode(bytes);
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

  /** All bytes of the stream up to its end. */
  public static byte[] readStream(InputStream in) throws IOException {
    return in.readAllBytes();
  }

  public static String toASCIIString(byte[] bytes) {
    return new String(bytes, StandardCharsets.US_ASCII);
  }

  public static byte[] toASCIIBytes(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  public static byte[] Base64Encode(byte[] data) {
    return Base64.getMimeEncoder().encode(data);
  }

  /** Decodes Base64, ignoring line breaks and other characters outside the alphabet. */
  public static byte[] Base64Decode(byte[] base64) throws Base64Exception {
    try {
      return Base64.getMimeDecoder().decode(base64);
    } catch (IllegalArgumentException e) {
      throw new Base64Exception(e.getMessage());
    }
  }

  /** All bytes as two hex digits each, separated by a colon. */
  public static String toString(byte[] bytes) {
    return toString(bytes, ":");
  }

  /** The bytes of Base64 text (as in XML digest values), line breaks and blanks ignored. */
  public static byte[] decodeByteArray(String base64) {
    return Base64.getMimeDecoder().decode(base64);
  }
}
