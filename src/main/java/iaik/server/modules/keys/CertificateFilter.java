package iaik.server.modules.keys;

import java.util.List;

/**
 * A certificate filter that is used to restrict the set of signing keys
 * <A HREF="iaik.server.modules.keys.KeyModule.html#selectPrivateKeyEntryID(java.util.Set, iaik.server.modules.keys.CertificateFilter)">offered by a KeyModule</A>.
 * <BR/><BR/>
 * To restrict the signing keys selectable from a given set, a certificate filter
 * is passed to the <A HREF="iaik.server.modules.keys.KeyModule.html">KeyModule</A>s <CODE>selectPrivateKeyEntryID</CODE>-call.
 * <BR/>
 * The <CODE>selectPrivateKeyEntryID</CODE>-call will then only
 * return keys for which the associated signing certificate chains pass the filter.
 * <BR/><BR/>
 * see: <A HREF="iaik.server.modules.keys.KeyModule.html">KeyModule</A>
 *
 */
public interface CertificateFilter
{
  /**
   * The certificate filter accepting all certificates.
   */
  public static final CertificateFilter ACCEPT_ALL = new SimpleCertificateFilter(true);
  
  /**
   * The certificate filter accepting no certificates.
   */
  public static final CertificateFilter ACCEPT_NONE = new SimpleCertificateFilter(false);
  
  /**
   * Accepts or rejects the given X509 certificate chain.
   * <BR/>
   * A signing key is only returned by <CODE>selectPrivateKeyEntryID</CODE>
   * if the according X509 certificate chain is accepted by this
   * certificate filter.
   *
   * @param    certificates an immutable <CODE>List&lt;iaik.x509.X509Certificate&gt;</CODE>
   *              representing a X509 certificate chain.
   *
   * @return <CODE>true</CODE> if the X509 certificate is acceptable, or
   *            <CODE>false</CODE> otherwise.
   *
   */
  public boolean accept(List certificates);

}
