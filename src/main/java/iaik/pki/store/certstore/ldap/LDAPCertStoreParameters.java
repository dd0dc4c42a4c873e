package iaik.pki.store.certstore.ldap;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * The parameters of an LDAP certificate store: the server and the base DN the certificates are
 * searched under.
 */
public interface LDAPCertStoreParameters extends CertStoreParameters {

  /**
   * @return the host of the LDAP server
   */
  String getHost();

  /**
   * @return the port of the LDAP server
   */
  int getPort();

  /**
   * @return the DN under which certificates are searched and stored
   */
  String getBaseDN();
}
