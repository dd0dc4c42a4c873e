package iaik.server.modules.cmssign;

import iaik.asn1.structures.AlgorithmID;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.cmsverify.SigningTime;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.keys.AlgorithmUnavailableException;
import iaik.server.modules.keys.CertificateFilter;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModule;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.keys.SignatureValueCreationException;
import iaik.server.modules.keys.UnavailableKeyException;
import iaik.server.modules.keys.UnknownKeyException;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Default implementation of a CMSSignatureCreationModule.
 */
public class SecurityLayerCreationModule implements CMSSignatureCreationModule {

  /**
   * Internal LOG-instance.
   */
  protected Log log_ = null;

  /**
   * The internal transaction id used to identify processes concurrent running
   * at the same time.
   */
  protected TransactionId transactionId_;

  /**
   * Constructor for SecurityLayerCreationModule.
   * 
   * @param log
   *          Log-instance to be used to record audible events.
   * @param transactionId
   *          TransactionId.
   * 
   */
  public SecurityLayerCreationModule(Log log, TransactionId transactionId) {
    // The log must not be null, because createSignature writes to it directly without a null
    // check.
    this.log_ = log;
    this.transactionId_ = transactionId;
  }

  /**
   * @return Log.
   */
  public Log getLog() {
    return log_;
  }

  /**
   * Set the internal Log. For internal use only.
   * 
   * @param log
   *          Log.
   */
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
   * Returns the internal TansactionId. For internal use only.
   * 
   * @return TransactionId
   */
  protected TransactionId getTransactionId() {
    return transactionId_;
  }

  // //
  // CMSSignatureCreationModule-INTERFACE
  // ///////////////

