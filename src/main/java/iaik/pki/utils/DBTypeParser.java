package iaik.pki.utils;

/**
 * Finds the database product a JDBC URL points at, so the stores and the archive can pick the
 * SQL dialect that creates their tables.
 */
public class DBTypeParser {

  /**
   * Returns the database type of a JDBC URL in upper case: "MYSQL" for <code>jdbc:mysql:</code>
   * and <code>jdbc:mariadb:</code> (MariaDB speaks the MySQL dialect), "POSTGRESQL" for
   * <code>jdbc:postgresql:</code>, else the upper-cased sub-protocol, or "" if the URL has none.
   *
   * @param jdbcUrl the JDBC URL
   * @return the database type, never null
   */
  public static String parseJDBCUrl(String jdbcUrl) {
    if (jdbcUrl == null || !jdbcUrl.regionMatches(true, 0, "jdbc:", 0, 5)) {
      return "";
    }
    int end = jdbcUrl.indexOf(':', 5);
    String type = (end < 0 ? jdbcUrl.substring(5) : jdbcUrl.substring(5, end)).toUpperCase();
    return type.equals("MARIADB") ? "MYSQL" : type;
  }
}
