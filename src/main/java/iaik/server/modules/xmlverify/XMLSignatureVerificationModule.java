/*
 * Contract for an XML signature verification module that carries a settable Log. Both verify
 * methods take a signature, its data objects, a profile, a verification time and a transaction id,
 * and the XAdES variant returns an extended result.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.xml.XMLSignature;

import java.util.Date;
import java.util.List;

public interface XMLSignatureVerificationModule {
  
  public Log getLog();
  
  public void setLog(Log log);
  
  public XMLSignatureVerificationResult verifySignature(
    XMLSignature xmlsignature, List dataObjects,
    XMLSignatureVerificationProfile profile, Date verificationTime,
    TransactionId transactionId)
    throws XMLSignatureVerificationException;

  public ExtendedXMLSignatureVerificationResult verifyXAdESSignature(
    XMLSignature xmlsignature, List dataObjects,
    XMLSignatureVerificationProfile profile, Date verificationTime,
    TransactionId transactionId)
    throws XMLSignatureVerificationException;
}
