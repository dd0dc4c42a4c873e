package iaik.pki.store;

import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.pki.store.revocation.archive.db.DataBaseArchiveParameter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The parameters of a database: a "db" certificate store, and the database of the CRL archive,
 * which reads the same JDBC URL. They are given as a JDBC URL or as its parts.
 */
public class DefaultDataBaseParameters implements DBCertStoreParameters, DataBaseArchiveParameter {

  /** The id of the store. */
  protected String id_;

  /** The JDBC URL. */
  protected String jdbcUrl_;

  /** Whether the store is read only. */
  protected boolean readOnly_;

  /**
   * Creates the parameters from a JDBC URL.
   *
   * @param id the id of the store
   * @param jdbcUrl the JDBC URL, with user and password if the database needs them
   * @param readOnly whether the store is read only
   */
  public DefaultDataBaseParameters(String id, String jdbcUrl, boolean readOnly) {
    id_ = id;
    jdbcUrl_ = jdbcUrl;
    readOnly_ = readOnly;
  }

  /**
   * Creates the parameters from the parts of a JDBC URL:
   * <code>jdbc:dbType://host:port/dataBase?user=user&amp;password=password</code>.
   *
   * @param id the id of the store
   * @param dbType the JDBC sub-protocol, e.g. "mariadb", "mysql" or "postgresql"
   * @param host the database host
   * @param port the database port
   * @param dataBase the database name
   * @param user the database user
   * @param password the password of the user
   * @param readOnly whether the store is read only
   */
  public DefaultDataBaseParameters(String id, String dbType, String host, int port,
      String dataBase, String user, String password, boolean readOnly) {
    this(id, "jdbc:" + dbType + "://" + host + ":" + port + "/" + dataBase + "?user="
        + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password="
        + URLEncoder.encode(password, StandardCharsets.UTF_8), readOnly);
  }

  public String getId() {
    return id_;
  }

  /**
   * {@inheritDoc}
   *
   * @return db
   */
  public String getType() {
    return "db";
  }

  public boolean isReadOnly() {
    return readOnly_;
  }

  public String getJDBCUrl() {
    return jdbcUrl_;
  }
}
