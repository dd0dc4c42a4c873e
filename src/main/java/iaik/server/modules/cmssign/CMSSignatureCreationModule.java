package iaik.server.modules.cmssign;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.util.List;

/**
 * A module creating CMS signatures; instances come from
 * {@link CMSSignatureCreationModuleFactory#getInstance()}.
 */
public interface CMSSignatureCreationModule
{
  public Log getLog();

  public void setLog(Log log);

  /**
   * Selects the signing key from the profile's key set and prepares a CMS signature.
   *
   * @param profile the creation profile: keys, signature algorithm, data included or detached.
   * @param additionalSignedProperties signed properties for this signature only; the first one
   *        must be a {@link iaik.server.modules.cmsverify.SigningTime}. May be null.
   * @param transactionId the transaction id.
   * @return the CMS signature, which writes the SignedData for the content given to it.
   * @throws CMSSignatureCreationException if no key or algorithm fits or the request is invalid.
   */
  public CMSSignature createSignature(CMSSignatureCreationProfile profile, List additionalSignedProperties,
    TransactionId transactionId) throws CMSSignatureCreationException;
}
