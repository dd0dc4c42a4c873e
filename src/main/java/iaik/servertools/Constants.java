package iaik.servertools;

/**
 * Constants shared by the server modules.
 */
public interface Constants {

  /**
   * The line separator of this platform.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

}
