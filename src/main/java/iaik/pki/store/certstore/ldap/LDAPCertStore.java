/*
 * Stores and finds X.509 certificates on an LDAP server, opening a new JNDI context for every
 * search, store or remove and closing it in a finally block. getCertificates builds an LDAP filter
 * from the selector, searches the whole subtree under the base DN and keeps only the decoded
 * certificates that the selector itself accepts. storeCertificate first calls getCertificates to
 * skip a certificate that is already present, then adds its encoding to the entry named by the
 * subject's leftmost RDN, creating that entry when it is missing. removeCertificate deletes only
 * that one value from the same entry.
 */
package iaik.pki.store.certstore.ldap;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.AbstractCertStore;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
 * A certificate store on an LDAP server, reached through JNDI. Certificates are searched under
 * the base DN with the filter of the {@link LDAPCertSelector} and read from the attributes
 * <code>userCertificate</code> and <code>cACertificate</code> (with or without the
 * <code>;binary</code> option). A stored certificate is added to the entry named by the subject's
 * most specific RDN right under the base DN (<code>cACertificate;binary</code> for CA
 * certificates, else <code>userCertificate;binary</code>); the entry is created as an
 * extensibleObject, with the structural object class of its RDN attribute, if it does not exist.
 */
public class LDAPCertStore extends AbstractCertStore {

  /** The attributes certificates are read from. */
  protected static final String[] CERT_ATTRIBUTES = {"userCertificate", "cACertificate"};

  /** The structural object class of a new entry by the attribute of its RDN. */
  protected static final String[][] STRUCTURAL_CLASSES = {{"cn", "applicationProcess"},
    {"o", "organization"}, {"ou", "organizationalUnit"}, {"c", "country"}};

  /** The parameters of this store. */
  protected LDAPCertStoreParameters params_;

  /**
   * Creates the store; it connects for each request.
   *
   * @param params the parameters
   */
  public LDAPCertStore(LDAPCertStoreParameters params) {
    // The constructor only records the parameters and opens no connection, so an unreachable
    // server shows up as a CertStoreException on the first request.
    if (params == null) {
      throw new NullPointerException("Parameters must not be null");
    }
    params_ = params;
  }

