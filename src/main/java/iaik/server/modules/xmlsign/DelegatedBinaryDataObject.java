package iaik.server.modules.xmlsign;

import iaik.server.modules.xml.BinaryDataObject;

import java.io.InputStream;

/**
 * A BinaryDataObject that answers another URI and otherwise hands on to the wrapped data object.
 */
public class DelegatedBinaryDataObject implements BinaryDataObject {

  /** the wrapped data object. */
  protected BinaryDataObject dataObject_;
  /** the URI answered instead of the wrapped object's. */
  protected String uri_;

  /**
   * @param dataObject the data object to wrap
   * @param uri the URI to answer
   */
  public DelegatedBinaryDataObject(BinaryDataObject dataObject, String uri) {
    dataObject_ = dataObject;
    uri_ = uri;
  }

  public String getURI() {
    return uri_;
  }

  public String getReferenceID() {
    return dataObject_.getReferenceID();
  }

  public String getTypeURI() {
    return dataObject_.getTypeURI();
  }

  public String getMimeType() {
    return dataObject_.getMimeType();
  }

  public InputStream getInputStream() {
    return dataObject_.getInputStream();
  }
}
