package iaik.pki.store.revocation.archive.db;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.revocation.archive.Archive;
import iaik.pki.store.revocation.archive.ArchiveException;
import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Archive for storage and retrieval of revocation data to and
 * from a SQL Data Base.<br>
 * The CRLs are stored in the table <code>crl_table</code>, keyed
 * by the hash of the distribution point URI and the CRL date.
 * This base class expects the table to exist already; subclasses
 * may create it.
 */
public class DataBaseArchive implements Archive {
   
    // properties resource path
    protected final static String PROPERTIES 
        = "iaik/pki/store/revocation/archive/db/DataBaseArchive.properties";
    
    // The Crl_Table name and its columns
    protected final static String CRL_TABLE = "crl_table",
    	CRL_URI_COLUMN = "uri", CRL_URI_HASH_COLUMN = "uri_hash",
    	CRL_DATE_COLUMN = "crl_date", CRL_CRL_COLUMN = "crl";
    
    // Supported revocation data types
    protected final static Set SUPPORTED_TYPES = new HashSet(Arrays.asList(new String[] {
    	"crl", }));
    
   
    
    /** The logger. */
    protected static Log log_ = LogFactory.getLog("pki");
    
    /** parameters */
    protected DataBaseArchiveParameter params_;
    
    // The database connection.
    protected Connection dbConnection_;
    
    // Database Statements.
    protected PreparedStatement
    	addDistributionPoint_, // insert a CRL entry
    	begin_, // begin transaction
    	commit_, // commit transaction
    	createCRLTable_, // create CRL table 
    	createCRLURITable_, // create URI table 
    	deleteOldCRLs_, // delete all CRLs that are older than a given time.
    	getCRL_, // retrieve a CRL for a uri and date range
    	getDistributionPoints_, //get URIs that are stored in the CRL table.
    	insertCRLURITable_, // insert tuple in URI table
    	isAlreadyInDB_, // test return value: true if CRL(URI, date) already in DB
    	rollback_; // rollback transaction
    
    //flag indicating whether the database tables are to be created
    protected boolean createTables_ = false;
    
    /**
     * Constructor.<p>
     * Tries to establish the DB connection; if that fails, the
     * connection is established on the first call of an archive method.
     * @throws NullPointerException if <code>params==null</code>
     * @param params The connection and --if required-- server/db
     *              parameters. 
     * @param tid context/transaction id for logging purposes.
     * @throws DBArchiveException 
     */
    public DataBaseArchive(DataBaseArchiveParameter params, TransactionId tid) throws DBArchiveException {
        // false: tables are expected to exist
        this.createTables_ = false;
        
        // Only a null params aborts construction. A failed connection is swallowed below and
        // retried on the first archive call.
        if (params == null) {
            throw new NullPointerException("Parameters mustn't be null");
        }
        this.params_ = params;
        
        try {
            // Any DBArchiveException is discarded, so an unreachable database does not stop the
            // object from being created.
            initialize(tid);
        } catch (DBArchiveException ax) {
            // initialization is retried lazily on first use
        }
    }
    
    /**
     * Constructor that includes a flag whether the DB tables are to be created
     * @param params archive params
     * @param createTables flag indicating whether to create the tables... 
     * @param tid tid
     * @throws DBArchiveException
     */
    protected DataBaseArchive(
    		DataBaseArchiveParameter params, boolean createTables, TransactionId tid) throws DBArchiveException {
        if (params == null) {
            throw new NullPointerException("Parameters mustn't be null");
        }
        
        // Unlike the public constructor, this one lets a subclass ask for createTables to run
        // during each (re)initialization.
        this.createTables_ = createTables;
        
        this.params_ = params;
        try {
            initialize(tid);
        } catch (DBArchiveException ax) {
            // initialization will first be done lazy
        }
    }
    
