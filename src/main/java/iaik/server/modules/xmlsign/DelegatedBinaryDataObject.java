package iaik.server.modules.xmlsign;

import iaik.server.modules.xml.BinaryDataObject;

import java.io.InputStream;

/**
 * A BinaryDataObject that answers another URI and otherwise hands on to the wrapped data object.
 */
public class DelegatedBinaryDataObject extends DelegatedDataObject implements BinaryDataObject {

  /**
   * @param dataObject the data object to wrap
   * @param uri the URI to answer
   */
  public DelegatedBinaryDataObject(BinaryDataObject dataObject, String uri) {
    super(dataObject, uri);
  }

  public InputStream getInputStream() {
    return ((BinaryDataObject) dataObject_).getInputStream();
  }
}
