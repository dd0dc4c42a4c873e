package iaik.pki.config;

import iaik.logging.TransactionId;
import iaik.pki.PKIProfile;

import java.io.InputStream;

/**
 * Creates a PKIProfile from a profile document of the type this loader reads.
 */
public interface ProfileLoader {

  /**
   * Returns the type of the documents this loader reads, e.g. "xml".
   *
   * @return the document type
   */
  public String getType();

  /**
   * Reads a PKIProfile from the given stream.
   *
   * @param tid if not null, trace information will be passed to logging via this id
   * @param is the profile document
   * @return the profile read
   * @throws ParserException if the document cannot be read
   */
  public PKIProfile getPKIProfile(TransactionId tid, InputStream is) throws ParserException;
}
