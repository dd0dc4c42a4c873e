package iaik.server.modules.cmsverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Verifies one CMS signature: call init(), read the stream of getInputStream() to its end, then
 * verifySignature() or verifyCAdESSignature().
 */
public interface CMSSignatureVerificationModule {

  /**
   * Initialises the module with the signature, the detached content (or <code>null</code> for an
   * encapsulating signature) and the profile.
   */
  public void init(InputStream signature, InputStream signedContent,
      CMSSignatureVerificationProfile profile, TransactionId transactionId)
      throws CMSSignatureParsingException, InitException;

  /**
   * Returns the signed content; it is hashed while it is read.
   */
  public InputStream getInputStream() throws InitException;

  /**
   * Returns a {@link CMSSignatureVerificationResult} for each signer.
   */
  public List verifySignature(Date validationTime)
      throws CMSSignatureVerificationException, InitException;

  /**
   * Returns an {@link ExtendedCMSSignatureVerificationResult} for each signer.
   */
  public List verifyCAdESSignature(Date validationTime)
      throws InitException, CMSSignatureVerificationException;

  public Log getLog();

  public void setLog(Log log);
}
