package iaik.pki.store.db2;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.utils.DBConnectionHandler;
import iaik.pki.utils.DBTypeParser;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connects the {@link DB2Store} to the database of a JDBC URL and makes its four tables:
 * the certificates, their subject DN hashes, their email address hashes and their trust marks.
 * The SQL is plain JDBC; only the type of the certificate column depends on the database.
 */
public class DefaultDB2Handler implements DBConnectionHandler {

  /** The names of the certificate, DN, email and trust tables. */
  public static final String[] TABLE_NAMES = {
    "db2_certificates", "db2_dn", "db2_email", "db2_trust"};

  /**
   * The column names of each table, in the order the positional inserts of the DB2Store
   * expect.
   */
  public static final String[][] COLUMN_NAMES = {
    {"cert_id", "der_certificate", "insert_date"},
    {"dn_hash", "cert_id"},
    {"email_hash", "email", "cert_id"},
    {"cert_id", "trust_id"}};

  /** The type of each column; BLOB stands for the binary type of the database. */
  protected static final String[][] COLUMN_TYPES = {
    {"CHAR(40) PRIMARY KEY", "BLOB", "TIMESTAMP"},
    {"CHAR(40)", "CHAR(40)"},
    {"CHAR(40)", "VARCHAR(255)", "CHAR(40)"},
    {"CHAR(40)", "INT"}};

  /** The column of each table that gets an index, or -1. */
  protected static final int[] INDEXED_COLUMNS = {-1, 0, 0, 1};

  /** Reference to logging facility for handling log output */
  protected static Log log_ = LogFactory.getLog("pki");

  /** The JDBC URL. */
  protected String jdbcUrl_;

  /** The open connection. */
  protected Connection connection_;

  /**
   * Creates a handler for the database of the JDBC URL.
   *
   * @param jdbcUrl the JDBC URL, with user and password if the database needs them
   */
  public DefaultDB2Handler(String jdbcUrl) {
    jdbcUrl_ = jdbcUrl;
  }

  public synchronized void initialize(TransactionId transactionId) throws DB2StoreException {
    try {
      if (connection_ != null && !connection_.isClosed()) {
        return;
      }
      connection_ = DriverManager.getConnection(jdbcUrl_);
      createTables(connection_, transactionId);
    } catch (SQLException e) {
      if (connection_ != null) {
        try {
          connection_.close();
        } catch (SQLException ignored) {
          // the initialisation error is reported below
        }
      }
      connection_ = null;
      throw new DB2StoreException("Cannot initialise database", e, getClass().getName() + ":1");
    }
  }

  public synchronized Connection getDBConnection(TransactionId transactionId) {
    return connection_;
  }

  /**
   * Creates the tables that do not exist yet, with their indexes.
   *
   * @param con the connection
   * @param transactionId a unique identifier for maintaining state.
   * @throws SQLException if a table cannot be created
   */
  protected void createTables(Connection con, TransactionId transactionId) throws SQLException {
    String blob = DBTypeParser.parseJDBCUrl(jdbcUrl_).equals("POSTGRESQL") ? "BYTEA" : "BLOB";
    DatabaseMetaData meta = con.getMetaData();
    Statement st = con.createStatement();
    try {
      for (int i = 0; i < TABLE_NAMES.length; i++) {
        if (tableExists(meta, TABLE_NAMES[i])) {
          continue;
        }
        log_.info(transactionId, "Creating table " + TABLE_NAMES[i], null);
        StringBuffer sb = new StringBuffer("CREATE TABLE ");
        sb.append(TABLE_NAMES[i]).append(" (");
        for (int j = 0; j < COLUMN_NAMES[i].length; j++) {
          sb.append(j > 0 ? ", " : "").append(COLUMN_NAMES[i][j]).append(' ');
          sb.append(COLUMN_TYPES[i][j].equals("BLOB") ? blob : COLUMN_TYPES[i][j]);
        }
        st.execute(sb.append(")").toString());
        if (INDEXED_COLUMNS[i] >= 0) {
          st.execute("CREATE INDEX " + TABLE_NAMES[i] + "_index ON " + TABLE_NAMES[i] + " ("
              + COLUMN_NAMES[i][INDEXED_COLUMNS[i]] + ")");
        }
      }
    } finally {
      st.close();
    }
  }

  /**
   * Tells whether the table exists in the connection's own database and schema, looking for its
   * name as given and in upper case.
   */
  private static boolean tableExists(DatabaseMetaData meta, String name) throws SQLException {
    String[] names = {name, name.toUpperCase()};
    Connection con = meta.getConnection();
    for (int i = 0; i < names.length; i++) {
      ResultSet rs = meta.getTables(con.getCatalog(), con.getSchema(), names[i], null);
      try {
        if (rs.next()) {
          return true;
        }
      } finally {
        rs.close();
      }
    }
    return false;
  }
}
