package iaik.pki.store.certstore.db;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.PKIRuntimeException;
import iaik.pki.store.certstore.AbstractCertStore;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Stores certificates in two tables: TABLES[0] maps a hash of the subject DN to a Cert_ID, and
 * TABLES[1] maps that Cert_ID to the DER bytes. Cert_ID is the certificate's SHA-1 fingerprint as
 * a string. Subclasses create the tables by overriding createTables and setting createDB_.
 */
public class DBCertStore extends AbstractCertStore {

  /**
   *  Constant array containing the table names.
   */
  protected static final String[] TABLES =
    new String[] {"dn_table", "certificates"};

  /**
   *  This objects MessageDigest.
   */
  protected MessageDigest md_;

  /**
   *  DB initialisation flag.
   */
  protected boolean createDB_;

  /**
   *  This objects parameters.
   */
  protected DBCertStoreParameters params_;

  /**
   *  This objects readOnly flag.
   */
  protected boolean isReadOnly_;

  /**
   *  The DB connection this classes used.
   */
  protected Connection dbConnection_;

  /**
   *  SQL statement used for adding entries to the DN table.
   */
  protected PreparedStatement insertDNTable_;

  /**
   *  SQL statement used for adding entries to the certificates table.
   */
  protected PreparedStatement insertCertificates_;

  /**
   *  SQL query used to check if a cert is already in the DB.
   */
  protected PreparedStatement alreadyInDB_;

  /**
   *  SQL query used to select certificate IDs by subject DN.
   */
  protected PreparedStatement selectDNTable_;

  /**
   *  SQL query used to select certificate from DB.
   */
  protected PreparedStatement selectCertificates_;

  /**
   *  SQL query used to delete an entry from DB.
   */
  protected PreparedStatement deleteDNTableEntry_;

  /**
   *  SQL query used to delete an entry from DB.
   */
  protected PreparedStatement deleteCertificateTableEntry_;

  /**
   *  Init constructor.<br>
   *
   *  @param params Parameters to be used.
   *  @param tid The transaction id for logging.
   *
   *  @throws DBCertStoreException If the message digest can't be initialized.
   */
  public DBCertStore(final DBCertStoreParameters params, final TransactionId tid)
    throws DBCertStoreException
  {
    if (params == null) {
      throw new NullPointerException("Parameters mustn't be null");
    }
    try {
      // One digest instance is shared by every call, which is why createDN is synchronized.
      md_ = MessageDigest.getInstance("SHA1");
    } catch (NoSuchAlgorithmException x) {
      log_.fatal(tid, "Can't get an Message Digest instance", x);
      throw new DBCertStoreException("Can't init hash", x,
                                                 getClass().getName() + ":1");
    }
    params_ = params;
    isReadOnly_ = params.isReadOnly();
    // Tables are never created here; a subclass must set this flag and override createTables.
    createDB_ = false;
  }

  /**
   *  Returns the info, if the db is already connected.
   *
   */
  protected boolean isConnected() {
    // If isClosed itself fails, the connection is dropped so that the next call reconnects.
    if (dbConnection_ != null) {
      try {
        return !dbConnection_.isClosed();
      } catch (SQLException sqle) {
        dbConnection_ = null;
      }
    }
    return false;
  }

  /**
   *  Initialize our DB and all its tables and connections
   *
   *  @param tid The transaction id for logging.
   *
   *  @throws DBCertStoreException If the database can't be accessed.
   */
  protected void initialize(TransactionId tid)
    throws DBCertStoreException
  {
    try {
      // connect to DB
      try {
      // An open connection returns early, so statements are prepared only after a (re)connect.
      if (dbConnection_ == null) {
        dbConnection_ = DriverManager.getConnection(params_.getJDBCUrl());
      } else {
        try {
          if (!dbConnection_.isClosed()) {
            return;
          } else {
            dbConnection_ = DriverManager.getConnection(params_.getJDBCUrl());
          }
        } catch (SQLException s) {
          dbConnection_ = DriverManager.getConnection(params_.getJDBCUrl());
        }
      }
      } catch (Exception ex) {
        // Clearing the connection makes the next call try to connect again instead of reusing a
        // broken one.
        dbConnection_ = null;
        throw new DBCertStoreException("Can't connect to database", ex,
          getClass().getName() + ":97");
      }
      // create Tables if not in read only mode and createDB flag is set
      if (!isReadOnly_ && createDB_) {
        // The base createTables throws PKIRuntimeException, which is unchecked and is not caught
        // below.
        createTables(dbConnection_);
      }
      // prepare necessary jdbc statements
      dbConnection_.createStatement().close();
      // The positional inserts rely on the column order the subclasses create: (Subject_DN,
      // Cert_ID) and (Cert_ID, DER_Certificate).
      StringBuffer sb = new StringBuffer("INSERT INTO ");
      sb.append(TABLES[0]);
      sb.append(" VALUES ( ? , ? )");
      insertDNTable_ = dbConnection_.prepareStatement(sb.toString());
      sb = new StringBuffer("INSERT INTO ");
      sb.append(TABLES[1]);
      sb.append(" VALUES ( ? , ? )");
      insertCertificates_ = dbConnection_.prepareStatement(sb.toString());
      sb = new StringBuffer("SELECT Cert_ID FROM ");
      sb.append(TABLES[0]);
      sb.append(" WHERE Cert_ID = ?");
      // A certificate counts as stored when its Cert_ID is in the DN table; the certificates table
      // is not checked.
      alreadyInDB_ = dbConnection_.prepareStatement(sb.toString());
      sb = new StringBuffer("SELECT Cert_ID FROM ");
      sb.append(TABLES[0]);
      sb.append(" WHERE Subject_DN = ?");
      selectDNTable_ = dbConnection_.prepareStatement(sb.toString());
      sb = new StringBuffer("SELECT DER_Certificate FROM ");
      sb.append(TABLES[1]);
      sb.append(" WHERE Cert_ID = ? ");
      selectCertificates_ = dbConnection_.prepareStatement(sb.toString());
      sb = new StringBuffer("DELETE FROM ");
      sb.append(TABLES[0]);
      sb.append(" WHERE Cert_ID = ? ");
      deleteDNTableEntry_ = dbConnection_.prepareStatement(sb.toString());
      sb = new StringBuffer("DELETE FROM ");
      sb.append(TABLES[1]);
      sb.append(" WHERE Cert_ID = ? ");
      deleteCertificateTableEntry_ = dbConnection_.prepareStatement(sb.toString());
    } catch (SQLException e) {
      // Any statement failure drops the connection, so the next call reconnects and prepares
      // everything again.
      try {
        dbConnection_.close();
      } catch (SQLException ignore) {
      }
      dbConnection_ = null;
      log_.error(tid, "Cannot access database", e);
      throw new DBCertStoreException("Can't connect to database", e,
                                                 getClass().getName() +":1");
    }
  }

