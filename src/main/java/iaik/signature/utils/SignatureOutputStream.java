package iaik.signature.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Wraps an OutputStream so that bytes written can be fed to a Signature, but only while on_ is
 * true.
 */
public class SignatureOutputStream extends FilterOutputStream {

  /**
   * on_ starts true, so the signature includes every write until setOn(false) is called.
   */
  protected boolean on_ = true, passThroughClose_;
  protected Signature signatureEngine_;
  /**
   * isClosed_ only records that close() was called. Writes after close() still reach the wrapped
   * stream and the signature.
   */
  protected boolean isClosed_;
  /**
   * This counts bytes passed to the signature, not bytes written. It is an int and wraps after
   * Integer.MAX_VALUE bytes.
   */
  protected int bytesProcessed_;

  // Create a Signature Output Stream using the given Signature object to update the signature engine. Calls to the
  // output streams write methods automatically update the signature engine. Passing true for the passThroughClose
  // parameter automatically passes calls to the close method through to the data output stream. Passing false will
  // cause the close method to just set the internal close flag but not closing the data output stream.
  // Note: the signature engine must have already been initialized before using with this stream (via
  // Signature.initSign(...) or Signature.initVerify(...) method.  For signing this allows the caller to call
  // Signature.sign() when the complete data stream has been written to get the signature.  For verification, the caller
  // can call Signature.verify() after the complete data stream has been written to verify the signature.
  // Note: you can turn on and off the updating of the signature engine when calling various write methods. Simply by
  // calling setOn(false). Calling setOn(true) will cause the write methods to update the signature engine
  // @param data the data stream to write data to
  // @param signatureEngine the signature engine to use to update the signature
  // @param passThroughClose if true passes calls to the close() method through to the underlying data stream
  // @throws NullPointerException if data or signatureEngine are null.
  public SignatureOutputStream(OutputStream data, Signature signatureEngine, boolean passThroughClose) {
    // super() must come first, so the null check on data runs after the wrapped stream has been
    // stored.
    super(data);
    if (data == null) { throw new NullPointerException("Argument \"data\" must not be null."); };
    setSignature(signatureEngine);
    passThroughClose_ = passThroughClose;
  }


  // Get the Signature being used to update during data stream writing operations.
  // @return the underlying Signature object for this stream.
  public Signature getSignature() {
    return signatureEngine_;
  }


  // Set the Signature being used to update during data stream writing operations.
  // @param signatureEngine the signature object to set for this stream.
  // @throws NullPointerException if signatureEngine is null.
  public void setSignature(Signature signatureEngine) {
    if (signatureEngine == null) { throw new NullPointerException("Argument \"signatureEngine\" must not be null."); };
    this.signatureEngine_ = signatureEngine;
  }


  // Write a single data byte into the output stream.  After returning from the 'out' byte write, check the on_ flag to
  // see if updating the signature requested.  If the on_ flag is set to true, then can pass the data byte written on
  // to the SignatureEngine to update the signature computation.
  // @param dataByte the byte of data to write.   If the flag is set to true, then the data byte written is also passed
  // on to Signature Engine to update the signature computation.
  // @throws IOException if an I/O error occurs or an IOException of the FilterOutputStream class.
  public void write(int dataByte) throws IOException {
    // write the byte.
    out.write(dataByte);
    // pass the byte to the SignatureEngine, to
    // update the signature computation.
    if (on_) {
      // The signature is updated only after out.write succeeds. A failed write therefore leaves
      // the signature unchanged.
      try {
        // Only the low 8 bits of dataByte are used here, matching what OutputStream.write(int)
        // writes. For example, 0x1FF is signed as the byte 0xFF.
        signatureEngine_.update((byte) dataByte);
        bytesProcessed_++;
      }
      catch (SignatureException se) {
        // If this exception is thrown, the byte is already in the wrapped stream but not in the
        // signature. The written data and the signature then no longer match.
        throw new IOException("Error updating signature engine: " + se.toString());
      }
    }
  }


