/*
 * Supplies the PostgreSQL CRL table for the archive: the constructor enables table creation, and
 * createTables first looks up the pg_class catalog, issuing CREATE TABLE only when no relation
 * with the CRL table's name exists, since a plain CREATE TABLE fails on an existing table.
 */
package iaik.pki.store.revocation.archive.db;

import iaik.logging.TransactionId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A PostgreSQL archive.
 */
public class PostgreSQLDBArchive extends DataBaseArchive {
    
    public PostgreSQLDBArchive(DataBaseArchiveParameter params, TransactionId tid) throws DBArchiveException {
        super(params, true, tid);
    }
    
    @Override
    protected void createTables(Connection con) throws SQLException {
        StringBuffer sb = new StringBuffer();
        // The lookup matches the lowercase name, which is how PostgreSQL stores the unquoted
        // identifier used in CREATE TABLE.
        sb.append("select relname from pg_class where relname='");
        sb.append(CRL_TABLE);
        sb.append("'");
        
        PreparedStatement existsTable = con.prepareStatement(sb.toString());
        
        ResultSet rs = existsTable.executeQuery();
        
        // create the table only if it doesn't exist yet
        if (!rs.next()) {
            sb = new StringBuffer("CREATE TABLE ");
        
            sb.append(CRL_TABLE);
            sb.append(" ");
            sb.append("( ");
            sb.append(CRL_URI_COLUMN);
            sb.append(" TEXT NOT NULL, ");
        
            sb.append(CRL_URI_HASH_COLUMN);
            sb.append(" CHAR(40) NOT NULL, ");
                    
            // The unquoted names CRL_Date and Crl fold to crl_date and crl, the column names the
            // base queries use.
            sb.append("CRL_Date");
            sb.append(" TIMESTAMP NOT NULL, ");
            
            sb.append("Crl");
            // bytea holds the CRL bytes written through setBinaryStream and read through
            // getBytes.
            sb.append(" bytea,");
            
            // The key is the 40-character SHA-1 hex of the URI plus the date, so one row is kept
            // per URI hash and timestamp.
            sb.append(" PRIMARY KEY(");
            sb.append(CRL_URI_HASH_COLUMN);
            sb.append(", ");
            sb.append("CRL_Date");
            sb.append("))");
            
            Statement st = con.createStatement();
            
            st.execute(sb.toString());
            st.close();
        }
        rs.close();
        existsTable.close();
    }
}
