// Stand-in for the maker's X.509 library (outside code): an extension of a certificate or CRL
// whose value cannot be parsed. Plain exception.
package iaik.x509;

public class X509ExtensionInitException extends X509ExtensionException {
  public X509ExtensionInitException(String message) {
    super(message);
  }
}
