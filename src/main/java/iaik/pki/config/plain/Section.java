package iaik.pki.config.plain;

import java.util.HashMap;
import java.util.Map;

/**
 * A named section of an INI-style text with the key/value pairs read under its header.
 */
class Section {

  /**
   * The name given in the section header.
   */
  protected String name_;

  /**
   * The parameters of this section; a key read twice keeps the last value.
   */
  protected Map parameters_ = new HashMap();

  /**
   * Creates an empty section.
   *
   * @param name the name of the section
   */
  public Section(String name) {
    name_ = name;
  }

  /**
   * Returns the name of this section.
   *
   * @return the name
   */
  public String getName() {
    return name_;
  }

  /**
   * Sets a parameter of this section.
   *
   * @param key the key
   * @param value the value
   */
  public void setParameter(String key, String value) {
    parameters_.put(key, value);
  }

  /**
   * Returns the value of a parameter of this section.
   *
   * @param key the key
   * @return the value, or null if the section has no such key
   */
  public String getParameter(String key) {
    return (String) parameters_.get(key);
  }
}
