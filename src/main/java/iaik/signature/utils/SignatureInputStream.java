package iaik.signature.utils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Wraps an InputStream so that bytes read can be fed to a Signature. Only bytes actually returned
 * by the wrapped stream are passed to update(), and only while on_ is true.
 */
public class SignatureInputStream extends FilterInputStream {

  /**
   * on_ starts true, so a new stream updates the signature from the first read onward.
   * passThroughClose_ decides whether close() also closes the wrapped stream.
   */
  protected boolean on_ = true, passThroughClose_;
  protected Signature signatureEngine_;
  /**
   * isAtEOF_ is set when the wrapped stream reports end of data, by -1 or by EOFException. Once
   * set, it is never cleared. isClosed_ only records that close() was called, and no read checks
   * it.
   */
  protected boolean isAtEOF_, isClosed_;
  /**
   * This counts only bytes that were passed to the signature. It is an int, so it wraps to a
   * negative value after Integer.MAX_VALUE bytes.
   */
  protected int bytesProcessed_;

  // Create a Signature Input Stream using the given Signature object to update the signature engine. Calls to the
  // input streams read methods automatically update the signature engine. Passing true for the passThroughClose
  // parameter automatically passes calls to the close method through to the data input stream. Passing false will
  // cause the close method to just set the internal close flag but not closing the data input stream.
  // Note: the signature engine must have already been initialized before using with this stream (via
  // Signature.initSign(...) or Signature.initVerify(...) method.  For signing, the caller can then call
  // Signature.sign() when the end of the data stream has been reached to get the signature.  For verification, the
  // caller can call Signature.verify() after the end of the data stream has been reached to verify the signature.
  // Note: you can turn on and off the updating of the signature engine when calling various read methods. Simply by
  // calling setOn(false). Calling setOn(true) will cause the read methods to update the signature engine.
  // Wraps a given InputStream and a signature engine (Signature).
  // @param data the data stream to read data from
  // @param signatureEngine the signature engine to use to update the signature
  // @param passThroughClose if true passes calls to the close() method through to the underlying data stream
  // @throws NullPointerException if data or signatureEngine are null.
  public SignatureInputStream(InputStream data, Signature signatureEngine, boolean passThroughClose) {
    // super() must come first, so the wrapped stream is stored before it is checked for null. The
    // check that follows still rejects a null argument.
    super(data);
    if (data == null) { throw new NullPointerException("Argument \"data\" must not be null."); };
    // The engine is set through the setter so the constructor and later replacement share the same
    // null check.
    setSignature(signatureEngine);
    passThroughClose_ = passThroughClose;
  }


  // Get the Signature being used to update during data stream reading operations.
  // @return the underlying Signature object for this stream.
  public Signature getSignature() {
    return signatureEngine_;
  }


  // Set the Signature being used to update during data stream reading operations.
  // @param signatureEngine the signature object to set for this stream.
  // @throws NullPointerException if signatureEngine is null.
  public void setSignature(Signature signatureEngine) {
    if (signatureEngine == null) { throw new NullPointerException("Argument \"signatureEngine\" must not be null."); };
    this.signatureEngine_ = signatureEngine;
  }


  // Read the next byte of data from the input stream.  A close of the stream encountered in the read is propagated
  // up to the caller.  Likewise, any I/O error is also propagated on to the caller.  After returning from a successful
  // read, the internal signature object is updated with the byte value.  If the signature object throws a
  // SignatureException when it is updated, a corresponding IOException will be thrown to the caller.
  // Note: the signature processing can be turned on and off via the setOn() method.  So, even though a caller may
  // have called the read() method, it does not mean the signature object was updated.  This is the case when the
  // on_ flag is set to false.  This is useful for time when you do not want the signature to be updated with an
  // actual data value read  (e.g. reading the signature itself, checksums, etc).
  // @return the next byte read from the stream and used to update the signature object.
  // @throws EOFException if EOF occurs while reading a byte from the input stream.
  // @throws IOException if an I/O error occurs or if a SignatureException is thrown when updateing the signature
  // object with a byte read from the stream.
  public int read() throws IOException {
    // read the next byte from the stream. should be
    // positive, if stream is not exhausted.
    int temp = -1;
    try {
      // A result of -1 means end of stream and must not reach update(). Every other result is an
      // unsigned byte value from 0 to 255.
      if ((temp = in.read()) > -1) {
        // pass the byte to the SignatureEngine, to
        // update the signature computation.
        if (on_) {
          try {
            // The cast keeps the low 8 bits, so a read value of 200 is passed as the signed byte
            // -56. This is the same bit pattern the stream returned.
            signatureEngine_.update((byte) temp);
            bytesProcessed_++;
          }
          catch (SignatureException se) {
            // The SignatureException is rethrown as an IOException so that read() keeps the
            // InputStream signature. Only the message text of the cause is kept. The byte has
            // already been taken from the wrapped stream, so it is lost to both the caller and the
            // signature.
            throw new IOException("Error updating signature engine: " + se.toString());
          }
        }
      }
      else {
        isAtEOF_ = true;
      }
    }
    catch (EOFException eofe) {
      // EOF is recorded before the exception is rethrown, so isStreamAtEOF() stays accurate for
      // callers that catch it.
      isAtEOF_ = true;
      throw eofe;
    }
    // return the byte read.
    return temp;
  }


