package iaik.server.modules.xmlsign;

import iaik.server.modules.xml.DataObject;

/**
 * A DataObject that answers another URI and otherwise hands on to the wrapped data object.
 */
abstract class DelegatedDataObject implements DataObject {

  /** the wrapped data object. */
  protected DataObject dataObject_;
  /** the URI answered instead of the wrapped object's. */
  protected String uri_;

  /**
   * @param dataObject the data object to wrap
   * @param uri the URI to answer
   */
  protected DelegatedDataObject(DataObject dataObject, String uri) {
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
}