  /**
 * Creates a new CMSSignature from given parameters.
 * 
 * @param profile
 *          CMSSignatureCreationProfile
 * @param additionalSignedProperties
 *          Particular set of properties to be added to the entire set of
 *          signed properties restricting them to this signature.
 * @param transactionId
 *          TransactionId.
 * @return CMSSignature to be created.
 * @exception iaik.server.modules.cmssign.CMSSignatureCreationException
 *              CMSSignatureCreation failed.
 * @see iaik.server.modules.cmssign.CMSSignatureCreationProfile
 * @see iaik.server.modules.cmssign.CMSSignature
 * @see iaik.server.modules.cmssign.CMSSignatureCreationException
 */
public CMSSignature createSignature(CMSSignatureCreationProfile profile, List additionalSignedProperties, TransactionId transactionId)
      throws CMSSignatureCreationException {
    // The per-call transaction id replaces the one given to the constructor, so the log lines and
    // the Key- and CryptoModule created below all use it.
    setTransactionId(transactionId);
    log_.debug(transactionId_, "Signature creation request received!", null);

    // Check parameters
    if (! (profile instanceof CMSSignatureCreationProfile)) {
      // A null profile also fails the instanceof test and ends here. Each throw in this method
      // appends its own number to the class name, so the identifier shows which check failed.
      throw new CMSSignatureCreationException(
          "Parameter profile is not an instance of CMSSignatureCreationProfile.", 
          null, getClass().getName()
              + ":1");
    }

    CMSSignatureImpl signature = null;

    Set keyIDs = profile.getKeySet();

    // 1. Create the necessary security modules
    log_.debug(transactionId_, "Creating Key- and CryptoModule", null);

    // 1.2 Create a KeyModule instance
    KeyModule keyModule = KeyModuleFactory.getInstance(transactionId_);
    if (keyModule == null) {
      throw new CMSSignatureCreationException(
          "No KeyModule available!", null, getClass().getName() + ":2");
    }
    log_.debug(transactionId_, "KeyModule successfully created!", null);

    // 1.3 Create a CryptoModule instance
    CryptoModule cryptoModule = CryptoModuleFactory.getInstance(transactionId_);
    if (cryptoModule == null) {
      throw new CMSSignatureCreationException(
          "No CryptoModule available!", null,
          getClass().getName() + ":3");
    }

    // 2. Prepare for signature creation
    // *** 2.1 Query the profile and merge its signed properties with the
    // additional ones
    List properties = profile.getSignedProperties();
    if (additionalSignedProperties != null && additionalSignedProperties.size() > 0) {
      if (properties != null && properties.size() > 0) {
        // The profile's list is copied into a new Vector before adding, so the list the profile
        // returned is left unchanged. Profile properties come first.
        properties = new Vector(properties);
        properties.addAll(additionalSignedProperties);
      } else {
        // With no profile properties, the caller's list is used directly and is not copied.
        properties = additionalSignedProperties;
      }
    }

    // Only the first of the caller's properties is examined; it must be a SigningTime
    Date propertyTime = new Date();
    // With a null or empty list the loop never runs, and the signing time stays at the current
    // time taken above.
    if (additionalSignedProperties != null) {
      Iterator signedPropertiesIterator = additionalSignedProperties.iterator();
      while (signedPropertiesIterator.hasNext()) {
        Object signedProperty = signedPropertiesIterator.next();
        if (signedProperty instanceof SigningTime) {
          propertyTime = ((SigningTime) signedProperty).getSigningTime();
          break;
        }
        // Any first element that is not a SigningTime aborts the request, even if a SigningTime
        // appears later in the list.
        throw new CMSSignatureCreationException("Only SigningTime property may be set from outside", null, getClass().getName() + ":4");
      }
    }
    Date signingTime = propertyTime;
    if (log_.isDebugEnabled()) {
      log_.debug(transactionId_, "SigningTime is " + signingTime, null);
    }

    try {
      // The filter receives the signing time resolved above, so that time must be settled before
      // key selection.
      CertificateFilter certificateFilter = new CMSCertificateFilter(
          signingTime, log_, transactionId_);

      // Select the signing key from the profile's key set using the filter
      KeyEntryID keyID = keyModule.selectPrivateKeyEntryID(keyIDs, certificateFilter);
      if (log_.isDebugEnabled()) {
        log_.debug(transactionId_, "KeyID for this CMS signature obtained: " + keyID.getCertificateIssuer(), null);
      }

      // Get values needed
      // signatureAlgorithmID
      String signatureAlgorithmName = null;
      try {
        signatureAlgorithmName = profile.getSignatureAlgorithmName(keyID);
      } catch (AlgorithmUnavailableException e) {
        throw new CMSSignatureCreationException(e.getMessage(), e, getClass().getName() + ":5");
      }
      // A profile may return null instead of throwing; both cases end the request.
      if (signatureAlgorithmName == null) {
        throw new CMSSignatureCreationException("signatureAlgorithmName must not be null", null, getClass().getName() + ":6");

      }
      // A null return means the name has no known CMS algorithm.
      CMSSignatureAlgorithm cmsSignatureAlgorithm = CMSSigSecurityProvider.getSignatureAlgorithm(signatureAlgorithmName);
      if (cmsSignatureAlgorithm == null) {
        throw new CMSSignatureCreationException("Signature algorithm " + signatureAlgorithmName + " not supported", null, getClass().getName() + ":7");
      }

      AlgorithmID signatureAlgorithmID = cmsSignatureAlgorithm.getSignatureAlgorithmID();
      String rawSignatureAlgorithmName = null;
      try {
        // The algorithm ID is mapped back to a raw name, because the key module reports its
        // supported algorithms in that form.
        rawSignatureAlgorithmName = CMSSigSecurityProvider.getSignatureAlgorithmName(signatureAlgorithmID);
      } catch (NoSuchAlgorithmException e) {
        String message = "Signature algorithm " + signatureAlgorithmName + " not supported!";
        log_.error(transactionId_, message, null);
        throw new CMSSignatureCreationException(message, null, getClass().getName() + ":8");
      }

      // Check that the selected key supports the raw signature algorithm
      Set supportedRawSignatureAlgorithms = keyModule.getSupportedRawSignatureAlgorithms(keyID);
      // An empty set leaves supported false, and the request fails with identifier 9.
      Iterator supportedAlgorithms = supportedRawSignatureAlgorithms.iterator();
      boolean supported = false;
      while (supportedAlgorithms.hasNext()) {
        String supportedAlgorithm = (String) supportedAlgorithms.next();
        // Names are compared ignoring case.
        if (rawSignatureAlgorithmName.equalsIgnoreCase(supportedAlgorithm)) {
          supported = true;
          break;
        }
      }
      if (!supported) {
        String message = "Signature algorithm " + signatureAlgorithmName
            + " not supported for KeyID " + keyID.getCertificateIssuer();
        log_.error(transactionId_, message, null);
        throw new CMSSignatureCreationException(message, null, getClass().getName() + ":9");
      }
      // May be null; the debug line below allows for that.
      AlgorithmID hashAlgorithmID = cmsSignatureAlgorithm.getHashAlgorithmID();
      if (log_.isDebugEnabled()) {
        log_.debug(transactionId_, "Signature algorithm is: " + signatureAlgorithmName + "("
                + signatureAlgorithmID.getAlgorithm().getID() + ")", null);
        log_.debug(transactionId_, "Hash algorithm is: " + cmsSignatureAlgorithm.getHashAlgorithm() + "("
              + (hashAlgorithmID != null ? hashAlgorithmID.getAlgorithm().getID() : null) + ")",null);
      }
      // Build certificateChain
      List certificateChainList = keyModule.getPrivateKeyEntry(keyID)
          .getCertificateChain();

      // Finally, instantiate the CMS signature instance
      log_.debug(transactionId_, "CertificateChain for selected KeyID obtained successfully!", null);
      // The instance gets the merged property list and the same signing time that was passed to
      // the certificate filter.
      signature = new CMSSignatureImpl(log_, transactionId_, profile, keyID, cryptoModule,
          keyModule, certificateChainList, properties, hashAlgorithmID,
          signatureAlgorithmID, signingTime);
      log_.debug(transactionId_, "Instance of cms signature created!", null);
      return signature;
    } catch (SignatureValueCreationException svce) {
      String message = "CMS signature creation failed: "+svce.getMessage(); 
      log_.error(transactionId_, message, svce);
      throw new CMSSignatureCreationException(message, svce, getClass().getName() + ":10");
    } catch (UnknownKeyException uke) {
      String message = "Key not found: "+uke.getMessage(); 
      log_.error(transactionId_, message, uke);
      throw new CMSSignatureCreationException("Key not found! ", uke, getClass().getName() + ":11");
    } catch (UnavailableKeyException uke) {
      String message = "No key found: "+uke.getMessage(); 
      log_.error(transactionId_, message, uke);
      throw new CMSSignatureCreationException(message, uke, getClass().getName() + ":12");
    }
  }
}
