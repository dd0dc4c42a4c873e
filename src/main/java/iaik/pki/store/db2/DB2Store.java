/*
 * Stores X.509 certificates in a relational database over JDBC. Lookups work by certificate hash,
 * subject-DN hash, e-mail hash, trust context or storage time. The database connection comes from
 * a DBConnectionHandler and is opened only when needed: the lookup and update methods, apart from
 * containsCertificate, first call makeConnected, which runs initialize to connect and prepare
 * every statement. Certificates are keyed by a string built from their SHA fingerprint. DNs and
 * e-mail addresses are keyed by a SHA1 digest of their text in encoding_. When a statement fails,
 * several methods set dbConnection_ to null, so the next call reconnects and prepares the
 * statements again.
 */
package iaik.pki.store.db2;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.store.utils.DBConnectionHandler;
import iaik.pki.utils.CertUtil;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Default DB2 - Certificate storage class
 */
public class DB2Store {

  /**
   * Charset used to turn DN and e-mail strings into bytes before hashing, unless
   * setDefaultEncoding replaces it.
   */
  public static final String DEFAULT_ENCODING = "UTF-8";

  /**
   * One logger named "pki" shared by every instance.
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Supplies the connection; its initialize and getDBConnection are called each time initialize
   * finds no usable connection.
   */
  protected DBConnectionHandler connectionHandler_;
  /**
   * Null, or closed, means not connected. Failure paths set it to null so that the next
   * makeConnected reconnects.
   */
  protected Connection dbConnection_;
  /**
   * SHA1 digest shared by getSubjectDNHash and getEmailHash; digest() resets it after each use, so
   * every hash starts from an empty state.
   */
  protected MessageDigest md_;
  /**
   * Statements prepared by initialize on dbConnection_. They are valid only while that connection
   * is, and they are prepared again after each reconnect.
   */
  protected PreparedStatement alreadyInDB_, insertCert_, insertDN_, insertEmail_,
      deleteCert_, deleteDN_, deleteEmail_, deleteTrust_, selectCert_, selectDN_,
      selectEmail_, setTrusted_, isTrusted_, setUnTrusted_, getTrusted_;

  /**
   * Changing this alters the DN and e-mail hashes of non-ASCII text, so rows stored under another
   * encoding would no longer match on lookup.
   */
  protected String encoding_ = DEFAULT_ENCODING;

  /**
   * The constructor.
   */
  public DB2Store() {
  }

  /**
   * Only creates the SHA1 digest and keeps the handler; no connection is opened until initialize
   * or the first data call. The no-argument constructor leaves both md_ and connectionHandler_
   * unset.
   */
  public DB2Store(DBConnectionHandler connHandler, TransactionId transactionId_)
      throws DB2StoreException
  {
    // The handler is required because initialize uses it without a null check.
    if (connHandler == null) {
      throw new NullPointerException("DB connection handler mustn't be null");
    }

    try {
      md_ = MessageDigest.getInstance("SHA1");
    }
    catch (NoSuchAlgorithmException e) {
      log_.fatal(transactionId_, "Can't get an Message Digest instance", e);
      throw new DB2StoreException("Can't init hash", e, this.getClass().getName()
          + ":1");
    }
    connectionHandler_ = connHandler;
  }

  /**
   * Treats a connection whose isClosed check throws as lost, and clears it so that initialize will
   * replace it.
   */
  protected synchronized boolean isConnected() {
    if (dbConnection_ != null) {
      try {
        return !dbConnection_.isClosed();
      }
      catch (SQLException e) {
        dbConnection_ = null;
        return false;
      }
    }
    return false;
  }

