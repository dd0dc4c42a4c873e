package iaik.pki.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Helpers for reading from locations.
 */
public class Utils {

  /**
   * Opens a stream on a location: the URL if there is one (http, ldap, file), otherwise the
   * location read as a file name.
   *
   * @param location the location as given
   * @param url the location as URL, or null if it is no URL
   * @return the stream
   * @throws IOException if the location can't be read
   */
  public static InputStream openURLStream(String location, URL url) throws IOException {
    if (url != null) {
      return url.openStream();
    }
    return new FileInputStream(location);
  }
}
