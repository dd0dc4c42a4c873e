package iaik.pki.store.certstore.ldap;

/**
 * {@link LDAPCertStoreParameters} holding the values they were created with; the type is "ldap".
 */
public class DefaultLDAPCertStoreParameters implements LDAPCertStoreParameters {

  /** The id of the store. */
  protected String id_;

  /** The host of the LDAP server. */
  protected String host_;

  /** The port of the LDAP server. */
  protected int port_;

  /** The base DN. */
  protected String baseDN_;

  /** Whether the store is read only. */
  protected boolean readOnly_;

  /**
   * Creates the parameters.
   *
   * @param id the id of the store
   * @param host the host of the LDAP server
   * @param port the port of the LDAP server
   * @param baseDN the DN under which certificates are searched and stored
   * @param readOnly whether the store is read only
   */
  public DefaultLDAPCertStoreParameters(String id, String host, int port, String baseDN,
      boolean readOnly) {
    id_ = id;
    host_ = host;
    port_ = port;
    baseDN_ = baseDN;
    readOnly_ = readOnly;
  }

  public String getId() {
    return id_;
  }

  /**
   * {@inheritDoc}
   *
   * @return ldap
   */
  public String getType() {
    return "ldap";
  }

  public boolean isReadOnly() {
    return readOnly_;
  }

  public String getHost() {
    return host_;
  }

  public int getPort() {
    return port_;
  }

  public String getBaseDN() {
    return baseDN_;
  }
}
