// Stand-in for the older XML signature library (IXSIL, outside code): the base of a digest
// algorithm, named by its URI and digesting the input stream it is given. Subclasses digest.
// Plain data (an abstract base; the own adapter digests through the crypto module).
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.util.URI;

import java.io.InputStream;

public abstract class DigestAlgorithm {
  protected URI uri_;
  protected InputStream input_;

  public abstract InputStream digest() throws AlgorithmException;
}
