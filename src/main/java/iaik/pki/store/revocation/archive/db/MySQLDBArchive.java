/*
 * Supplies the MySQL CRL table for the archive: the constructor enables table creation, so the
 * base initialize calls createTables after each new connection and before it prepares its
 * statements.
 */
package iaik.pki.store.revocation.archive.db;

import iaik.logging.TransactionId;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Advanced archive for mysql databases
 */
public class MySQLDBArchive extends DataBaseArchive {
    
    public MySQLDBArchive(
    		DataBaseArchiveParameter params, TransactionId tid) throws DBArchiveException {
        // If initialization fails here, the base constructor swallows the error and the next
        // archive call retries it.
        super(params, true, tid);
    }
    
    @Override
    protected void createTables(Connection con) throws SQLException {
        Statement stmt = con.createStatement();
        
        StringBuffer sb = new StringBuffer("CREATE TABLE  IF NOT EXISTS ");
        
        sb = new StringBuffer("CREATE TABLE  IF NOT EXISTS ");
        
        // Columns are declared in the order uri, uri_hash, date, CRL, because the base INSERT
        // supplies four positional values in that order.
        sb.append(CRL_TABLE);
        sb.append(" ");
        sb.append("( ");
        sb.append(CRL_URI_COLUMN);
        sb.append(" TEXT NOT NULL, ");
        
        sb.append(CRL_URI_HASH_COLUMN);
        sb.append(" CHAR(40) NOT NULL, ");
                
        sb.append("CRL_Date");
        sb.append(" DATETIME(3) NOT NULL, ");
        
        sb.append("Crl");
        sb.append(" LONGBLOB,");
        
        sb.append(" PRIMARY KEY(");
        sb.append(CRL_URI_HASH_COLUMN);
        sb.append(", ");
        sb.append("CRL_Date");
        sb.append("))");
        
        try {
            stmt.execute(sb.toString());
        } finally {
            stmt.close();
        }
    }

}