  // Write a array of data bytes into the output stream.  After returning from the 'out' byte array is written, check
  // the on_ flag to see if updating the signature is requested.  If the flag is set to true, then can pass the data
  // bytes written on to the SignatureEngine to update the signature computation.
  // @param data the byte data to write.  If the flag is set to true, then the data written is also passed on
  // to Signature Engine to update the signature computation.
  // @throws NullPointerException if data is null.
  // @throws IOException if an I/O error occurs or an IOException of the FilterOutputStream class.
  public void write(byte[] data, int offset, int length) throws IOException {
    // write the bytes.
    out.write(data, offset, length);
    // pass the bytes to the SignatureEngine, to
    // update the signature computation.
    if (on_) {
      // The write has already happened, so a failure in update() leaves the output ahead of the
      // signature.
      try {
        signatureEngine_.update(data, offset, length);
        // All of length is counted, because an OutputStream write either writes every byte or
        // throws.
        bytesProcessed_ += length;
      }
      catch (SignatureException se) {
        throw new IOException("Error updating signature engine: " + se.toString());
      }
    }
  }


  // Write a data buffer into the output stream.  This is a convenience method calling write(buffer, 0, buffer.length).
  // @param buffer the byte data to write.
  // @throws NullPointerException if buffer is null.
  // @throws IOException if an I/O error occurs or an IOException of the FilterOutputStream class.
  public void write(byte[] buffer) throws IOException {
    // A null buffer throws NullPointerException at buffer.length, before anything is written.
    write(buffer, 0, buffer.length);
  }


  // Check to see if bytes written to the output stream in any of the write methods will be processed to update the
  // underlying signature engine.  If this method returns true then an update of the signature engine will occur after
  // writeing the next byte or bytes.  If this method returns false then the bytes written will not update the signature
  // engine.  This can be used to pause updating the signature as writing portions of the stream (e.g. checksums).
  // @return true if the signature engine is currently on an being updated.
  public boolean isOn() {
    return on_;
  }


  // Turn on or off signature processing during write of bytes to the stream.  This on/off state is checked whenever
  // bytes are written to the output stream.  If it is true then the signature engine is updated with the data written to
  // the stream.  If it is false then the signature engine is not updated with the data written to the stream.  This
  // allows the to use output stream operations for other purposes rather than just for processing with the signature.
  // @param on controls the on/off state of the signature engine.
  // @return the previous on flag state.
  public boolean setOn(boolean on) {
    // The old state is returned so a caller can pause signing and then restore what was there
    // before.
    boolean ret = on_;
    on_ = on;
    return ret;
  }


  // Get the number of bytes processed by the signature object from this stream.  The number returned is the total
  // number of bytes written to the stream and used by the signature object to update the state of the signature being
  // generated.  Only bytes directly written via this stream (and signature turned on) are counted.
  // @return the number of bytes processed by the signature object.
  public int getBytesProcessed() {
    return bytesProcessed_;
  }


  // Reset the number of bytes processed by the signature object to zero.  Can be used to clear the value to allow
  // a intervale count of bytes spanning a set of stream write operations.
  // @return the number of bytes processed before the reset.
  public int clearBytesProcessed() {
    // Returns the count from before the reset, so one call both reads and clears the count for a
    // section.
    int oldRead = bytesProcessed_;
    bytesProcessed_ = 0;
    return oldRead;
  }


  // Closes this output stream by setting the close flag.  If the pass through close flag is set to true then the
  // close is also passed through to the underlying data output stream specified in the constructor.  If the flag is
  // set to false then the data output stream is left open.
  public void close() throws IOException {
    // With passThroughClose_ false, the wrapped stream is not closed, so the caller remains
    // responsible for closing it.
    if (passThroughClose_) {
      out.close();
    }
    // The flag is set only if out.close() did not throw.
    isClosed_ = true;
  }


  // Check to see if this stream has been closed via the close() method.
  // @return true if the stream has been closed, otherwise false.
  public boolean isStreamClosed() {
    return isClosed_;
  }


  // Return a string representation of this stream.  It include the toString() representation of the data output stream
  // and signature engine object associated with this stream.
  // @return the string representation of this class.
  public String toString() {
    StringBuffer ret = new StringBuffer(32);
    ret.append(out.toString());
    ret.append('|');
    ret.append(signatureEngine_.toString());
    return ret.toString();
  }
}