  /**
   *  DB initialisation method.
   *
   *  @param con Connection to use for creation.
   *
   *  @throws SQLException If creation fails.
   */
  protected void createTables(Connection con)
    throws SQLException
  {
    throw new PKIRuntimeException("Not implemented for this database type",
                                                 null,
                                                 getClass().getName() + ":1");
  }
  
  /**
   * Returns the hash of <code>dn</code>. <code>dn</code> is the RFC
   * 2253 string represantation of a DN.
   */
  protected synchronized String createDN(String dn) {
    // Hashes the DN string's bytes in the platform default charset. The 20-byte SHA-1 result is
    // stored in CHAR(40) columns, two characters per byte.
    return hashToString(md_.digest(dn.getBytes()));
  }
  
  /**
   * Returns <code>hash</code> as string. 
   */
  protected static String hashToString(byte[] hash) {
    return (Util.toString(hash, 0, hash.length, ""));
  }
  
  //-----------------------------------------------------------
  // implementation of the CertStore interface
  //-----------------------------------------------------------

  /**
   * Returns parameters used by this CertStore.
   *
   * @return The parameters used by this CertStore.
   * @see CertStoreParameters
   * @param tid The transaction id for logging.
   */
  public CertStoreParameters getParameters(TransactionId tid) {
    return params_;
  }
  
  /**
   * Returns the certificates that match the specified selector. 
   *
   * @param selector A filter for selecting certificates from this CertStore.
   * @return The certificates found.
   * @exception NullPointerException is thrown if selector is null.
   * @exception CertStoreException is thrown if certificates could not be 
   *                               retrieved from storage.
   * 
   */
  public X509Certificate[] getCertificates(CertSelector selector, 
                                           TransactionId tid)
    throws CertStoreException
  {
    if (selector == null) {
      throw new NullPointerException("CertSelector must not be null");
    }
    // The connection and the prepared statements are shared members, so the whole lookup runs
    // under this lock.
    synchronized (this) {
      if (!isConnected()) {
        initialize(tid);
      }
      // create a collections.ArrayList and fill it while enumeration
      ArrayList results = new ArrayList();
      try {
        // Only the subject DN narrows the query. Every other criterion is applied by
        // selector.matches on each decoded certificate.
        String dn =
          createDN(selector.getSubjectDN(tid).getRFC2253String());
        selectDNTable_.setString(1, dn);
        ResultSet rs = selectDNTable_.executeQuery();
        while (rs.next()) {
          // execute sql query
          String id = rs.getString("Cert_ID");
          selectCertificates_.setString(1, id);
          ResultSet certResult = selectCertificates_.executeQuery();
          // A DN row without a matching certificate row is logged and skipped, so the lookup does
          // not fail.
          if (certResult.next()) {
            // create certificate
            X509Certificate cert = new X509Certificate(certResult.getBytes("DER_Certificate"));
            if (selector.matches(cert, tid)) {
              results.add(cert);
            }
          } else { 
            // something went terribly wrong
            // the DN was in the DN table but the certificate 
            // was not in the Certificates table
            log_.error(null, "database inconsistency", null);
          }
          certResult.close();
        }
        rs.close();
      } catch (Exception e) {
        // Any failure, including decoding a stored certificate, drops the connection and discards
        // partial results.
        try {
          dbConnection_.close();
        } catch (SQLException ignore) {
        }
        dbConnection_ = null;
        throw new DBCertStoreException("Can't get certificate", e,
                                       getClass().getName() + ":3");
      }
      // return all matching certs as an array
      X509Certificate[] ret = new X509Certificate[results.size()];
      return ((X509Certificate[]) results.toArray(ret));
    }
  }

