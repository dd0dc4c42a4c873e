package iaik.server.modules.keys;

/**
 * The configuration of a <A HREF="iaik.server.modules.keys.SoftwareKeyModule.html"><CODE>SoftwareKeyModule</CODE></A>:
 * a key store file, its type and its password.
 *
 */
public interface SoftwareKeyModuleConfiguration extends KeyModuleConfiguration
{
  /**
   * Returns the file name of the key store.
   *
   * @return the key store file name.
   */
  public String getKeyStoreLocation();

  /**
   * Returns the JCA type of the key store, e.g. "PKCS12" or "JKS".
   *
   * @return the key store type.
   */
  public String getKeyStoreType();

  /**
   * Returns the password of the key store, which is also the password of its keys.
   *
   * @return the password, may be <CODE>null</CODE>.
   */
  public char[] getKeyStorePassword();

}
