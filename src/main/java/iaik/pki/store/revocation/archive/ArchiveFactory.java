package iaik.pki.store.revocation.archive;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.revocation.archive.db.DBArchiveException;
import iaik.pki.store.revocation.archive.db.DataBaseArchive;
import iaik.pki.store.revocation.archive.db.DataBaseArchiveParameter;
import iaik.pki.store.revocation.archive.db.MySQLDBArchive;
import iaik.pki.store.revocation.archive.db.PostgreSQLDBArchive;
import iaik.pki.utils.DBTypeParser;

import java.util.Hashtable;
import java.util.Map;

/**
 * Factory for Archive classes.<br>
 * by the <code>ArchiveConfiguration</code> it is possible to 
 * configure database archive instances.
 * <p>
 * The factory is a singleton object: it can be retrieved using 
 * ArchiveFactory.getInstance()
 */
public class ArchiveFactory {

    protected static Log log_ = LogFactory.getLog("pki");
    
    // singleton
    protected static volatile ArchiveFactory instance_;
    
    /**
     * Archives registered by their JDBC URL
     */
    protected Map archives_;
    
    /** The currently used Archive */
    protected Archive currentArchive_;
    
    /** Implemented Database types - used to resolve the DB type */
    protected static final String [] IMPLEMENTED_DB_TYPES = {
        "MYSQL",
        "POSTGRESQL",
    };
    
    /**
     * Constructor
     */
    protected ArchiveFactory() {
        // Hashtable rejects null keys and values, so every put into this map needs a non-null JDBC
        // URL and archive.
        archives_ = new Hashtable();
        currentArchive_ = null;
    }
    
    /**
     * Registers a database archive for a jdbc URL and makes it
     * the currently used archive.
     * @param jdbcURL The JDBC URL.
     * @param dbArchive The database archive to be
     * used for the given JDBC URL.
     * @throws NullPointerException If @param jdbcURL is null.
     */
    public synchronized void registerJDBCHandler(String jdbcURL, DataBaseArchive dbArchive){
        // The null check runs before any state changes, so a rejected call leaves the current
        // archive untouched.
        if (jdbcURL == null) {
            throw new NullPointerException("Argument \"jdbcURL\" must not be null.");
        }
        
        // The new archive becomes current even when another archive was already registered for
        // this URL; the map entry is then replaced.
        this.archives_.put(jdbcURL, dbArchive);
        
        currentArchive_ = dbArchive;
    }
    
    /**
     * @return the currently instantiated/active archive
     *      
     * @throws ArchiveException if there's no currently active
     *           Archive. An archive can be loaded for example, by
     *           configure.
     */
    public synchronized Archive getArchive() throws ArchiveException {
        // Null until configure or registerJDBCHandler succeeds; callers get an ArchiveException
        // here rather than a null archive.
        if (currentArchive_ == null)
            throw new ArchiveException(
                "Archive not yet configured",
                null,
                getClass().getName() + ":1");
        return currentArchive_;
    }
    
    /**
     * @return a singleton instance of this ArchiveFactory
     */
    public static ArchiveFactory getInstance() {
        // Double-checked locking: the unsynchronized first test avoids taking the class lock after
        // creation. The field is volatile, so a fully built instance is published; the inner test
        // under the lock is what prevents a second instance.
        if (instance_ == null) {
            synchronized(ArchiveFactory.class) {
                if (instance_ == null) {
                    instance_ = new ArchiveFactory();
                }
            }
        }
        return instance_;
    }
    
    /**
     * Set up the factory using the given ArchiveConfiguration
     * configuration.
     * <p><br>
     * The following is done:
     * <ul>
     * <li> check if ArchiveConfiguration type is "database"
     * <li> check if parameters are of type DataBaseArchiveParameter
     * <li> reuse an archive already registered for the JDBC URL
     * <li> otherwise initialize a database archive for the db type
     * </ul>
     * @param config The configuration containing the parameters for
     *      using the database-backed Archive.
     * @param tid context/transaction id for logging purposes. 
     * @throws ArchiveException if configuration contains illegal
     * parameters 
     */
    public synchronized void configure(
            ArchiveConfiguration config,
            TransactionId tid) throws ArchiveException {
        // The checks run in this order: null config, then type, then parameter class. The cast
        // below relies on the last check.
        if (config == null) {
            throw new NullPointerException("Configuration must not be null");
        } else if (!"database".equals(config.getType())) {
            throw new ArchiveException(
                    "Archive type " + config.getType() + " not supported", 
                    null, "iaik.pki.store.revocation.archive.ArchiveFactory:1");
        } else if (!(config.getArchiveParameters() instanceof DataBaseArchiveParameter)) {
            throw new ArchiveException(
                    "Illegal Archive Parameter Type", 
                    null, "iaik.pki.store.revocation.archive.ArchiveFactory:0");
        }
   
        // get JDBC URL & try to resolve known db type
        DataBaseArchiveParameter db = (DataBaseArchiveParameter) config.getArchiveParameters();
        String jdbcUrl = db.getJDBCUrl();
        // Hashtable would also throw on a null key; this check only gives a clearer message.
        if (jdbcUrl == null) {
            throw new NullPointerException("jdbc archive url must not be null");
        }
        
        // (a) check cache
        Archive arc = (Archive) this.archives_.get(jdbcUrl);
        // A cached archive is reused as is, so changing other parameters under the same JDBC URL
        // has no effect until the factory is reset.
        if (arc != null){
            this.currentArchive_ = arc;
            return;
        }
        // (b) try to load the implementation according to db type.
        this.currentArchive_ = getDBArchive(db, tid);
        this.archives_.put(jdbcUrl, this.currentArchive_);
    }
    
    /**
     * @param params The parameters of the database archive
     * @param tid TID
     * @return db archive for the given jdbc url.
     * @throws DBArchiveException
     */
    protected Archive getDBArchive(ArchiveParameter params, TransactionId tid) throws DBArchiveException {
        DataBaseArchiveParameter dbParams = (DataBaseArchiveParameter) params;
        // The lookup is case-insensitive, so "mysql" and "MySQL" both match. Array position 0
        // means MySQL and position 1 means PostgreSQL.
        String dbType = DBTypeParser.parseJDBCUrl(dbParams.getJDBCUrl());
        
        if ( dbType.equalsIgnoreCase(IMPLEMENTED_DB_TYPES[0])) {
            log_.info(tid, "Found mysql database url", null);
            return new MySQLDBArchive(dbParams, tid);
        } else if ( dbType.equalsIgnoreCase(IMPLEMENTED_DB_TYPES[1])) {
            log_.info(tid, "Found postgresql database url", null);
            return new PostgreSQLDBArchive(dbParams, tid);
        }
        
        // Unknown types fall back to the base class, which never creates tables, so crl_table must
        // already exist.
        log_.warn(tid, "Unsupported database type: " + dbType + " make sure the required tables already exist", null);
        return new DataBaseArchive(dbParams, tid);
    }
}
