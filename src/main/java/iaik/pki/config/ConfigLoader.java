package iaik.pki.config;

import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;

import java.io.InputStream;

/**
 * Creates a PKIConfiguration from a configuration document of the type this loader reads.
 */
public interface ConfigLoader {

  /**
   * Returns the type of the documents this loader reads, e.g. "xml".
   *
   * @return the document type
   */
  public String getType();

  /**
   * Reads a PKIConfiguration from the given stream.
   *
   * @param tid if not null, trace information will be passed to logging via this id
   * @param is the configuration document
   * @return the configuration read
   * @throws ParserException if the document cannot be read
   */
  public PKIConfiguration getPKIConfiguration(TransactionId tid, InputStream is)
      throws ParserException;
}
