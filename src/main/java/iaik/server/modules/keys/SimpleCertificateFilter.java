package iaik.server.modules.keys;

import java.util.List;

/**
 * A certificate filter that accepts either every certificate chain or none.
 *
 */
class SimpleCertificateFilter implements CertificateFilter
{
  /**
   * The answer of {@link #accept}.
   */
  protected boolean accept_;

  /**
   * Creates a filter that gives the given answer for every chain.
   *
   * @param accept <CODE>true</CODE> to accept every chain, <CODE>false</CODE> to accept none.
   */
  SimpleCertificateFilter(boolean accept)
  {
    accept_ = accept;
  }

  /**
   * Returns the answer given to the constructor.
   */
  public boolean accept(List certificates)
  {
    return accept_;
  }

}
