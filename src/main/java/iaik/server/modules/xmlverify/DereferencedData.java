package iaik.server.modules.xmlverify;

import javax.xml.crypto.Data;

/**
 * Data of a processed reference and the processing state it was taken at (0 canonicalization
 * input, 1 dereferenced data, 2 hash input).
 */
class DereferencedData {

  protected Data data_;

  protected int state_;

  protected DereferencedData(Data data, int state) {
    data_ = data;
    state_ = state;
  }

  public Data getData() {
    return data_;
  }
}
