/*
 * Lets java.net.URL open LDAP URLs by returning an LdapURLConnection for each URL, with port 389
 * used when the URL gives none.
 */
package iaik.pki.ldap;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * LDAP protocol handler for the URL.
 */
public class Handler
    extends URLStreamHandler {

  protected URLConnection openConnection(URL url)
      throws IOException {

    LdapURLConnection ldapURLConnection = new LdapURLConnection(url);
    return ldapURLConnection;
  }

  protected int getDefaultPort() {
    return 389;
  }
}
