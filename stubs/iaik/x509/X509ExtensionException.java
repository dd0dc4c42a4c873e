// Stand-in for the maker's X.509 library (outside code): an extension that cannot be read.
// Plain exception.
package iaik.x509;

public class X509ExtensionException extends Exception {
  public X509ExtensionException(String message) {
    super(message);
  }
}
