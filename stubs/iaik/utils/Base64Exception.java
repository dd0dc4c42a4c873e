// Stand-in for the maker's utility library (outside code): the checked exception of a failed
// Base64 decoding. Plain data.
package iaik.utils;

public class Base64Exception extends Exception {
  public Base64Exception(String message) {
    super(message);
  }
}
