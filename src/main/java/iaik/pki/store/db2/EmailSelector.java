package iaik.pki.store.db2;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertSelector;

/**
 * A selector by which the {@link DB2CertStore} looks certificates up by email address first.
 */
public interface EmailSelector extends CertSelector {

  /**
   * Returns the email address sought.
   *
   * @param transactionId a unique identifier for maintaining state.
   * @return the address, or null to search by subject DN
   */
  String getEmailAdress(TransactionId transactionId);
}