  /**
   * Opens a JNDI context on the server.
   */
  protected DirContext connect() throws NamingException {
    Hashtable env = new Hashtable();
    // Uses the JDK's own LDAP provider.
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, "ldap://" + params_.getHost() + ":" + params_.getPort() + "/");
    // Makes the provider return these attributes as byte arrays instead of strings; values of any
    // other type are skipped further down.
    env.put("java.naming.ldap.attributes.binary", "userCertificate cACertificate");
    return new InitialDirContext(env);
  }

  public X509Certificate[] getCertificates(CertSelector selector, TransactionId transactionId)
      throws CertStoreException {
    if (selector == null) {
      throw new NullPointerException("CertSelector must not be null");
    }
    // A selector of another type still gets a filter from its subject DN, and matches() is applied
    // to every result anyway, so the filter only narrows what the server sends.
    String filter = (selector instanceof LDAPCertSelector)
        ? ((LDAPCertSelector) selector).getFilterString()
        : LDAPCertSelector.getFilterString(selector.getSubjectDN(transactionId));
    List found = new ArrayList();
    try {
      DirContext ctx = connect();
      try {
        SearchControls controls = new SearchControls();
        // Subtree scope finds matching entries at any depth below the base DN, not only its direct
        // children.
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(CERT_ATTRIBUTES);
        NamingEnumeration results = ctx.search(params_.getBaseDN(), filter, controls);
        while (results.hasMore()) {
          NamingEnumeration attrs = ((SearchResult) results.next()).getAttributes().getAll();
          while (attrs.hasMore()) {
            NamingEnumeration values = ((Attribute) attrs.next()).getAll();
            while (values.hasMore()) {
              Object value = values.next();
              if (!(value instanceof byte[])) {
                continue;
              }
              X509Certificate cert;
              try {
                cert = new X509Certificate((byte[]) value);
              } catch (Exception e) {
                // A value that does not decode is logged and skipped, so one bad entry does not
                // fail the whole search.
                log_.warn(transactionId, "Skipping a value that is no certificate", null);
                continue;
              }
              // A certificate held in both attributes or in several entries is added once, by the
              // certificate's equals.
              if (selector.matches(cert, transactionId) && !found.contains(cert)) {
                found.add(cert);
              }
            }
          }
        }
      } finally {
        ctx.close();
      }
    } catch (NamingException e) {
      // Any naming failure, including a failed connect, becomes a CertStoreException; the suffix
      // ":1" marks this position in the error code.
      throw new CertStoreException("Can't search LDAP directory", e, getClass().getName() + ":1");
    }
    return (X509Certificate[]) found.toArray(new X509Certificate[found.size()]);
  }

  public CertStoreParameters getParameters(TransactionId transactionId) {
    return params_;
  }

  public boolean isReadOnly(TransactionId transactionId) {
    return params_.isReadOnly();
  }

  public String getUniqueID(TransactionId transactionId) {
    return params_.getId();
  }

  public synchronized void storeCertificate(X509Certificate cert, TransactionId transactionId)
      throws CertStoreException {
    if (cert == null) {
      throw new NullPointerException("Certificate must not be null");
    }
    // The read-only check comes before any connection is opened.
    if (params_.isReadOnly()) {
      throw new CertStoreException("Can't store to read only LDAP store", null,
          getClass().getName() + ":2");
    }
    // Makes storing idempotent: a selector built from the certificate finds it anywhere under the
    // base DN, and then nothing is written. The search uses its own connection.
    if (getCertificates(new LDAPCertSelector(cert), transactionId).length > 0) {
      return;
    }
    Rdn rdn = LDAPCertSelector.getFirstRdn((iaik.asn1.structures.Name) cert.getSubjectDN());
    Attribute value = new BasicAttribute(getAttribute(cert), cert.toByteArray());
    try {
      DirContext ctx = connect();
      try {
        // For subject "CN=Test CA,O=Org,C=AT" and base DN "ou=certs,o=org", the entry is "CN=Test
        // CA,ou=certs,o=org".
        String dn = rdn + "," + params_.getBaseDN();
        try {
          // Adding to an existing entry keeps its other values; a missing entry raises
          // NameNotFoundException and leads to its creation below.
          ctx.modifyAttributes(dn, new ModificationItem[] {
            new ModificationItem(DirContext.ADD_ATTRIBUTE, value)});
        } catch (NameNotFoundException e) {
          // Attribute ids are matched ignoring case.
          BasicAttributes attrs = new BasicAttributes(true);
          BasicAttribute objectClass = new BasicAttribute("objectClass", "top");
          objectClass.add("extensibleObject");
          // An RDN of type "CN" matches "cn" ignoring case and adds applicationProcess; types not
          // in the table get only top and extensibleObject.
          for (int i = 0; i < STRUCTURAL_CLASSES.length; i++) {
            if (STRUCTURAL_CLASSES[i][0].equalsIgnoreCase(rdn.getType())) {
              objectClass.add(STRUCTURAL_CLASSES[i][1]);
            }
          }
          attrs.put(objectClass);
          // The naming attribute has to be present on the entry with the RDN's value.
          attrs.put(rdn.getType(), rdn.getValue());
          attrs.put(value);
          // The context returned for the new entry is not needed and is closed at once.
          ctx.createSubcontext(dn, attrs).close();
        }
      } finally {
        ctx.close();
      }
    } catch (NamingException e) {
      throw new CertStoreException("Can't store certificate", e, getClass().getName() + ":3");
    }
  }

  /**
   * REMOVE_ATTRIBUTE with a value deletes only that value, so other certificates in the same
   * attribute stay.
   */
  protected synchronized boolean removeCertificate(X509Certificate cert,
      TransactionId transactionId) throws CertStoreException {
    if (params_.isReadOnly()) {
      throw new CertStoreException("Can't remove from read only LDAP store", null,
          getClass().getName() + ":4");
    }
    Rdn rdn = LDAPCertSelector.getFirstRdn((iaik.asn1.structures.Name) cert.getSubjectDN());
    try {
      DirContext ctx = connect();
      try {
        ctx.modifyAttributes(rdn + "," + params_.getBaseDN(), new ModificationItem[] {
          new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
              new BasicAttribute(getAttribute(cert), cert.toByteArray()))});
        return true;
      } finally {
        ctx.close();
      }
    } catch (NameNotFoundException e) {
      // A missing entry or value counts as "not stored" and returns false instead of throwing.
      return false;
    } catch (NoSuchAttributeException e) {
      return false;
    } catch (NamingException e) {
      throw new CertStoreException("Can't remove certificate", e, getClass().getName() + ":5");
    }
  }

  /**
   * Returns the attribute a certificate is stored in.
   */
  private static String getAttribute(X509Certificate cert) {
    // getBasicConstraints is -1 for a non-CA certificate, so a CA with path length 0 still gets 0
    // ≥ 0 and lands in cACertificate;binary.
    return cert.getBasicConstraints() >= 0 ? "cACertificate;binary" : "userCertificate;binary";
  }
}
