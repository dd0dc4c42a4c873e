package iaik.pki.store.db2;

import iaik.logging.TransactionId;

import java.util.Hashtable;

/**
 * Returns the {@link DB2Store} of a JDBC URL. There is one store per URL, so the db2 certificate
 * stores and trust stores of one database share its connection.
 */
public class DB2StoreFactory {

  /** The stores by JDBC URL. */
  protected static Hashtable stores_ = new Hashtable();

  /**
   * Returns the store of the JDBC URL, creating it on first use. It connects lazily.
   *
   * @param jdbcUrl the JDBC URL of the database
   * @param transactionId a unique identifier for maintaining state.
   * @return the store
   * @throws DB2StoreException if the store cannot be created
   */
  public static synchronized DB2Store getInstance(String jdbcUrl, TransactionId transactionId)
      throws DB2StoreException {
    if (jdbcUrl == null) {
      throw new NullPointerException("JDBC URL must not be null");
    }
    DB2Store store = (DB2Store) stores_.get(jdbcUrl);
    if (store == null) {
      store = new DB2Store(new DefaultDB2Handler(jdbcUrl), transactionId);
      stores_.put(jdbcUrl, store);
    }
    return store;
  }
}
