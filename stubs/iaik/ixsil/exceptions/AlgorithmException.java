// Stand-in for the older XML signature library (IXSIL, outside code): the checked failure of an
// algorithm, with a message key and its parameters or a cause. Plain exception.
package iaik.ixsil.exceptions;

import java.util.Arrays;

public class AlgorithmException extends Exception {
  public AlgorithmException(String message) {
    super(message);
  }

  public AlgorithmException(String messageKey, Object[] parameters) {
    super(messageKey + " " + Arrays.toString(parameters));
  }

  public AlgorithmException(String messageKey, Throwable cause) {
    super(messageKey, cause);
  }
}
