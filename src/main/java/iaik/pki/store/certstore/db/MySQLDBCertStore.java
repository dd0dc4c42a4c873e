package iaik.pki.store.certstore.db;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStore;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Setting createDB_ makes the first connect issue CREATE TABLE IF NOT EXISTS. Tables that already
 * exist are left as they are.
 */
public class MySQLDBCertStore extends DBCertStore implements CertStore {

  /**
   * TYPES[i] holds the column definitions for TABLES[i], in the order the positional inserts in
   * DBCertStore expect. The index clause rides in the last element.
   */
  protected static final String[][] TYPES = new String[][]
      { {"Subject_DN CHAR(40)", "Cert_ID CHAR(40) PRIMARY KEY, INDEX(Subject_DN)"},
        {"Cert_ID CHAR(40) PRIMARY KEY", "DER_Certificate BLOB"}
      };

  /**
   **  Init constructor.<br>
   *
   *  @param params Parameters to be used.
   *  @param tid The transaction id for logging.
   *
   *  @throws DBCertStoreException If the message digest can't be initialized.
   */
  public MySQLDBCertStore(final DBCertStoreParameters params, final TransactionId tid)
    throws DBCertStoreException
  {
    super(params, tid);
    createDB_ = true;
  }

  /**
   *  DB initialisation method.
   *
   *  @param con Connection to use for creation.
   *
   *  @throws SQLException If creation fails.
   *
   */
  protected void createTables(Connection con) throws SQLException {
    if (con == null) {
      throw new NullPointerException("Connection must not be null");
    }
    Statement st = con.createStatement();
    try {
    for (int i = 0; i < TABLES.length; i++) {
      StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
      sb.append(TABLES[i]);
      sb.append(" (");
      for (int j = 0; j < TYPES[i].length; j++) {
        sb.append(TYPES[i][j]);
        // A comma goes between definitions but not after the last one.
        if (j < TYPES[i].length-1) {
          sb.append(", ");
        }
      }
      sb.append(")");
      st.execute(sb.toString());
    }
    } finally {
      st.close();
    }
  }
}