  // Read a byte array of data from the input stream.  A close of the stream encountered in the read is propagated
  // up to the caller.  Likewise, any I/O error is also propagated on to the caller.  After returning from a successful
  // read, the internal signature object is updated with the byte data read.   If the signature object throws a
  // SignatureException when it is updated, a corresponding IOException will be thrown to the caller.
  // Note: the signature processing can be turned on and off via the setOn() method.  So, even though a caller may
  // have called one of the read methods, it does not mean the signature object was updated.  This is the case when the
  // on_ flag is set to false.  This is useful for time when you do not want the signature to be updated with an
  // actual data values read  (e.g. reading the signature itself, checksums, etc).
  // @param dataBuffer the byte array to read into
  // @param bufferOffset the start of the data to read
  // @param bufferLength the number of bytes to read
  // @return the number of bytes read from the stream and used to (optionally) update the signature object.
  // @throws EOFException if EOF occurs while reading a byte from the input stream.
  // @throws IOException if an I/O error occurs or if a SignatureException is thrown when updateing the signature
  // object with a byte read from the stream.
  public int read(byte[] dataBuffer, int bufferOffset, int bufferLength) throws IOException {
    int length = -1;
    // read the next length bytes from the stream
    try {
      // A request for 0 bytes normally returns 0. That updates the signature with nothing and does
      // not count as EOF.
      length = in.read(dataBuffer, bufferOffset, bufferLength);
      if (length > -1) {
        // pass the bytes to the SignatureEngine, to
        // update the signature computation.
        if (on_) {
          try {
            // Only the bytes actually read are signed: the slice from bufferOffset up to
            // bufferOffset+length. For example, asking for 100 bytes and getting 40 signs just
            // those 40 bytes.
            signatureEngine_.update(dataBuffer, bufferOffset, length);
            bytesProcessed_ += length;
          }
          catch (SignatureException se) {
            throw new IOException("Error updating signature engine: " + se.toString());
          }
        }
      }
      else {
        // A return of -1 marks EOF, and nothing is passed to the signature.
        isAtEOF_ = true;
      }
    }
    catch (EOFException eofe) {
      isAtEOF_ = true;
      throw eofe;
    }

    return length;
  }


  // Read in a byte array from the stream. The data will be filled with length number of bytes.  This is a convenience
  // method calling read(data, 0, data.length).
  // @param data the array to read the data into, must not be null.
  // @return the number of bytes read
  // @exception IOException if there are problems reading data.
  public int read(byte[] data) throws IOException {
    // A null array throws NullPointerException here, before the wrapped stream is touched.
    return (read(data, 0, data.length));
  }


  // Check to see if bytes read from the input stream in any of the read methods will be processed to update the
  // underlying signature engine.  If this method returns true then an update of the signature engine will occur after
  // reading the next byte or bytes.  If this method returns false then the bytes read will not update the signature
  // engine.  This can be used to pause updating the signature as reading portions of the stream (e.g. checksums).
  // @return true if the signature engine is currently on an being updated.
  public boolean isOn() {
    return on_;
  }


  // Turn on or off signature processing during read of bytes from the stream.  This on/off state is checked whenever
  // bytes are read from the input stream.  If it is true then the signature engine is updated with the data read from
  // the stream.  If it is false then the signature engine is not updated with the data read from the stream.  This
  // allows the use of stream operations for other purposes rather than just for processing with the signature.
  // @param on controls the on/off state of the signature engine.
  // @return the previous on flag state.
  public boolean setOn(boolean on) {
    // The old state is returned so a caller can pause signing around a section and then restore
    // what was there before.
    boolean ret = on_;
    on_ = on;
    return ret;
  }


  // Has the underlying stream encountered the end of the data while performing a read operation.
  // @return true if the end of stream has been encountered.
  public boolean isStreamAtEOF() {
    return isAtEOF_;
  }


  // Get the number of bytes processed by the signature object from this stream.  The number returned is the total
  // number of bytes read from the stream and used by the signature object to update the state of the signature being
  // generated.
  // @return the number of bytes processed by the signature object.
  public int getBytesProcessed() {
    return bytesProcessed_;
  }


  // Reset the number of bytes processed by the signature object to zero.  Can be used to clear the value to allow
  // a intervale count of bytes spanning a set of stream read operations.
  // @return the number of bytes processed before the reset.
  public int clearBytesProcessed() {
    // Returns the count from before the reset, so one call both reads and clears the count for a
    // section.
    int oldRead = bytesProcessed_;
    bytesProcessed_ = 0;
    return oldRead;
  }


  // Closes this input stream by setting the close flag.  If the passThroughClose flag set in the constructor is true
  // then the close is also passed through to the data input stream; otherwise the data input stream is left open.
  public void close() throws IOException {
    // With passThroughClose_ false, the wrapped stream stays open and only isClosed_ changes.
    if (passThroughClose_) {
      in.close();
    }
    // The flag is set only after in.close() succeeds. If closing the wrapped stream throws,
    // isStreamClosed() still reports false.
    isClosed_ = true;
  }


  // Check to see if this stream has been closed via the close() method.
  // @return true if the stream has been marked closed, otherwise false.
  public boolean isStreamClosed() {
    return isClosed_;
  }


  // Return a string representation of this stream.  It include the toString() representation of the data input stream
  // and signature engine object associated with this stream.
  // @return the string representation of this class.
  public String toString() {
    StringBuffer ret = new StringBuffer(32);
    ret.append(in.toString());
    ret.append('|');
    ret.append(signatureEngine_.toString());
    return ret.toString();
  }
}
