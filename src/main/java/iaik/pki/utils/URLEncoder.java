package iaik.pki.utils;

import java.io.UnsupportedEncodingException;

/**
 * Escapes the characters of a URI that a URL can't hold (controls, space and non-ASCII) as %XX
 * of their bytes in a charset; the rest of the URI stays as it is.
 */
public class URLEncoder {

  /**
   * @param uri the URI
   * @param charset the name of the charset of the escaped bytes
   * @return the escaped URI
   * @throws UnsupportedEncodingException if the charset is unknown
   */
  public static String encode(String uri, String charset) throws UnsupportedEncodingException {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < uri.length(); i++) {
      char c = uri.charAt(i);
      if (c > ' ' && c < 0x7f) {
        sb.append(c);
      } else {
        int cp = uri.codePointAt(i);
        byte[] bytes = new String(Character.toChars(cp)).getBytes(charset);
        i += Character.charCount(cp) - 1;
        for (int j = 0; j < bytes.length; j++) {
          sb.append('%').append(String.format("%02X", bytes[j] & 0xff));
        }
      }
    }
    return sb.toString();
  }
}
