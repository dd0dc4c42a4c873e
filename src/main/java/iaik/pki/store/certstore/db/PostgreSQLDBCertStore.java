package iaik.pki.store.certstore.db;

import iaik.logging.TransactionId;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  This class stores and retrieves Certificates objects from a PostgreSQL DB.
 *
 */
public class PostgreSQLDBCertStore extends DBCertStore {

  /** 
   **  Init constructor.<br>
   *
   *  @param params Parameters to be used.
   *  @param tid The transaction id for logging.
   *
   *  @throws DBCertStoreException If the message digest can't be initialized.
   */
  public PostgreSQLDBCertStore(final DBCertStoreParameters params,
                               final TransactionId tid)
    throws DBCertStoreException
  {
    super(params, tid);
    // Setting createDB_ makes initialize create the tables when they are missing.
    createDB_ = true;
    // test connection
    try {
      // The connection is tried up front, but a failure is ignored. The connection then stays
      // null, and the next store operation retries.
      initialize(tid);
    } catch (DBCertStoreException dbx) {
    }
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
    if (con == null) throw new NullPointerException("Connection must not be null");
    // check if tables exist
    Statement st = con.createStatement();
    try {
    // Only the DN table's existence is checked. If it exists, the certificates table is assumed to
    // exist as well.
    String query = new String("select relname from pg_class where relname='" + 
                              TABLES[0] + "'"); 
    ResultSet rs = st.executeQuery(query);
    if (!rs.next()) {
      // tables do not exist, let's create them
      Statement createTable = con.createStatement();
      try {
      StringBuffer sb = new StringBuffer("CREATE TABLE ");
      sb.append(TABLES[0]); 
      // The column order must match the positional ( ?, ? ) insert into this table.
      sb.append("(Subject_DN CHAR(40), Cert_ID CHAR(40) PRIMARY KEY)");
      createTable.execute(sb.toString());
      sb = new StringBuffer();
      sb.append("CREATE INDEX SubjectDN_Index on ");
      sb.append(TABLES[0]);
      sb.append(" (Subject_DN)");
      Statement createIndex = con.createStatement();
      try {
        createIndex.execute(sb.toString());
      } finally {
        createIndex.close();
      }
      sb = new StringBuffer();
      sb.append("CREATE TABLE ");
      sb.append(TABLES[1]);
      // BYTEA holds the raw DER bytes written with setBytes.
      sb.append(" (Cert_ID CHAR(40) PRIMARY KEY, DER_Certificate BYTEA)");
      createTable.execute(sb.toString());
      } finally {
        createTable.close();
      }
    }
    } finally {
      // closing the statement also closes its result set
      st.close();
    }
  }
}
