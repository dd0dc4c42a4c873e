/*
 * Adapts the crypto module's stream-based hash engine to the JCA MessageDigestSpi contract, so a
 * subclass only supplies an algorithm name and a length. The constructor gets a module from the
 * factory and asks it for an engine that hashes whatever is written to its stream, with output
 * discarded into a NullOutputStream. The update methods write into that stream, and the digest is
 * read back from the engine.
 */
package iaik.server.modules.xml.crypto.alg.digest;

import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.server.modules.crypto.AlgorithmUnavailableException;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.OutputStreamHashEngine;
import iaik.server.modules.xml.crypto.NullOutputStream;

import java.io.IOException;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;

abstract class MOAProxyMessageDigest extends MessageDigestSpi
{
  private OutputStreamHashEngine hashEngine_;
  private String algorithm_;
  private int digestLength_;
  private TransactionId tid_ = new TransactionIdImpl("MOAMessageDigest");

  MOAProxyMessageDigest(String algorithm, int digestLength)
    throws NoSuchAlgorithmException
  {
    algorithm_ = algorithm;
    CryptoModule cryptoModule = CryptoModuleFactory.getInstance(tid_);
    try {
      // A module lacking the algorithm throws AlgorithmUnavailableException, which is rethrown as
      // NoSuchAlgorithmException so JCA lookups fail in the standard way.
      hashEngine_ = cryptoModule.getOutputStreamHashEngine(new NullOutputStream(), algorithm_);
    } catch (AlgorithmUnavailableException e) {
      throw new NoSuchAlgorithmException(e.toString());
    }
    // The length is stored, not computed, so it must match what getHash actually returns, for
    // example 32 for SHA-256.
    digestLength_ = digestLength;
  }

  protected byte[] engineDigest() {
    if (hashEngine_ == null) {
      throw new IllegalStateException("MessageDigest not initialized");
    }
    return hashEngine_.getHash();
  }

  protected void engineReset() {}

  protected void engineUpdate(byte input) {
    if (hashEngine_ == null) {
      throw new IllegalStateException("MessageDigest not initialized");
    }
    try {
      hashEngine_.getOutputStream().write(input);
    } catch (IOException e) {
      // IOException is wrapped in an unchecked exception because the SPI update signatures cannot
      // declare it.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  protected void engineUpdate(byte[] input, int offset, int len) {
    if (hashEngine_ == null) {
      throw new IllegalStateException("MessageDigest not initialized");
    }
    try {
      hashEngine_.getOutputStream().write(input, offset, len);
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  protected int engineGetDigestLength() {
    return digestLength_;
  }
}
