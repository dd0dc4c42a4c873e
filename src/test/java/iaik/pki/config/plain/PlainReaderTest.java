/*
 * Checks that PlainReader parses an INI-style stream, where the test expects lines starting with
 * ";" or "#" to be skipped, section names to match regardless of case, and keys to be split from
 * values by the first "=" or by a space.
 */
package iaik.pki.config.plain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PlainReaderTest {

  @Test
  void readsSectionsInFileOrder() throws Exception {
    String ini = "; stores\n[Stores]\nmemory = yes\ndir /tmp/certs\n# again\n[stores]\nx=a=b\n";
    PlainReader reader = new PlainReader(new ByteArrayInputStream(ini.getBytes(StandardCharsets.UTF_8)));

    // Both "[Stores]" and "[stores]" count, so the lookup returns them in file order, and the name
    // comes back lower case. "x=a=b" keeps everything after the first "=" as its value.
    Section[] stores = reader.getSections("STORES");
    assertEquals(2, stores.length);
    assertEquals("stores", stores[0].getName());
    assertEquals("yes", stores[0].getParameter("memory"));
    assertEquals("/tmp/certs", stores[0].getParameter("dir"));
    assertEquals("a=b", stores[1].getParameter("x"));
    // getSection returns the first of the matching sections, and null when no section matches.
    assertEquals(stores[0], reader.getSection("Stores"));
    assertNull(reader.getSection("none"));
  }
}