  /**
   * Does nothing while connected. Otherwise it connects and prepares all fifteen statements. It
   * never throws: every failure is logged and leaves dbConnection_ null, and makeConnected turns
   * that into an exception.
   */
  public synchronized void initialize(TransactionId transactionId_) {
    if (!isConnected()) {
      try {
        connectionHandler_.initialize(transactionId_);
        dbConnection_ = connectionHandler_.getDBConnection(transactionId_);
        if (dbConnection_ != null) {
          try {
            StringBuffer sb;
            sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[0][0]);
            sb.append(" FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[0]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[0][0]);
            sb.append(" = ? ");
            // Table 0 is the certificate table; column [0][0] holds the certificate id string, and
            // this query only tests whether a row exists.
            alreadyInDB_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("INSERT INTO ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[0]);
            sb.append(" VALUES (? , ?, ?)");
            // The three values go in as id, DER encoding and insertion timestamp, in that order
            // (see storeCertificate).
            insertCert_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("INSERT INTO ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[1]);
            sb.append(" VALUES (? , ?)");
            // DN rows hold (subject-DN hash, certificate id).
            insertDN_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("INSERT INTO ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[2]);
            sb.append(" VALUES (? , ? , ?)");
            // E-mail rows hold (e-mail hash, e-mail text, certificate id).
            insertEmail_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("DELETE FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[0]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[0][0]);
            sb.append(" = ?");
            deleteCert_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("DELETE FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[1]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[1][1]);
            sb.append(" = ?");
            // Deletes by column [1][1], the certificate id written second by insertDN_, so every
            // DN row of one certificate goes at once.
            deleteDN_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("DELETE FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[2]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[2][2]);
            sb.append(" = ?");
            // Column [2][2] is the certificate id, the third value written by insertEmail_.
            deleteEmail_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("DELETE FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[3]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][0]);
            sb.append(" = ?");
            // Trust rows hold (certificate id, trust context id); this removes the certificate
            // from every trust context.
            deleteTrust_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[0][1]);
            sb.append(" FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[0]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[0][0]);
            sb.append(" = ?");
            // Column [0][1] holds the encoded certificate, which getCertificateByCertHash parses.
            selectCert_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[1][1]);
            sb.append(" FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[1]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[1][0]);
            sb.append(" = ?");
            // Maps a DN hash in column [1][0] to the ids of the certificates stored under it.
            selectDN_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[2][2]);
            sb.append(" FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[2]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[2][0]);
            sb.append(" = ?");
            selectEmail_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("INSERT INTO ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[3]);
            sb.append(" VALUES (? , ?)");
            setTrusted_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("DELETE FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[3]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][0]);
            sb.append(" = ? AND ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][1]);
            sb.append(" = ?");
            // Unlike deleteTrust_, this removes only the row matching both the certificate and one
            // trust context.
            setUnTrusted_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][0]);
            sb.append(" FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[3]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][0]);
            sb.append(" = ? AND ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][1]);
            sb.append(" = ? ");
            // Any row for the (certificate, trust context) pair means the certificate is trusted
            // in that context.
            isTrusted_ = dbConnection_.prepareStatement(sb.toString());

            sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][0]);
            sb.append(" FROM ");
            sb.append(DefaultDB2Handler.TABLE_NAMES[3]);
            sb.append(" WHERE ");
            sb.append(DefaultDB2Handler.COLUMN_NAMES[3][1]);
            sb.append(" = ? ");
            // Lists the ids of all certificates trusted in one trust context.
            getTrusted_ = dbConnection_.prepareStatement(sb.toString());

          }
          catch (SQLException sql) {
            // If even one statement fails, the whole connection is closed and dropped, so a later
            // call starts again with a fresh connection and a full set of statements.
            log_.error(transactionId_, "Cannot prepare statements ", sql);
            try {
              dbConnection_.close();
            }
            catch (SQLException e1) {
              log_.error(transactionId_, "Cannot close connection ", e1);
            }
            dbConnection_ = null;
          }
        }
        else {
          log_.error(transactionId_,
              "Cannot establish database connection, trying again later", null);
        }
      }
      catch (PKIException e) {
        log_.error(transactionId_, "Cannot init database, trying again later", e);
      }
    }
  }


  /**
   * Gate called by the data methods. It tries initialize once and throws if dbConnection_ is still
   * null, so callers can rely on the prepared statements afterwards.
   */
  protected synchronized void makeConnected(TransactionId transactionId_) throws DB2StoreException {
    initialize(transactionId_);
    if (dbConnection_ == null) {
      throw new DB2StoreException("Could not establish database connection", null, getClass()
          .getName()
          + ":5");
    }
  }

  /**
   * Returns null when no row has the given id; a database error or an unparsable stored encoding
   * drops the connection and is wrapped in DB2StoreException.
   */
  public synchronized X509Certificate getCertificateByCertHash(String hashString,
      TransactionId transactionId_) throws DB2StoreException
  {
    makeConnected(transactionId_);
    try {
      selectCert_.setString(1, hashString);
      ResultSet certResult = selectCert_.executeQuery();

      if (!certResult.next()) {
        return null;
      }

      // Parses the bytes of column [0][1] as a DER-encoded certificate.
      return new X509Certificate(certResult.getBytes(1));
    }
    catch (Exception e) {
      log_.error(transactionId_, "Error while getting certificate by its hash from db", e);
      dbConnection_ = null;
      throw new DB2StoreException("Error getting certificate", e, this.getClass().getName()
          + ":99");
    }
  }

  /**
   * Method getCertificatesByDN.
   * 
   * @param subjectDN
   * @param transactionId_
   * @return X509Certificate[]
   * @throws DB2StoreException
   */
  public synchronized X509Certificate[] getCertificatesByDN(String subjectDN,
      TransactionId transactionId_) throws DB2StoreException
  {
    // The DN string is hashed exactly as given, so it must be the same RFC 2253 string that
    // storeCertificate hashed from the certificate's subject. A differently spaced or ordered form
    // produces another hash and finds nothing.
    makeConnected(transactionId_);
    try {
      selectDN_.setString(1, getSubjectDNHash(subjectDN));
      ResultSet rs = selectDN_.executeQuery();

      ArrayList results = new ArrayList();
      while (rs.next()) {
        String certId = rs.getString(1);
        // Loads each certificate through a nested lookup; the lock is reentrant and a separate
        // statement is used, so the open result set is not disturbed.
        X509Certificate cert = getCertificateByCertHash(certId, transactionId_);
        if (cert != null) {
          results.add(cert);
        }
        else {
          // A DN row pointing to a missing certificate row is logged and skipped, so the array can
          // be shorter than the number of matching rows; no match gives an empty array.
          log_.error(null, "database inconsistency", null);
        }
      }
      rs.close();
      X509Certificate[] ret = new X509Certificate[results.size()];
      return (X509Certificate[]) results.toArray(ret);
    }
    catch (Exception e) {
      log_.error(transactionId_, "Error while searching certificate by subject DN", e);
      dbConnection_ = null;
      throw new DB2StoreException("Error accessing DB", e, this.getClass().getName()
          + ".30");
    }
  }

  /**
   * Method getCertificatesByEmail.
   * 
   * @param email
   * @param transactionId_
   * @return X509Certificate[]
   * @throws DB2StoreException
   */
  public synchronized X509Certificate[] getCertificatesByEmail(String email,
      TransactionId transactionId_) throws DB2StoreException
  {
    // The address is hashed with encoding_, the same way storeCertificate hashes it, so only an
    // exactly equal string matches.
    makeConnected(transactionId_);
    try {
      selectEmail_.setString(1, getEmailHash(email));
      ResultSet rs = selectEmail_.executeQuery();

      ArrayList results = new ArrayList();
      while (rs.next()) {
        String certId = rs.getString(1);
        X509Certificate cert = getCertificateByCertHash(certId, transactionId_);
        if (cert != null) {
          results.add(cert);
        }
        else {
          // An e-mail row without a certificate row is logged and skipped rather than failing the
          // whole lookup.
          log_.error(null, "database inconsistency", null);
        }
      }
      rs.close();
      X509Certificate[] ret = new X509Certificate[results.size()];
      return (X509Certificate[]) results.toArray(ret);
    }
    catch (Exception e) {
      log_.error(transactionId_, "Error while searching certificate by email", e);
      dbConnection_ = null;
      throw new DB2StoreException("Error accessing DB", e, this.getClass().getName()
          + ".34");
    }
  }

  /**
   * Method getTrustedCertificates. Gets certificates with the context "trustId" from database.
   * 
   * @param trustId
   * @param transactionId_
   * @return X509Certificate[]
   * @throws DB2StoreException
   */
  public synchronized X509Certificate[] getTrustedCertificates(int trustId,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Reads the ids of every certificate trusted in trustId and loads each one. For example, two
    // trust rows for context 3, where one certificate row is missing, yield a one-element array.
    makeConnected(transactionId_);
    try {
      getTrusted_.setInt(1, trustId);
      ResultSet rs = getTrusted_.executeQuery();

      ArrayList results = new ArrayList();
      while (rs.next()) {
        String certId = rs.getString(1);
        X509Certificate cert = getCertificateByCertHash(certId, transactionId_);
        if (cert != null) {
          results.add(cert);
        }
        else {
          log_.error(null, "database inconsistency", null);
        }
      }
      rs.close();
      X509Certificate[] ret = new X509Certificate[results.size()];
      return (X509Certificate[]) results.toArray(ret);
    }
    catch (Exception e) {
      log_.error(transactionId_, "Error while getting trusted certs", e);
      dbConnection_ = null;
      throw new DB2StoreException("Error accessing DB", e, this.getClass().getName()
          + ".30");
    }
  }

  /**
   * Method isCertificateTrusted.
   * 
   * @param certHash
   * @param trustId
   * @param transactionId_
   * @return boolean
   * @throws DB2StoreException
   */
  public synchronized boolean isCertificateTrusted(String certHash, int trustId,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Returns true when at least one trust row exists for the pair; it does not check that the
    // certificate row itself exists.
    makeConnected(transactionId_);
    try {
      isTrusted_.setString(1, certHash);
      isTrusted_.setInt(2, trustId);
      ResultSet rs = isTrusted_.executeQuery();
      return rs.next();
    }
    catch (SQLException sqle) {
      dbConnection_ = null;
      throw new DB2StoreException("Cannot update trust table", sqle, this.getClass()
          .getName()
          + ":24");
    }
  }

  /**
   * Method setTrustedCertificate. Sets a certificate for the use of trustId in database.
   * 
   * @param certHash
   * @param trustId
   * @param transactionId_
   * @throws DB2StoreException
   */
  public synchronized void setTrustedCertificate(String certHash, int trustId,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Refuses ids with no certificate row, so trust rows only ever refer to stored certificates.
    // That DB2StoreException is not an SQLException, so it passes the catch unchanged and keeps
    // the connection.
    makeConnected(transactionId_);
    try {
      if (!containsCertificate(certHash, transactionId_)) {
        throw new DB2StoreException("Certificate not in DB", null, this.getClass()
            .getName()
            + ":22");
      }
      setTrusted_.setString(1, certHash);
      setTrusted_.setInt(2, trustId);
      // Writes one row for the pair; what a repeated call for the same pair does depends on the
      // table's constraints.
      setTrusted_.executeUpdate();
    }
    catch (SQLException sqle) {
      dbConnection_ = null;
      throw new DB2StoreException("Cannot update trust table", sqle, this.getClass()
          .getName()
          + ":24");
    }
  }

  /**
   * Method setCertificateUntrusted. Deletes trust flag for the certificate with hash "certHash".
   * 
   * @param certHash
   * @param trustId
   * @param transactionId_
   * @throws DB2StoreException
   */
  public synchronized void setCertificateUntrusted(String certHash, int trustId,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Checks for the certificate before the try, so a missing certificate is reported without
    // dropping the connection.
    makeConnected(transactionId_);
    if (!containsCertificate(certHash, transactionId_)) {
      throw new DB2StoreException("Certificate not in DB", null, this.getClass()
          .getName()
          + ":22");
    }

    try {
      setUnTrusted_.setString(1, certHash);
      setUnTrusted_.setInt(2, trustId);
      // Removes only the row for this trust context; trust in other contexts stays.
      setUnTrusted_.executeUpdate();
    }
    catch (SQLException sqle) {
      dbConnection_ = null;
      throw new DB2StoreException("Cannot update trust table", sqle, this.getClass()
          .getName()
          + ":24");
    }
  }

  /**
   * Method containsCertificate.
   * 
   * @param certHash
   * @param transactionId_
   * @return boolean
   * @throws DB2StoreException
   */
  public synchronized boolean containsCertificate(String certHash,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Does not connect by itself: it needs the statements already prepared by initialize. Every
    // caller in this class calls makeConnected first.
    try {
      alreadyInDB_.setString(1, certHash);
      ResultSet rs = alreadyInDB_.executeQuery();

      return rs.next();
    }
    catch (SQLException sqle) {
      dbConnection_ = null;
      throw new DB2StoreException("Cannot check if certificate is in DB", sqle,
          this.getClass().getName()
                + ":27");
    }
  }

  /**
   * Method storeCertificate.
   * 
   * @param cert
   * @param transactionId_
   * @throws DB2StoreException
   */
  public synchronized void storeCertificate(X509Certificate cert,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Stores a certificate once. A certificate whose id is already present returns silently, so
    // repeated stores are harmless.
    makeConnected(transactionId_);
    try {
      String certIdString = getCertificateId(cert);
      if (containsCertificate(certIdString, transactionId_)) {
        log_.debug(transactionId_, "Certificate  already in db", null);
        return;
      }
      // The certificate, DN and e-mail inserts run in one transaction, so a failure leaves none of
      // them behind.
      dbConnection_.setAutoCommit(false);
      // insert the certificate in cert table
      log_.debug(transactionId_, "inserting into cert table", null);
      insertCert_.setString(1, certIdString);
      insertCert_.setBytes(2, cert.getEncoded());
      // The insertion time is stored; getCertificates filters and sorts on it.
      insertCert_.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
      insertCert_.execute();

      // insert the certificate in dn table
      log_.debug(transactionId_, "inserting into dn table", null);
      // Assumes the subject DN is an IAIK Name; any other type causes a ClassCastException, which
      // rolls back the transaction like any other failure.
      insertDN_.setString(1, getSubjectDNHash(((Name)cert.getSubjectDN())
          .getRFC2253String()));
      insertDN_.setString(2, certIdString);
      insertDN_.execute();

      // insert the email addresses
      Collection emails = CertUtil.getEmailAddresses(cert);
      Iterator iter = emails.iterator();
      while (iter.hasNext()) {
        String email = (String)iter.next();
        log_.debug(transactionId_, "inserting email: " + email, null);
        insertEmail_.setString(1, getEmailHash(email));
        insertEmail_.setString(2, email);
        insertEmail_.setString(3, certIdString);
        insertEmail_.execute();
      }
      dbConnection_.commit();
      // Auto-commit is restored after commit so that the other methods' single statements commit
      // on their own again.
      dbConnection_.setAutoCommit(true);
    }
    catch (Exception ex) {
      try {
        log_.error(transactionId_, "Certificate insertion failed", ex);
        // Undoes any rows inserted before the failure. The connection is dropped only if rollback
        // or restoring auto-commit fails, and the original error is always rethrown.
        dbConnection_.rollback();
        dbConnection_.setAutoCommit(true);
      }
      catch (SQLException e) {
        dbConnection_ = null;
        log_.error(transactionId_, "Cannot rollback transaction", e);
      }
      throw new DB2StoreException("Certificate insertion failed", ex, this.getClass().getName());
    }
  }

  /**
   * Method removeCertificate.
   * 
   * @param certHash
   * @param transactionId_
   * @return boolean
   * @throws DB2StoreException
   */
  public synchronized boolean removeCertificate(String certHash,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Only makeConnected can throw here. Any later failure, including a failed containment check,
    // is logged and rolled back and gives false. Unknown ids also give false.
    makeConnected(transactionId_);
    try {
      if (!containsCertificate(certHash, transactionId_)) {
        log_.debug(transactionId_, "Certificate  not in db", null);
        return false;
      }

      dbConnection_.setAutoCommit(false);

      // delete certificate from all tables
      deleteCert_.setString(1, certHash);
      deleteDN_.setString(1, certHash);
      deleteEmail_.setString(1, certHash);
      deleteTrust_.setString(1, certHash);

      // Deletes the rows that refer to the certificate (trust, e-mail, DN) before the certificate
      // row, all inside one transaction.
      deleteTrust_.execute();
      deleteEmail_.execute();
      deleteDN_.execute();
      deleteCert_.execute();

      dbConnection_.commit();
      dbConnection_.setAutoCommit(true);
      return true;
    }
    catch (Exception ex) {
      try {
        log_.error(transactionId_, "Certificate insertion failed", ex);
        dbConnection_.rollback();
        dbConnection_.setAutoCommit(true);
      }
      catch (SQLException e) {
        dbConnection_ = null;
        log_.error(transactionId_, "Cannot rollback transaction", e);
      }
    }
    return false;
  }

  /**
   * Method getCertNumber.
   * 
   * @param tableNumber
   * @param transactionId_
   * @return int
   * @throws DB2StoreException
   */
  public synchronized int getCertNumber(int tableNumber,
      TransactionId transactionId_) throws DB2StoreException
  {
    // tableNumber indexes DefaultDB2Handler.TABLE_NAMES; an out-of-range index or any SQL error is
    // wrapped in DB2StoreException, and the connection is kept.
    makeConnected(transactionId_);
    try {
      Statement st = dbConnection_.createStatement();
      try {
      ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " +
          DefaultDB2Handler.TABLE_NAMES[tableNumber]
          );

      if (!rs.next()) {
        return 0;
      }

      return rs.getInt(1);
      }
      finally {
        // Closes the statement even on early return or exception; closing a statement also closes
        // its result set.
        st.close();
      }
    }
    catch (Exception e) {
      throw new DB2StoreException("Cannot determine table size", e, this
          .getClass()
          .getName()
          + ":43");
    }
  }

  /**
   * Method getCertificates.
   * 
   * @param date
   * @param before
   * @param max
   * @param transactionId_
   * @return DateAndCertificate[]
   * @throws DB2StoreException
   */
  public synchronized DateAndCertificate[] getCertificates(Date date,
      boolean before, int max, TransactionId transactionId_)
      throws DB2StoreException
  {
    // Returns certificates stored strictly before (before=true) or strictly after date, oldest
    // first, at most max of them. For example, before=true with max=10 gives the ten oldest
    // entries older than date. Per JDBC, max 0 means no limit.
    makeConnected(transactionId_);
    try {
      Statement st = dbConnection_.createStatement();
      try {
      st.setMaxRows(max);
      StringBuffer sb = new StringBuffer();
      sb.append("SELECT ");
      sb.append(DefaultDB2Handler.COLUMN_NAMES[0][1]);
      sb.append(",");
      sb.append(DefaultDB2Handler.COLUMN_NAMES[0][2]);
      sb.append(" FROM ");
      sb.append(DefaultDB2Handler.TABLE_NAMES[0]);
      sb.append(" WHERE ");
      sb.append(DefaultDB2Handler.COLUMN_NAMES[0][2]);
      if (before) {
        // Uses the JDBC timestamp escape, filled with Timestamp.toString in yyyy-mm-dd
        // hh:mm:ss.fffffffff form. Rows stored exactly at date match in neither mode.
        sb.append(" < {ts '");
      }
      else {
        sb.append(" > {ts '");
      }
      Timestamp ts = new Timestamp(date.getTime());
      sb.append(ts.toString());
      sb.append("'} ");
      sb.append("ORDER BY ");
      sb.append(DefaultDB2Handler.COLUMN_NAMES[0][2]);
      sb.append(" ASC");

      ResultSet rs = st.executeQuery(sb.toString());
      Vector v = new Vector();
      while (rs.next()) {
        X509Certificate cert = new X509Certificate(rs.getBytes(1));
        ts = rs.getTimestamp(2);
        // Pairs each parsed certificate with the timestamp recorded when it was stored.
        DateAndCertificate dac = new DateAndCertificate(cert, ts);
        v.add(dac);
      }
      DateAndCertificate[] daca = new DateAndCertificate[v.size()];
      return (DateAndCertificate[]) v.toArray(daca);
      }
      finally {
        st.close();
      }
    }
    catch (Exception e) {
      // Errors here are wrapped but, unlike the lookup methods, leave dbConnection_ in place.
      throw new DB2StoreException("Cannot get certificates", e, this.getClass()
          .getName()
          + ":43");
    }
  }

  /**
   * Removes a certificate from the store.
   * 
   * @param cert The certificate to remove
   * @param transactionId_ An id for logging the process
   * @return whether the certificate was removed
   * @throws DB2StoreException If no database connection could be established
   */
  public boolean removeCertificate(X509Certificate cert,
      TransactionId transactionId_) throws DB2StoreException
  {
    // Derives the same fingerprint-based id that storeCertificate used, then delegates, so the
    // result is false when the certificate was never stored.
    String certIdString = getCertificateId(cert);
    return removeCertificate(certIdString, transactionId_);

  }

  /**
   * Helper method to get a String-Format of the certs digest
   * 
   * @param cert Cert to get the ID for
   * @return the id
   */
  public String getCertificateId(X509Certificate cert) {
    // Ids come from the certificate's SHA fingerprint, so equal encodings always map to the same
    // row.
    byte[] hash = cert.getFingerprintSHA();
    return getCertificateId(hash);
  }

  public String getCertificateId(byte[] hash) {
    // Joins the digest bytes into one string with an empty separator; this form is the key used in
    // all four tables.
    return Util.toString(hash, 0, hash.length, "");
  }

  /**
   * Method getSubjectDNHash.
   * 
   * @param subjectDN
   * @return String
   * @throws RFC2253NameParserException
   * @throws UnsupportedEncodingException
   */
  public String getSubjectDNHash(String subjectDN)
      throws RFC2253NameParserException, UnsupportedEncodingException
  {
    // Because digest() resets md_ after each call, consecutive calls do not mix inputs; the result
    // depends on encoding_.
    md_.update(subjectDN.getBytes(encoding_));
    byte[] hash = md_.digest();
    return Util.toString(hash, 0, hash.length, "");
  }

  /**
   * Returns a hash for the given email address which is used as key in the DB.
   * 
   * @param email Address to hash
   * @return Hash
   * @throws UnsupportedEncodingException if the encoding (see
   *           {@link #setDefaultEncoding(String)}) set is not supported.
   */
  public String getEmailHash(String email) throws UnsupportedEncodingException {
    // Same digest and formatting as getSubjectDNHash, so the lookup keys match the ones
    // storeCertificate writes for each address.
    md_.update(email.getBytes(encoding_));
    byte[] hash = md_.digest();
    return Util.toString(hash, 0, hash.length, "");
  }

  /**
   * @return Returns the connectionHandler.
   */
  public DBConnectionHandler getConnectionHandler() {
    return connectionHandler_;
  }

  /**
   * @param connectionHandler The connectionHandler to set.
   */
  public void setConnectionHandler(DBConnectionHandler connectionHandler) {
    // The new handler is only used on the next reconnect; an open dbConnection_ stays in use until
    // it is dropped.
    if (connectionHandler == null) {
      throw new NullPointerException("connection handler must not be null");
    }
    connectionHandler_ = connectionHandler;
  }

  public void setDefaultEncoding(String encoding) {
    // The name is not validated here; an unsupported charset only shows up later as
    // UnsupportedEncodingException from the hash methods.
    if (encoding == null) {
      throw new NullPointerException("Encoding must not be set to null");
    }
    encoding_ = encoding;
  }
}
