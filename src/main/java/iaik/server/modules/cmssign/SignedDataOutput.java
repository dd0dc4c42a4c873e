package iaik.server.modules.cmssign;

import iaik.asn1.ObjectID;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedDataOutputStream;
import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.io.IOException;
import java.io.OutputStream;

/** 
 * Internal {@link iaik.cms.SignedDataOutputStream SignedDataOutputStream} that
 * rejects use after close and logs the SignedData once closed.
 */
class SignedDataOutput extends SignedDataOutputStream {

  /**
   * Internal LOG-instance.
   */
  private Log log_ = null;

  /**
   * Internal TransactionId
   */
  private TransactionId transactionId_;

  /**
   * True once a stream has been closed.
   */
  private boolean closed_ = false;

  /**
   * Constructor for SignedDataOutput.
   * @param out OutputStream
   * @param contentType ObjectID
   * @param mode int
   * @param securityProvider SecurityProvider
   * @param log Log
   * @param transactionId TransactionId
   */
  public SignedDataOutput(OutputStream out, ObjectID contentType, int mode, SecurityProvider securityProvider, Log log, TransactionId transactionId) {
    super(out, contentType, mode, securityProvider);
    this.log_ = log;
    this.transactionId_ = transactionId;
  }

  /**
   * See general contract.
   * @see iaik.cms.SignedDataOutputStream#write(byte[], int, int)
   */
  public void write(byte[] b, int off, int len)
      throws IOException {

    checkClosed();
    super.write(b, off, len);
  }

  /**
   * See general contract.
   * @see iaik.cms.SignedDataOutputStream#write(byte[])
   */
  public void write(byte[] b)
      throws IOException {

    // Routing through the three-argument write applies the closed check once. A null array throws
    // NullPointerException.
    this.write(b, 0, b.length);
  }

  /**
   * See general contract.
   * @see iaik.cms.SignedDataOutputStream#write(int)
   */
  public void write(int b)
      throws IOException {

    checkClosed();
    super.write(b);
  }

  /**
   * See general contract.
   * @see iaik.cms.SignedDataOutputStream#close()
   */
  public void close()
      throws IOException {

    // A second close throws IOException instead of being ignored.
    checkClosed();
    super.close();
    // The flag is set only after the superclass close returns, so if that close fails the stream
    // still counts as open.
    closed_ = true;

    // Any failure while rendering or logging the SignedData is swallowed, so debug output cannot
    // turn a completed close into an error.
    if (log_.isDebugEnabled()) {
      try {
        StringBuffer buf = new StringBuffer();
        buf.append(
            "SignedData processing finished:\n");
        buf.append(toString(true));
        log_.debug(transactionId_, buf.toString(), null);
      } catch (Throwable t) {
        // don't care
      }
    }
  }

  /**
   * See general contract.
   * @see iaik.cms.SignedDataOutputStream#flush()
   */
  public void flush()
      throws IOException {

    // The superclass flush is not called. Before close this does nothing, and after close it
    // throws.
    checkClosed();
  }

  /**
   * Checks whether the Stream is open.
   * 
   * @throws IOException
   *           Thrown if the Stream is already closed.
   */
  private void checkClosed()
      throws IOException {

    if (closed_) {
      throw new IOException("Stream already closed!");
    }
  }
}
