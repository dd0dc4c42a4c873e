// Stand-in for the maker's logging library (outside code): the id that ties log lines to one call.
// An interface; TransactionIdImpl implements it, LogFactory prints it.
package iaik.logging;

public interface TransactionId {
}
