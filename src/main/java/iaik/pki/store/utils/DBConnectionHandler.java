package iaik.pki.store.utils;

import iaik.logging.TransactionId;
import iaik.pki.PKIException;

import java.sql.Connection;

/**
 * Opens the database connection of a store and makes the tables the store needs.
 */
public interface DBConnectionHandler {

  /**
   * Connects to the database if no connection is open, and creates the missing tables.
   *
   * @param transactionId a unique identifier for maintaining state.
   * @throws PKIException if the database cannot be reached or set up
   */
  void initialize(TransactionId transactionId) throws PKIException;

  /**
   * Returns the open connection.
   *
   * @param transactionId a unique identifier for maintaining state.
   * @return the connection, or null if none is open
   * @throws PKIException if the connection cannot be returned
   */
  Connection getDBConnection(TransactionId transactionId) throws PKIException;
}
