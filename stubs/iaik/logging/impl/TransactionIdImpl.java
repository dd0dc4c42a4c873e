// Stand-in for the maker's logging library (outside code): a transaction id holding a string.
// Plain data.
package iaik.logging.impl;

import iaik.logging.TransactionId;

public class TransactionIdImpl implements TransactionId {
  private final String id_;

  public TransactionIdImpl(String id) {
    id_ = id;
  }

  public String toString() {
    return id_;
  }
}
