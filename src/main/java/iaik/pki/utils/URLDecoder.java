package iaik.pki.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the %XX escapes of a URI, strictly: bytes that are no valid text in the charset are an
 * error.
 */
public class URLDecoder {

  /**
   * @param uri the URI
   * @return the URI with its escapes decoded as UTF-8
   * @throws IOException if an escape is malformed or the bytes are no UTF-8
   */
  public static String decodeUTF8(String uri) throws IOException {
    return decode(uri, StandardCharsets.UTF_8);
  }

  /**
   * @param uri the URI
   * @return the URI with its escapes decoded as ISO-8859-1
   * @throws IOException if an escape is malformed
   */
  public static String decodeISO8859_1(String uri) throws IOException {
    return decode(uri, StandardCharsets.ISO_8859_1);
  }

  private static String decode(String uri, Charset charset) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 0; i < uri.length(); i++) {
      char c = uri.charAt(i);
      if (c == '%') {
        try {
          bytes.write(Integer.parseInt(uri.substring(i + 1, i + 3), 16));
        } catch (RuntimeException e) {
          throw new IOException("Malformed escape at " + i + " in " + uri);
        }
        i += 2;
      } else {
        int cp = uri.codePointAt(i);
        bytes.write(String.valueOf(Character.toChars(cp)).getBytes(charset));
        i += Character.charCount(cp) - 1;
      }
    }
    return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT)
        .decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
  }
}