  /**
   * Attaches a new certificate to this CertStore. Note that a certificate can be
   * attached even when the subject of this certificate is unknown.
   * 
   * @param cert The new certificate.
   * @param tid The transaction id for logging.
   * @exception NullPointerException is thrown if cert is null.
   * @exception CertStoreException is thrown if cert could not be attached to 
   *            this CertStore.
   */
  public void storeCertificate(final X509Certificate cert, final TransactionId tid)
    throws CertStoreException
  {
    synchronized (this) {
      if (cert == null) {
        throw new NullPointerException("Argument \"cert\" must not be null.");
      }
      if (isReadOnly_) {
        throw new DBCertStoreException("Can't store to read only DB", null,
          getClass().getName() + ":3");
      }
      if (!isConnected()) {
        initialize(tid);
      }
      try {
        // check if already in DB
        byte[] hash = cert.getFingerprintSHA();
        String sha1 = hashToString(hash);
        alreadyInDB_.setString(1, sha1);
        ResultSet rs = alreadyInDB_.executeQuery();
        if (rs.next()) {
          log_.debug(tid, "Certificate: " +
            hashToString(cert.getFingerprintSHA())
            + " already in db", null);
          rs.close();
          return;
        }
        rs.close();
        // if not in the db then store it
        // first, store to DnTable
        insertDNTable_.setString(1, createDN(((Name) cert.getSubjectDN()).getRFC2253String()));
        insertDNTable_.setString(2, sha1);
        // Autocommit is switched off so that both inserts commit together or are rolled back
        // together.
        dbConnection_.setAutoCommit(false);
        insertDNTable_.execute();
        // second, store to certificates-table
        insertCertificates_.setString(1, sha1);
        insertCertificates_.setBytes(2, cert.toByteArray());
        insertCertificates_.execute();
        dbConnection_.commit();
        dbConnection_.setAutoCommit(true);
      } catch (Exception e) {
        try {
          // If the rollback fails, the connection is dropped, and the exception carries the
          // original store error.
          dbConnection_.rollback();
        } catch (SQLException e1) {
          dbConnection_ = null;
          throw new DBCertStoreException("Rollback of failed store method didn't work", e,
            getClass().getName() + ":3");
        }
        throw new DBCertStoreException("Can't store certificate", e,
          getClass().getName() + ":2");
      }
    }
  }

  /**
   * Gets a String identifier that uniquely identifies this CertStore. 
   * 
   * @return The identifier.
   * @param tid The transaction id for logging.
   */
  public String getUniqueID(final TransactionId tid) {
    // Stores that use the same JDBC URL report the same ID.
    return params_.getJDBCUrl();
  }
  
  /**
   * Returns true if certificate storage is read-only. 
   * 
   * @param tid The transaction id for logging.
   * @return <code>true</code> if certificate store is read only, 
   *         <code>false</code> otherwise.
   */
  public boolean isReadOnly(final TransactionId tid) {
    return isReadOnly_;
}

  /**
   * Removes a certificate from this CertStore. 
   * 
   * @param cert The certificate to remove.
   * @param tid The transaction id for logging.
   * @exception CertStoreException is thrown if cert could not be removed from 
   *            this CertStore.
   */
  protected boolean removeCertificate(final X509Certificate cert, final TransactionId tid)
    throws CertStoreException
  {
    synchronized (this) {
      if (!isConnected()) {
        initialize(tid);
      }
      // get hash
      String hashString = hashToString(cert.getFingerprintSHA());
      // execute delete statements
      try {
        // check if already in DB
        alreadyInDB_.setString(1, hashString);
        ResultSet rs = alreadyInDB_.executeQuery();
        if (rs.next()) {
          log_.debug(tid, "Deleting dn entry", null);
          deleteDNTableEntry_.setString(1, hashString);
          // Both deletes run in one transaction, so a failure between them is rolled back.
          dbConnection_.setAutoCommit(false);
          deleteDNTableEntry_.executeUpdate();
          log_.debug(tid, "Deleting certificate entry", null);
          deleteCertificateTableEntry_.setString(1, hashString);
          deleteCertificateTableEntry_.executeUpdate();
          dbConnection_.commit();
          dbConnection_.setAutoCommit(true);
          rs.close();
          return true;
        } else {
          log_.info(tid, "Certificate not in DB", null);
          rs.close();
          return false;
        }
      } catch (SQLException sqle) {
        try {
          dbConnection_.rollback();
        } catch (SQLException e1) {
          // A failed rollback drops the connection so that the next call reconnects.
          dbConnection_ = null;
          throw new DBCertStoreException("Rollback of failed remove method didn't work", 
                                         e1,
                                         getClass().getName() + ":10");
        }
        throw new CertStoreException("Can't remove certificate from db", sqle,
                                     getClass().getName() + ":5");
      }
    }
  }
}
