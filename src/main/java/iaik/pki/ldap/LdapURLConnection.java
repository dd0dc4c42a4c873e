/*
 * connect turns the URL path into the DN and the first query field into the attribute, opens a
 * JNDI directory context on the URL's host and port, and keeps the first byte-array value found in
 * content_. getInputStream calls connect and wraps that value, so once a connect has succeeded,
 * later reads reuse the cached bytes without contacting the server again.
 */
package iaik.pki.ldap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Reads the binary attribute an LDAP URL (RFC 2255, ldap://host:port/dn?attribute) names from the
 * entry of its DN, over JNDI. Without an attribute in the URL the first binary attribute of the
 * entry is read.
 */
public class LdapURLConnection extends URLConnection {

  /** Default LDAP port. */
  protected static final int DEFAULT_PORT = 389;

  /** The value read on connect. */
  protected byte[] content_;

  /**
   * @param url the LDAP URL
   */
  public LdapURLConnection(URL url) {
    super(url);
  }

  public synchronized void connect() throws IOException {
    if (connected) {
      return;
    }
    String dn = decode(url.getPath().startsWith("/") ? url.getPath().substring(1) : url.getPath());
    String query = url.getQuery();
    // Only the text before the first '?' is used as the attribute, which is the attribute-list
    // field of an RFC 2255 URL; for example, a query of 'cACertificate;binary?base' gives
    // 'cACertificate;binary'.
    String attribute = (query == null) ? "" : decode(query.split("\\?", -1)[0]);
    String[] attributes = (attribute.length() == 0) ? null : new String[] {attribute};

    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, "ldap://" + url.getHost() + ":"
        + ((url.getPort() == -1) ? DEFAULT_PORT : url.getPort()));
    if (attributes != null) {
      // The name goes into the binary-attributes property without a trailing ';binary' (case
      // ignored), so JNDI returns its value as bytes; for example, 'cACertificate;binary' becomes
      // 'cACertificate'.
      env.put("java.naming.ldap.attributes.binary", attribute.replaceFirst("(?i);binary$", ""));
    }
    // A connect timeout of zero or less on this connection falls back to 30000 ms.
    env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(getConnectTimeout() > 0
        ? getConnectTimeout() : 30000));
    try {
      DirContext ctx = new InitialDirContext(env);
      try {
        Attributes attrs = ctx.getAttributes(dn, attributes);
        NamingEnumeration all = attrs.getAll();
        // The loop stops at the first attribute whose first value is a byte array; when the URL
        // names no attribute, the entry's attribute order decides which one that is.
        while (content_ == null && all.hasMore()) {
          Attribute attr = (Attribute) all.next();
          if (attr.size() > 0 && attr.get() instanceof byte[]) {
            content_ = (byte[]) attr.get();
          }
        }
      } finally {
        ctx.close();
      }
    } catch (NamingException e) {
      IOException iox = new IOException("Cannot read " + url + ": " + e);
      iox.initCause(e);
      throw iox;
    }
    if (content_ == null) {
      throw new IOException("No binary value at " + url);
    }
    connected = true;
  }

  public InputStream getInputStream() throws IOException {
    connect();
    return new ByteArrayInputStream(content_);
  }

  /**
   * Plus signs are escaped first so that URL decoding keeps them as '+' instead of turning them
   * into spaces.
   */
  private static String decode(String s) {
    return java.net.URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }
}
