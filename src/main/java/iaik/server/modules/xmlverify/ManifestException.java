package iaik.server.modules.xmlverify;

/**
 * Checked failure of finding or reading a manifest referred to by a reference.
 */
public class ManifestException extends ReferenceException {

  public ManifestException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
