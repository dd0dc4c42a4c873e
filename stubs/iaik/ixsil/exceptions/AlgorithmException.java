// Stand-in for the older XML signature library (IXSIL, outside code): the checked failure of an
// algorithm. Plain exception.
package iaik.ixsil.exceptions;

public class AlgorithmException extends Exception {
  public AlgorithmException(String message) {
    super(message);
  }
}
