/*
 * Serves a signature request in three steps: it rejects a null profile, obtains a key module for
 * the transaction, and derives the signing time from the caller's properties. It then selects a
 * key whose signer certificate covers that time. Finally it hands the data objects, profile, key
 * and chain to an XMLSignatureImplementation, which signs and is returned. Each call stores its
 * transaction id in a field, so later log entries of the call carry that id. Key lookup failures
 * are logged and rethrown as XMLSignatureCreationException with identifiers ":3" and ":4".
 */
package iaik.server.modules.xmlsign;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.keys.CertificateFilter;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModule;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.keys.UnavailableKeyException;
import iaik.server.modules.keys.UnknownKeyException;
import iaik.server.modules.xml.SigningTime;
import iaik.server.modules.xml.XMLDataObject;
import iaik.server.modules.xml.XMLSignature;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of a XMLSignatureCreationModule.
 */
public class SecurityLayerCreationModule implements XMLSignatureCreationModule {

  /**
   * Internal LOG-instance.
   */
  protected Log log_ = null;

  /**
   * The internal transaction id used to identify processes concurrent running at the same time.
   */
  protected TransactionId transactionId_;

  /**
   * Constructor for SecurityLayerCreationModule.
   * 
   * @param log
   *          Log-instance to be used to record audible events.
   * @param transactionId
   *          TransactionId.
   */
  public SecurityLayerCreationModule(Log log, TransactionId transactionId) {
    this.log_ = log;
    this.transactionId_ = transactionId;
  }

  public Log getLog() {
    return log_;
  }

  public void setLog(Log log) {
    log_ = log;
  }

  /**
   * Set the internal TransactionId. For internal use only.
   * 
   * @param transactionId
   *          TransactionId.
   */
  protected void setTransactionId(TransactionId transactionId) {
    this.transactionId_ = transactionId;
  }

  /**
   * Selects a key of the profile's key set whose certificate is valid at the signing time (the
   * caller's SigningTime property, or now), and signs with it.
   * 
   * @see XMLSignatureCreationModule#createSignature(List, XMLSignatureCreationProfile, List,
   *      XMLDataObject, XMLSignatureInsertionLocation, TransactionId)
   */
  public XMLSignature createSignature(List dataObjects, XMLSignatureCreationProfile profile,
      List additionalSignedProperties, XMLDataObject signatureParent, XMLSignatureInsertionLocation location,
      TransactionId transactionId) throws XMLSignatureCreationException {
    // Must precede the first log call so the debug entry is tagged with this request's id, not a
    // previous one.
    setTransactionId(transactionId);
    log_.debug(transactionId_, "XML signature creation request received!", null);
    // The parameter is already typed, so this test fails only for a null profile, which is
    // reported with identifier ":1".
    if (!(profile instanceof XMLSignatureCreationProfile)) {
      throw new XMLSignatureCreationException(
          "Parameter profile is not an instance of XMLSignatureCreationProfile.", null, getClass().getName() + ":1");
    }
    // A null key module aborts with identifier ":2" before any key selection.
    KeyModule keyModule = KeyModuleFactory.getInstance(transactionId_);
    if (keyModule == null) {
      throw new XMLSignatureCreationException("No KeyModule available!", null, getClass().getName() + ":2");
    }

    // Defaults to the current time; the first SigningTime in the list wins because of the break,
    // and later ones are ignored.
    Date propertyTime = new Date();
    if (additionalSignedProperties != null) {
      for (Iterator it = additionalSignedProperties.iterator(); it.hasNext();) {
        Object property = it.next();
        if (property instanceof SigningTime) {
          propertyTime = ((SigningTime) property).getSigningTime();
          break;
        }
      }
    }
    // Copied to a final local so the anonymous filter can capture it.
    final Date signingTime = propertyTime;
    CertificateFilter certificateFilter = new CertificateFilter() {
      public boolean accept(List certificateChain) {
        X509Certificate signerCertificate = (X509Certificate) certificateChain.get(0);
        // Both bounds are inclusive: a time equal to notAfter is accepted, one millisecond later
        // is rejected.
        return !signingTime.before(signerCertificate.getNotBefore()) && !signingTime.after(signerCertificate.getNotAfter());
      }
    };

    try {
      // The filter sees each candidate chain with the signer certificate at index 0; if no key
      // passes, the key module's exceptions are handled below.
      KeyEntryID keyID = keyModule.selectPrivateKeyEntryID(profile.getKeySet(), certificateFilter);
      List certificateChain = keyModule.getPrivateKeyEntry(keyID).getCertificateChain();
      log_.debug(transactionId_, "Key for this XML signature selected.", null);

      // The chain fetched for the selected key travels with the signature, so the filter's view
      // and the embedded certificates come from the same entry.
      XMLSignatureImplementation signature = new XMLSignatureImplementation(log_, transactionId_, dataObjects,
          profile, keyID, certificateChain, additionalSignedProperties);
      signature.setKeyModule(keyModule);
      signature.setSignatureParent(signatureParent);
      signature.setSignatureInsertionLocation(location);
      // Called last, after the key module, parent and insertion location are set, since signing
      // relies on them; a null parent and location are passed through as given.
      signature.sign();
      return signature;
    } catch (UnknownKeyException e) {
      log_.error(transactionId_, "Key not found: " + e.getMessage(), e);
      throw new XMLSignatureCreationException("Key not found! ", e, getClass().getName() + ":3");
    } catch (UnavailableKeyException e) {
      log_.error(transactionId_, "No key found: " + e.getMessage(), e);
      throw new XMLSignatureCreationException("No key found! ", e, getClass().getName() + ":4");
    }
  }
}