    /**
     * @return true if there is an open database connection
     */
    protected boolean isConnected() {
        // If isClosed itself fails, the connection is dropped so that the next initialize opens a
        // new one.
        if (this.dbConnection_ != null) {
            try {
                return !this.dbConnection_.isClosed();
            } catch (SQLException se) {
                this.dbConnection_ = null;
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Initializes the connection to the underlying database and
     * prepares the statements. Does nothing if the connection is
     * still open.
     * @param tid context/transaction id for logging purposes. 
     * @throws DBArchiveException
     */
    protected void initialize(TransactionId tid) throws DBArchiveException {
        try {
            try {
                // A connection that is still open returns early without re-preparing statements,
                // so the prepared statements stay tied to that connection.
                if (this.dbConnection_ == null) {
                    this.dbConnection_ = DriverManager.getConnection(this.params_.getJDBCUrl());
                } else {
                    try {
                        // check if the dbConnection is still valid
                        if (!this.dbConnection_.isClosed()) {
                            return;
                        } else {
                            this.dbConnection_ = DriverManager.getConnection(this.params_.getJDBCUrl());
                        }
                    } catch (SQLException s) {
                        // If the closed-state check fails, a fresh connection is opened instead of
                        // giving up.
                        this.dbConnection_ = DriverManager.getConnection(this.params_.getJDBCUrl());
                    }
                }
            } catch(Exception ex) {
                log_.debug(tid, "Error while initializing database archive." , ex);
                // The connection is cleared on any failure, so later calls go through the
                // getConnection path again.
                this.dbConnection_ = null;
                throw new DBArchiveException(
                    "Error while initializing database archive.", ex,
                    getClass().getName() + ":5");
            }
            
            // database connection established
            if (this.createTables_) {
                // create tables...
                createTables(this.dbConnection_);
        	}
            // prepare the statements
            Statement st = null;
            st = this.dbConnection_.createStatement();
            st.close();
            
            st = this.dbConnection_.createStatement();
            st.close();
            
            this.begin_ = this.dbConnection_.prepareStatement("BEGIN;");
            
            StringBuffer sb = null;
            
            // prepare the statement for retrieving the URIs that are 
            // stored in the data base
            sb = new StringBuffer("SELECT ");
            sb.append(CRL_URI_COLUMN);
            sb.append(" FROM ");
            sb.append(CRL_TABLE);
            
            this.getDistributionPoints_ = this.dbConnection_.prepareStatement(sb.toString());
            
            // prepare the statement for adding a distribution point = 
            // add an entry to the CRL table
            sb = new StringBuffer("INSERT INTO ");
            sb.append(CRL_TABLE);
            // Positional insert: values must follow the table's column order (uri, uri_hash, date,
            // crl), as the subclass DDL defines it.
            sb.append(" VALUES ( ? , ? , ? , ? ) "); 
            
            this.addDistributionPoint_ = this.dbConnection_.prepareStatement(sb.toString());
            
            // prepare the statement for isAlreadyInDB
            sb = new StringBuffer("SELECT ");
            sb.append(CRL_URI_COLUMN);
            sb.append(" FROM ");
            sb.append(CRL_TABLE);
            sb.append(" WHERE ");
            sb.append(CRL_URI_COLUMN); 
            sb.append("= ? AND ");
            sb.append(CRL_DATE_COLUMN);
            sb.append("= ? ");
            
            this.isAlreadyInDB_ = this.dbConnection_.prepareStatement(sb.toString());
            
            // prepare getCRL, newest CRL first
            sb = new StringBuffer("SELECT ");
            sb.append(CRL_CRL_COLUMN);
            sb.append(" FROM ");
            sb.append(CRL_TABLE);
            sb.append(" WHERE ");
            sb.append(CRL_URI_COLUMN);
            sb.append("= ? AND ");
            sb.append(CRL_DATE_COLUMN);
            // Both bounds are inclusive. A CRL dated exactly notBefore or exactly concernedDate
            // matches.
            sb.append(">= ? AND ");
            sb.append(CRL_DATE_COLUMN);
            sb.append("<= ? ");
            // Descending date order puts the newest matching CRL first; get reads only that first
            // row.
            sb.append("ORDER BY ");
            sb.append(CRL_DATE_COLUMN);
            sb.append(" DESC");
            
            this.getCRL_ = this.dbConnection_.prepareStatement(sb.toString());
            
            // prepare deleteOldCRLs_
            sb = new StringBuffer("DELETE FROM ");
            sb.append(CRL_TABLE);
            sb.append(" WHERE ");
            sb.append(CRL_DATE_COLUMN);
            sb.append("< ?");
            
            this.deleteOldCRLs_ = this.dbConnection_.prepareStatement(sb.toString());
            
        } catch (SQLException se) {
            // sql problem--> no connection
            log_.error(tid, "Cannot set up database connection", se);
            // Dropping the connection after a prepare failure makes the next call retry everything
            // from scratch.
            closeConnection();
            throw new DBArchiveException(
                    "Cannot set up database connection", se,
                    getClass().getName() + ":11");
        }
    }
    
    /* (non-Javadoc)
     * @see iaik.pki.store.revocation.archive.Archive#getArchiveType()
     */
    public String getArchiveType() {
        return "database";
    }
    
    /* (non-Javadoc)
     * @see iaik.pki.store.revocation.archive.Archive#getDistributionPoints
     */
    public synchronized Set getDistributionPoints(String type,TransactionId transactionId)
        throws ArchiveException {
        
        // Each public method reconnects lazily. If reconnecting fails, the DBArchiveException
        // reaches the caller.
        if (!isConnected()) {
            initialize(transactionId);
        }
        
        // A null type throws NullPointerException here. Only "crl" is supported.
        if (type.equals("crl")) {
            try {
                log_.debug(transactionId, this.getDistributionPoints_.toString(), null);
                
                // execute the query
                ResultSet rs = this.getDistributionPoints_.executeQuery();
                
                HashSet ret = new HashSet();
                while (rs.next()) {
                    ret.add(rs.getString(CRL_URI_COLUMN));
                }
                
                return ret;
            } catch (SQLException ex) {
                // After any SQL error the connection is discarded, and the next call reconnects
                // and re-prepares the statements.
                closeConnection();
                throw new ArchiveException(
                    "Error while executing Get-DistributionPoints-Query", ex,
                    getClass().getName() + ":1");
            }
        } else {
            throw new ArchiveException(
                "Unknown Revocation Source type.", null,
                getClass().getName() + ":0");
        }
    }
    
    /* (non-Javadoc)
     * @see iaik.pki.store.revocation.archive.Archive#getSupportedRevocationTypes()
     */
    public Set getSupportedRevocationTypes() {
        return SUPPORTED_TYPES;
    }
    
    /* (non-Javadoc)
     * @see iaik.pki.store.revocation.archive.Archive#add
     */
    public synchronized void add(
            String type, 
            String distributionPoint, 
            byte[] revocationData, 
            Date time,
            Collection supplementalData,
            TransactionId transactionId) throws ArchiveException {
        if (type == null) {
            throw new NullPointerException("Argument \"type\" must not be null.");
        }
        if (distributionPoint == null) {
            throw new NullPointerException("Argument \"distributionPoint\" must not be null.");
        }
        if (time == null) {
            throw new NullPointerException("Time must not be null");
        }
        
        if (!isConnected()) {
            initialize(transactionId);
        }
        
        if (type.equals("crl")) {
            try {
                // test if the entry is already in the DB
                this.isAlreadyInDB_.setString(1, distributionPoint);
                // The duplicate check matches on the URI and the timestamp, which has millisecond
                // precision; the table key uses the URI hash and the date.
                this.isAlreadyInDB_.setTimestamp(2, new Timestamp(time.getTime()));
                
                ResultSet rs = this.isAlreadyInDB_.executeQuery();
                
                // if resultSet isn't empty, return...
                if (rs.next()) {
                    log_.debug(transactionId, "Record (" + 
                            distributionPoint + ", " + time + 
                            ") already in DB", null);
                    return;
                }
                
                // set up the parameters...
                this.addDistributionPoint_.setString(1, distributionPoint);
                // The SHA1 hex digest is 40 characters, matching the CHAR(40) uri_hash column in
                // the subclass tables.
                this.addDistributionPoint_.setString(2, this.hashURI(distributionPoint));
                this.addDistributionPoint_.setTimestamp(3, new Timestamp(time.getTime()));
                
                // A null revocationData throws NullPointerException here, since it has no null
                // check above.
                ByteArrayInputStream inStream = new ByteArrayInputStream(revocationData);
                // For a ByteArrayInputStream, available() returns the full remaining length, so
                // the whole array is sent.
                this.addDistributionPoint_.setBinaryStream(4, inStream, inStream.available());
                
                log_.debug(transactionId, this.addDistributionPoint_.toString(), null);
                
                // execute the statement.
                this.addDistributionPoint_.execute();
            } catch (SQLException ex) {
                closeConnection();
                throw new ArchiveException(
                    "Error while executing Add-Distribution-Point Query", ex,
                    getClass().getName() + ":2");
            } catch (NoSuchAlgorithmException e) {
                // The connection is kept here, because a missing digest algorithm is not a
                // database failure.
                throw new ArchiveException(
                        "Error while executing Add-Distribution-Point Query", e,
                        getClass().getName() + ":2");
            }
        } else {
            throw new ArchiveException("Unknown Revocation Source Type", null, getClass().getName() + ":3");
        }
    }
    
    /* (non-Javadoc)
     * @see iaik.pki.store.revocation.archive.Archive#deleteOldArchiveEntries
     */
    public synchronized void deleteOldArchiveEntries( 
        String type,
        Date olderThan,
        TransactionId transactionId) 
        throws ArchiveException {
        if (!isConnected()) {
            initialize(transactionId);
        }
        // A null olderThan throws NullPointerException. The comparison is strict, so rows dated
        // exactly olderThan are kept.
        if (type.equals("crl")) {
            try {
                // set parameters 
                this.deleteOldCRLs_.setTimestamp(1, new Timestamp(olderThan.getTime()));
                
                log_.debug(transactionId, this.deleteOldCRLs_.toString(), null);
                
                // execute the statement
                this.deleteOldCRLs_.execute();
            } catch (SQLException ex) {
                closeConnection();
                throw new ArchiveException(
                    "Error while executing Delete-Old-DistributionPoints-Query", ex,
                    getClass().getName() + ":1");
            }
        } else {
            throw new ArchiveException(
                "Unknown Revocation Source type.", null,
                getClass().getName() + ":0");
        } 
    }
    
    /* (non-Javadoc)
     * @see iaik.pki.store.revocation.archive.Archive#get
     */
    public synchronized InputStream get(
        String type, 
        String distributionPoint,
        Date concernedDate,
        Date notBefore,
        TransactionId transactionId) throws ArchiveException {
        if (!isConnected()) {
            initialize(transactionId);
        }
        if (type.equals("crl")) {
            try {
                // set parameters 
                this.getCRL_.setString(1, distributionPoint);
                // concernedDate and notBefore must not be null. If notBefore is after
                // concernedDate, the range is empty and the method returns null.
                this.getCRL_.setTimestamp(2, new Timestamp(notBefore.getTime()));
                this.getCRL_.setTimestamp(3, new Timestamp(concernedDate.getTime()));
                
                log_.debug(transactionId, this.getCRL_, null);
                
                // execute the query, the newest matching CRL comes first
                ResultSet rs = this.getCRL_.executeQuery();
                // Null means no CRL for this URI falls within the date range. It is not an error.
                if (!rs.next()){
                    return null;
                }
                
                // The CRL is read fully and the result set closed, so the returned stream
                // does not depend on later executions of this statement.
                byte[] crl = rs.getBytes(CRL_CRL_COLUMN);
                rs.close();
                return (crl == null) ? null : new ByteArrayInputStream(crl);
            } catch (SQLException ex) {
                closeConnection();
                throw new ArchiveException(
                    "Error while executing Get-DistributionPoints-Query", ex,
                    getClass().getName() + ":1");
            }
        } else {
            throw new ArchiveException(
                "Unknown Revocation Source type.", null,
                getClass().getName() + ":0");
        } 
    }
    
    /**
     * Creates the DB tables. Does nothing here; subclasses override it.
     * @param con
     * @throws SQLException
     */
    protected void createTables(Connection con) throws SQLException {
    }
    
    /**
     * Closes the current database connection, if any, and clears it.
     */
    private void closeConnection() {
        if (this.dbConnection_ != null) {
            try {
                this.dbConnection_.close();
            } catch (SQLException e) {
                // the connection is discarded anyway
            }
        }
        this.dbConnection_ = null;
    }
    
    /**
     * Creates a hexadecimal string representation of the URI
     * using the SHA1 digest.
     * @param uri the URI as string
     * @return the hexdigest for the given String
     * @throws NoSuchAlgorithmException
     */
    protected String hashURI(String uri) throws NoSuchAlgorithmException {
        // "SHA1" is an alias accepted by the standard JCA providers. A 20-byte digest gives 40 hex
        // digits.
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        // getBytes uses the platform default charset, so non-ASCII URIs may hash differently on
        // other platforms.
        return Util.toString(sha1.digest(uri.getBytes()), "");
    }
}
