package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

/**
 * Describes the certificates to look up in a {@link CertStore}. Stores narrow their search by
 * the subject DN and then keep the certificates {@link #matches(X509Certificate, TransactionId)}
 * accepts.
 */
public interface CertSelector {

  /**
   * Returns the subject DN of the certificates sought.
   *
   * @param transactionId a unique identifier for maintaining state.
   * @return the subject DN
   */
  Name getSubjectDN(TransactionId transactionId);

  /**
   * Tells whether the certificate is one of those sought.
   *
   * @param cert the certificate to test
   * @param transactionId a unique identifier for maintaining state.
   * @return <code>true</code> if it matches
   */
  boolean matches(X509Certificate cert, TransactionId transactionId);
}
