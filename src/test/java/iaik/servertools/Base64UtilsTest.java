/*
 * Checks base64Encode: unbroken output equals the JDK encoder's, broken output decodes back with a
 * MIME decoder, and a null array gives null.
 */
package iaik.servertools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class Base64UtilsTest {

  @Test
  void encodesAStreamWithAndWithoutLineBreaks() throws Exception {
    byte[] data = new byte[1000];
    // Seed 7 fixes the bytes across runs; 1000 is not a multiple of 3, so padding is covered.
    new java.util.Random(7).nextBytes(data);
    byte[] single = Base64Utils.base64Encode(new ByteArrayInputStream(data), false);
    assertEquals(Base64.getEncoder().encodeToString(data), new String(single, "ASCII"));
    byte[] lines = Base64Utils.base64Encode(new ByteArrayInputStream(data), true);
    assertTrue(new String(lines, "ASCII").contains("\n"));
    assertArrayEquals(data, Base64.getMimeDecoder().decode(lines));
    assertNull(Base64Utils.base64Encode((byte[]) null, true));
  }
}
