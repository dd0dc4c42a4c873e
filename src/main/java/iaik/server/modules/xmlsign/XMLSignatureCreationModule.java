package iaik.server.modules.xmlsign;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.xml.XMLDataObject;
import iaik.server.modules.xml.XMLSignature;

import java.util.List;

/**
 * Creates XML signatures (XML-DSig with XAdES signed properties).
 */
public interface XMLSignatureCreationModule {

  /**
   * @return the log of this module.
   */
  public Log getLog();

  /**
   * @param log the log to be used by this module.
   */
  public void setLog(Log log);

  /**
   * Creates an XML signature over the given data objects.
   * 
   * @param dataObjects the data objects to be signed ({@link iaik.server.modules.xml.DataObject}s)
   * @param profile the creation profile; its data object treatments correspond to the data objects
   * @param additionalSignedProperties signed properties given by the caller (signing time, signing
   *          certificate, signature policy), or <code>null</code>
   * @param signatureParent the element the signature is inserted into (enveloped signatures), or
   *          <code>null</code>
   * @param location the place among the parent's children (enveloped signatures), or
   *          <code>null</code>
   * @param transactionId the transaction id
   * @return the signature; its element is the root of a new document (enveloping) or a child of
   *         the parent (enveloped)
   * @throws XMLSignatureCreationException if the signature cannot be created
   */
  public XMLSignature createSignature(List dataObjects, XMLSignatureCreationProfile profile,
      List additionalSignedProperties, XMLDataObject signatureParent, XMLSignatureInsertionLocation location,
      TransactionId transactionId) throws XMLSignatureCreationException;
}
