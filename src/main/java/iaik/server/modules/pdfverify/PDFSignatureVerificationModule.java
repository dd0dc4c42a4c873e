package iaik.server.modules.pdfverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Verifies the signatures of one PDF document: call init(), then verifySignature() or
 * verifyPAdESSignature(), then closeModule().
 */
public interface PDFSignatureVerificationModule {

  public void init(InputStream pdfDocument, PDFSignatureVerificationProfile profile,
      TransactionId transactionId) throws PDFIOException;

  /**
   * Returns a {@link PDFSignatureVerificationResult} for each approval signature.
   */
  public List verifySignature(Date validationTime)
      throws PDFSignatureVerificationException;

  /**
   * Returns an {@link ExtendedPDFSignatureVerificationResult} for each approval signature.
   */
  public List verifyPAdESSignature(Date validationTime)
      throws PDFSignatureVerificationException;

  public void closeModule();

  public Log getLog();

  public void setLog(Log log);
}
