package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.revocation.RevocationProfile;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationTrustProfile;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStoreException;
import iaik.pki.store.certinfo.CertIssuer;
import iaik.pki.utils.Constants;
import iaik.utils.CryptoUtils;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Default implementation of Validator
 *
 */
class ValidatorImpl implements Validator, ValidationStatus {
  
  /**
   * If this property is set with value "true" then it is forced to check
   * the validity of a certificates even if the certificate chain contains
   * only the certificate trust anchor.
   * In this case, if the certificate is not valid at the given date an
   * INVALID ValidationResult is returned. 
   * 
   */  
   public static final  String CHECK_ONE_CERT_CHAIN_VALIDITY_PROPERTY =
    "iaik.pki.pathvalidation.CheckOneCertChainValidity";
  

  
  /**
   * Logger object to use for log output.
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * The validation configuration.
   * 
   */
  protected ValidationConfiguration configuration_;
  
  /**
   * The <code>ValidationProfile
   * </code> specifying the validation parameters.
   */
  protected ValidationProfile profile_;

  /**
   * The node representing the valid policy tree.
   */
  protected PolicyNodeImpl policyTree_;

  /**
   * The index of the current certificate.
   */
  protected int certificateIndex_;

  /**
   * The value of an internal variable, which indicates if anyPolicy should be
   * processed or not.
   */
  protected int inhibitAnyPolicy_;

  /**
   * The value of an internal variable, which indicates if policy mapping should
   * be processed or not.
   */
  protected int inhibitPolicyMapping_;

  /**
   * The value of an internal variable, which indicates whether an explicit
   * policy is required or not.
   */
  protected int requireExplicitPolicy_;

  /**
   * Constrains allowed length of non self-issued certificates.
   */
  protected int maxPathLength_;

  /**
   * The chaining mode to be used during validation.
   */
  protected String chainingMode_;

  /**
   * The considered chain of certificates.
   */
  protected List chain_;

  /**
   * The CertificateStatusChecker implemetation used to retrieve the certificate
   * status
   */
  protected CertificateStatusChecker statusChecker_;

  /**
   * Creates a new ValidatorImpl.
   * 
   * @param profile
   *          The <code>ValidationProfile</code> representing the validation
   *          parameters to be used.
   *          
   * @exception NullPointerException
   *              If the initial policy set or the profile are null.
   */
  public ValidatorImpl(ValidationProfile profile) {
    if (profile==null) 
      throw new NullPointerException("null profile not allowed");
    
    // Checked here so later code can call getInitialPolicySet without a null test.
    if (profile.getInitialPolicySet() == null) {
      throw new NullPointerException("Initial policy set mustn't be null");
    }    
    
    profile_ = profile;
  }

  /**
   * Configures the <code>Validator</code> instance
   * 
   * @param config The validation configuration parameters.
   * 
   * @param tid The <code>TransactionId</code> to use for logging purpouse. 
   * 
   * @exception NullPointerException If the validation configuration is null.
   * 
   * @exception ValidationException if this method is called more than
   *                                once on the same instance.
   */
  protected synchronized void configure(ValidationConfiguration config,
      TransactionId tid) throws ValidationException {
    if (config == null) {
      throw new NullPointerException(
          "Valdiation configuration mustn't be null");
    }
    // A second call throws even with the same configuration. The method is synchronized so two
    // threads cannot both see null here.
    if (configuration_ != null) {
      log_.error(tid, "ValidationFactory configure called twice", null);
      throw new ValidationException(
          "The configure method mustn't be called twice", null,
          "iaik.pki.pathvalidation.ValidationFactory:1");
    }
    log_.debug(tid, "Validator configured successfully", null);
    configuration_ = config;
  }

  /**
   * Sets the certificate status checker to be used during revocation checking
   * 
   * @param statusChecker
   *          The CertificateStatusChecker to be used during revocation checking
   * 
   * @throws NullPointerException
   *           if the given status checker is null
   */
  public void setCertificateStatusChecker(
      CertificateStatusChecker statusChecker) {
    if (statusChecker == null) {
      throw new NullPointerException("Staus checker must not be set to null");
    }
    this.statusChecker_ = statusChecker;
  }

  /**
   * Initializes some variables.settings.
   * 
   * @param certChain
   *          The certificate chain to be validated.
   * 
   * @param tid The TransactionId object to use for logging purpouse.
   * 
   * @exception NullPointerException
   *              If certChain is null.
   */
  protected void init(List certChain,
      TransactionId tid) throws ValidationException {

    if (certChain == null) {
      throw new NullPointerException("Can't validate null certpath");
    }

    if (certChain.size() == 0) {
      log_.error(tid, "Certificate chain must at least contain one cert", null);
      throw new ValidationException("Can't validate empty chain", null,
          this.getClass().getName() + ":10");
    }

    chain_ = certChain;
    // For a one-element chain none of the counters, the policy tree or maxPathLength_ are set,
    // because validateChain returns before using them.
    if (certChain.size() > 1) {
      // set up for validation
      certificateIndex_ = 0;
      // n is the number of certificates below the trust anchor. A value of 0 makes a constraint
      // active at once, while n + 1 can never reach 0 through the decrements alone. With 3
      // certificates n is 2, so the variables start at 0 or 3.
      final int n = certChain.size() - 1;

      if (profile_.getPolicyProcessing()) {
        policyTree_ = new PolicyNodeImpl();

        // each variable is 0 if the profile inhibits/requires it initially,
        // otherwise n + 1
        inhibitAnyPolicy_ = profile_.getInitialAnyPolicyInhibit() ? 0 : n + 1;

        inhibitPolicyMapping_ = profile_.getInitialPolicyMappingInhibit() ? 0 : n + 1;

        requireExplicitPolicy_ = profile_.getInitialExplicitPolicy() ? 0 : n + 1;

        if (log_.isDebugEnabled()) {
          final StringBuffer sb = new StringBuffer("inhibitAnyPolicy = ");
          sb.append(inhibitAnyPolicy_);
          sb.append(Constants.LINE_SEPARATOR);
          sb.append("inhibitPolicyMapping = ");
          sb.append(inhibitPolicyMapping_);
          sb.append(Constants.LINE_SEPARATOR);
          sb.append("requireExplicitPolicy = ");
          sb.append(requireExplicitPolicy_);

          log_.debug(tid, sb.toString(), null);
        }
      } else {
        policyTree_ = null;
      }

      // Starts at n, which is more than the n - 1 intermediates, so the path length check fails
      // only after a handler lowers the value.
      maxPathLength_ = n;
    }
  }

  /**
   * An auxiliary function used in processing the various pointer variables.
   * Decrements positive values; zero and negative values are returned
   * unchanged.
   * 
   * @param i
   *          An int
   * 
   * @return The value <code>(i&gt;0)?(i-1):i</code>
   */
  protected static int dec(int i) {
    if (i > 0) {
      return i - 1;
    }
    return i;
  }

  /**
   * Checks if the reduced cert chain going from the trust anchor to the
   * <code>idx</code> certificate is at all valid. This function is called
   * if the revocation check of a cert failed.
   * 
   * @param chain
   *          The entire chain.
   * 
   * @param idx
   *          The current index.
   * 
   * @param workingKey
   *          The working key.
   * 
   * @param tid The TransactionId to use for performing logging operations. 
   * 
   * @return <code>true</code> if the above mentioned predicates meet.
   * 
   * @exception CertInfoStoreException
   *              If some certinfo is no longer available.
   */
  protected boolean wasIndeedAChain(List chain, int idx,
      PublicKey workingKey, TransactionId tid)
      throws CertInfoStoreException {

    // Positioned so that previous() returns the element at idx, which is the issuer of the
    // certificate whose status check failed. The loop then walks toward index 0, the end
    // certificate, checking each link with a working key advanced after every step, and stops at
    // the first broken link.
    ListIterator iter = chain.listIterator(idx + 1);
    CertIssuer issuerCertInfo = (CertIssuer) iter.previous();

    while (iter.hasPrevious()) {
      CertInfo certInfo = (CertInfo) iter.previous();
      if (!checkSignature(certInfo, issuerCertInfo, workingKey, tid)) {
        return false;
      }
      PublicKey tmpKey = workingKey;
      workingKey = certInfo.getCertificate(tid)
          .getPublicKey();
      workingKey = KeyHandler.getKey(workingKey, tmpKey, tid);

      if (iter.hasPrevious()) {
        issuerCertInfo = (CertIssuer) certInfo;
      }
    }

    return true;
  }

  /**
   * Converts a list of CertInfo into a list of X509Certificate.
   * 
   * @param certInfoChain A list of CertInfo to convert to certificates. 
   * 
   * @param tid
   *          The TransactionId to use for logging.
   * 
   * @return An ArrayList containing the certificates.
   */
  protected List toCertChain(List certInfoChain,
      TransactionId tid) {
    if (certInfoChain == null)
      return new ArrayList();

    List l = new ArrayList();
    ListIterator iter = certInfoChain.listIterator();

    while (iter.hasNext()) {
      CertInfo certInfo = (CertInfo) iter.next();

      try {
        // Certificates that cannot be loaded are logged and skipped, so the returned list can be
        // shorter than the input.
        l.add(certInfo.getCertificate(tid));
      } catch (CertInfoStoreException e) {
        log_.error(tid, "Cannot get certificate out of certinfo", e);
      }
    }
    return l;

  }

  /*--------------- public interface ---------------------------------*/

  /**
   * Validates the certification chain.
   * 
   * @param chain
   *          The certificate chain to be validated.
   * 
   * @param signatureDate
   *          The date when the signature was created.
   * 
   * @param pkiModule
   *          optional module to get PKI objects like CA certificates
   * 
   * @param revocationProfile
   *          user specified revocation profile
   * 
   * @param tid The TransactionId to use for logging. 
   * 
   * @exception NullPointerException
   *              If certChain is null.
   * 
   * @exception PKIException
   *              if checking revocation data or issuer certificates fails
   */
  public ValidationResult validateChain(List chain,
      Date signatureDate, PKIModule pkiModule, RevocationProfile revocationProfile,
      TransactionId tid) throws PKIException {

    // Did we ever configure?
    if (configuration_ == null) {
      log_.error(tid, "Validator not yet configured", null);
      throw new ValidationException("Validator not yet configured", null, this
          .getClass().getName()
          + ":20");
    }
    // initialize
    init(chain, tid);

    // Do we have a signature date?
    if (signatureDate == null) {
      // Checked after init, so a null or empty chain is reported before a missing date.
      throw new ValidationException(
          "Profile returned null as validation date", null, this.getClass()
              .getName()
              + ":21");
    }
    
    log_.debug(tid, "Signature date: " + signatureDate, null);

    // result variable declaration
    ValidationResultImpl returnValue = null;

    // shortcut for only one certificate in chain
    if (chain.size() == 1) {
      // The only element is the trust anchor, so no signature, revocation or extension checks run.
      CertInfo certInfo = (CertInfo) chain.get(0);
      X509Certificate cert = certInfo.getCertificate(tid);
      log_.info(tid, "Only one element (\""
          + cert.getSubjectDN() + "\") in the chain.", null);
      
      // No revocation checking for the trust anchor
      if (profile_.getRevocationChecking()) {
          log_.info(tid,
                  "Don't perform revocation checking for trust anchor",
                  null);
      }
      // check validity
      int validityCode = checkValidity(cert, signatureDate, tid);
      // Read on every call, so changing the system property takes effect without a new validator.
      // Only "true", in any letter case, makes an out-of-date anchor fail. Otherwise the anchor is
      // logged and accepted.
      String CheckOneCertChainValidity =
          System.getProperty(CHECK_ONE_CERT_CHAIN_VALIDITY_PROPERTY);
      if(CheckOneCertChainValidity != null && 
          CheckOneCertChainValidity.equalsIgnoreCase("true") && validityCode != 0) {
        
        log_.info(tid,"certificate not valid at "+ signatureDate,null);
        returnValue = new ValidationResultImpl("INVALID", certInfo
            .getCertificate(tid).getPublicKey(), null, null, toCertChain(
            chain, tid));
        
        if(validityCode == -1) { // expired         
          returnValue.setFailedReason("CERTIFICATE EXPIRED");
        } else{ // not yet valid
          returnValue.setFailedReason("CERTIFICATE NOT YET VALID");
        }
        
        return returnValue;
      }
    
      if (validityCode != 0) { // not valid
        if(validityCode == -1) { // expired
          log_.warn(tid, "Certificate not valid (expired) at " + signatureDate +
              ". Accepting anyway, because it is a trust anchor.", null);
        } else { // not yet valid
          log_.warn(tid, "Certificate not yet valid at " + signatureDate +
              ". Accepting anyway, because it is a trust anchor.", null);
        }
      }
      
      returnValue = new ValidationResultImpl("VALID", certInfo
          .getCertificate(tid).getPublicKey(), null, null, toCertChain(
          chain, tid));
      return returnValue;
    }

    final int n = chain.size() - 1;

    /*------------------------- initialization ---------------------*/
    // NOTE: Collecting certs from the TrustAnchor over intermediate
    //       certs to end cert

    log_.debug(tid, "chain.size(): " + chain.size(), null);
    // The list runs from the end certificate at 0 to the trust anchor at n. The iterator starts
    // past the end, so each previous() moves one step away from the anchor.
    ListIterator t = chain.listIterator(n + 1);
    // this is the higher cert/public key pair used
    // for verification of the next lower cert.
    // At first iteration we have only the trust anchor.
    CertInfo issuerCertInfo = (CertInfo) t.previous();
    if (log_.isDebugEnabled()) {
      log_.debug(tid, "trust anchor " + issuerCertInfo.getCertificate(tid), null);
    }

    // get the chaining mode depending on the top level cert/public key
    // pair
    X509Certificate c = issuerCertInfo.getCertificate(tid);
    String chainingMode = configuration_.getChainingMode(c);

    // check for valid chaining mode
    if (!ChainingModes.ALL.contains(chainingMode)) {
      throw new ValidationException("Invalid chaining mode: " + chainingMode,
          null, this.getClass().getName() + ":22");
    }
    log_.debug(tid, "Using chaining mode: " + chainingMode, null);

    // In chain model the TA cert must be valid at the issuing date
    // of the first certificate below it
    if (chainingMode.equals("chain")) {
      if (t.hasPrevious()) {
        // Peeks at the certificate below the anchor and steps back with next(), so the main loop
        // still starts at that certificate.
        X509Certificate nextCert = ((CertInfo)t.previous()).getCertificate(tid);
        Date d = getIssuingDate(nextCert, tid);
        int validityCode = checkValidity(c, d, tid);
        if (validityCode != 0) {
          log_.info(tid, "TrustAnchor not valid at " + d, null);
          
          returnValue = new ValidationResultImpl("INVALID", null,
              null, chainingMode, toCertChain(chain, tid));
          returnValue.setIndex(n);
          
          if(validityCode == -1) { // expired
            returnValue.setFailedReason("CERTIFICATE EXPIRED");
            } else { // not yet valid
              returnValue.setFailedReason("CERTIFICATE NOT YET VALID");
        }
          return returnValue;
        }
        // move back to next element in chain
        t.next();
      }
    }
    // get the initial key from the trust anchor
    PublicKey workingKey = KeyHandler.getInitKey(c, configuration_, tid);
    Date date = null;

    List revocationSources = new ArrayList();

    // chainIndex starts at size and is decremented before use, so it is the list position of the
    // current certificate's issuer, not of the certificate itself. In a chain of 3 (end, CA,
    // anchor at 2), the CA taken first gets 2 and the end certificate gets 1. This value goes into
    // setIndex and wasIndeedAChain.
    int chainIndex = chain.size();

    /*------------------------- core validation --------------------*/
    while (t.hasPrevious()) {
      // Next certificate
      CertInfo certInfo = (CertInfo) t.previous();
      // Incremented before any extension handler runs, so handlers and isLastCertificate see this
      // certificate's position, counting 1 for the one directly under the anchor.
      certificateIndex_++;
      chainIndex--;
      X509Certificate cert = certInfo.getCertificate(tid);
      
      if (log_.isDebugEnabled()) {
        log_.debug(tid, "current certificate: " + cert, null);
      }

      // self issued?
      boolean selfIssued = certInfo.isSelfIssued();
      log_.debug(tid, "selfIssued: " + selfIssued, null);

      // Create a temp set containing the oids of the extensions
      // still to be processed
      Set extensions = new HashSet();

      // set date
      // use issuingDate only in chain model

      if (chainingMode.equals("chain")) {
        // In chain mode a certificate must be valid at the notBefore date of the certificate it
        // issued, so a CA that expired after issuing its child still passes. The end certificate
        // has no child and falls back to signatureDate. The next() restores the cursor after the
        // peek.
        if (t.hasPrevious()) {
          X509Certificate nextCert = ((CertInfo)t.previous()).getCertificate(tid);
          date = getIssuingDate(nextCert, tid);
          t.next();
        } else {
          date = signatureDate;
        }
      } else {
        date = signatureDate;
      }

      // Check the validity of the certificate
      int validityCode = checkValidity(cert, date, tid);

      if (validityCode != 0) {
        // not valid
        returnValue = new ValidationResultImpl("INVALID", certInfo
            .getCertificate(tid).getPublicKey(), null, null, toCertChain(
            chain, tid));

        if(validityCode == 1) { // not yet valid
          log_.warn(tid, "Certificate not yet valid", null);
          returnValue.setFailedReason("CERTIFICATE NOT YET VALID");
        }
        
        if(validityCode == -1) { // expired
          log_.warn(tid, "Certificate expired", null);
          returnValue.setFailedReason("CERTIFICATE EXPIRED");
        }
        
        returnValue.setIndex(chainIndex);
        returnValue.addRevocationSources(revocationSources);
        return returnValue;
      }
      
      if (log_.isDebugEnabled()) {
        log_.debug(tid, "Verifying the signature with the issuer: "
            + issuerCertInfo.getCertificate(tid), null);
      }

      if (!checkSignature(certInfo, (CertIssuer) issuerCertInfo,
          workingKey, tid)) {
        // signature error (chaining)
        log_.info(tid, "Signature error: chain invalid.", null);
        returnValue = new ValidationResultImpl("INVALID", null, null,
            chainingMode, toCertChain(chain, tid));
        returnValue.setIndex(chainIndex);
        returnValue.setFailedReason("CHAINING");
        returnValue.addRevocationSources(revocationSources);
        return returnValue;
      }

      PublicKey tmpKey = workingKey;
      workingKey = certInfo.getCertificate(tid).getPublicKey();

      if (log_.isDebugEnabled()) {
        log_.debug(tid, "new working key: " + workingKey.toString(), null);
      }
      // The new key is resolved against the previous one before it verifies the next link.
      workingKey = KeyHandler.getKey(workingKey, tmpKey, tid);

      // Check the revocation status of the certificate
      if (profile_.getRevocationChecking()) {
        try {
          RevocationTrustProfile trustProfile = new RevocationTrustProfileImpl(
              issuerCertInfo, tmpKey, pkiModule);

          Set additionalRevocationSources = new HashSet();
          additionalRevocationSources.add(null);

          // tmpKey still holds the issuer's key, while workingKey has already moved on to this
          // certificate's key. The date is the chain-mode or signature date chosen above.
          RevocationStatus status = statusChecker_.getCertificateStatus(cert,
              issuerCertInfo.getCertificate(tid), tmpKey, date, chainingMode,
              additionalRevocationSources, trustProfile, revocationProfile, tid);

          // Sources from every checked certificate accumulate and are attached to any later
          // result, valid or not.
          if (status.getRevocationSources() != null
              && status.getRevocationSources().size() > 0) {
            revocationSources.addAll(status.getRevocationSources());
          }

          if (log_.isDebugEnabled()) {
            log_.debug(tid, "Certificate status: " + status, null);
          }
          if (!status.getStatusCode().equals("Valid")) {
            log_.info(tid,
                "Certificate revocation check failed " + status.getStatusCode(), null);
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            /*
             * Check whether the error is caused by chaining
             * or by revocation.
             */
            if (wasIndeedAChain(chain, chainIndex, workingKey, tid)) {
              returnValue.setFailedReason("REVOCATION");
              returnValue.setStatus(status);
            } else {
              returnValue.setFailedReason("CHAINING");
            }
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }
        } catch (Exception e) {
          log_.info(tid, "Certificate status checking failed", e);
          throw new ValidationException("Certificate status checking failed",
              e, this.getClass().getName() + ":25");
        }
      }

      // we pass the cert info to the next cert in chain
      issuerCertInfo = certInfo;

      // Checking for the extensions
      log_.debug(tid, "checking extensions", null);

      // Collects every extension OID. Each handleExtension call removes its own OID, and whatever
      // remains is passed to ExtensionHandler in the generic loop.
      Set s = cert.getCriticalExtensionOIDs();

      if (s != null) {
        extensions.addAll(s);
        log_.debug(tid, s.size() + " critical extensions found", null);
      } else {
        log_.debug(tid, "no critical extensions found", null);
      }

      s = cert.getNonCriticalExtensionOIDs();

      if (s != null) {
        extensions.addAll(s);
        log_.debug(tid, s.size() + " non critical extensions found", null);
      } else {
        log_.debug(tid, "no non critical extensions found", null);
      }

      log_.debug(tid, "handling extensions", null);

      // for all extensions do some processing
      if (profile_.getNameConstraintsProcessing()) {
        // The || short-circuits for self-issued certificates, so their subject alt name OID is not
        // removed here and reaches the generic extension loop below.
        if (!(selfIssued || handleExtension(SubjectAltName.oid, cert, extensions, tid))) {
          returnValue = new ValidationResultImpl("INVALID", null, null,
              chainingMode, toCertChain(chain, tid));
          returnValue.setIndex(chainIndex);
          returnValue.setFailedReason("EXTENSIONS");
          returnValue.addRevocationSources(revocationSources);
          return returnValue;
        }
      } else {
        // The OIDs of disabled processing steps are removed so the generic loop does not handle
        // them as unknown extensions.
        extensions.remove(SubjectAltName.oid.getID());
      }

      if (profile_.getPolicyProcessing()) {
        if (!handleExtension(CertificatePolicies.oid, cert, extensions, tid)) {
          returnValue = new ValidationResultImpl("INVALID", null, null,
              chainingMode, toCertChain(chain, tid));
          returnValue.setIndex(chainIndex);
          returnValue.setFailedReason("EXTENSIONS");
          returnValue.addRevocationSources(revocationSources);
          return returnValue;
        }
      } else {
        extensions.remove(CertificatePolicies.oid.getID());
      }

      if (t.hasPrevious()) {
        // not end cert, just an intermediate cert
        if (profile_.getPolicyProcessing()) {
          // Policy mappings are handled with the policy variables before this certificate's
          // decrement. Policy constraints and inhibit anyPolicy are handled after it, so values
          // they set are not reduced again by this same certificate.
          if (!handleExtension(PolicyMappings.oid, cert, extensions, tid)) {
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }

          if (!selfIssued) {
            // decrement the policy variables for non self-issued certs
            requireExplicitPolicy_ = dec(requireExplicitPolicy_);

            inhibitPolicyMapping_ = dec(inhibitPolicyMapping_);

            inhibitAnyPolicy_ = dec(inhibitAnyPolicy_);
            if (log_.isDebugEnabled()) {
              final StringBuffer sb = new StringBuffer(
                  "Updating policy varaibles:");
              sb.append(Constants.LINE_SEPARATOR);
              sb.append("requireExplicitPolicy  = ");
              sb.append(requireExplicitPolicy_);
              sb.append(Constants.LINE_SEPARATOR);
              sb.append("inhibitPolicyMapping   = ");
              sb.append(inhibitPolicyMapping_);
              sb.append(Constants.LINE_SEPARATOR);
              sb.append("inhibitAnyPolicy       = ");
              sb.append(inhibitAnyPolicy_);
              log_.debug(tid, sb.toString(), null);
            }
          }

          if (!handleExtension(PolicyConstraints.oid, cert, extensions, tid)) {
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }

          if (!handleExtension(InhibitAnyPolicy.oid, cert, extensions, tid)) {
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }
        } else {
          extensions.remove(PolicyMappings.oid.getID());
          extensions.remove(PolicyConstraints.oid.getID());
          extensions.remove(InhibitAnyPolicy.oid.getID());
        }

        if (profile_.getNameConstraintsProcessing()) {
          if (!handleExtension(NameConstraints.oid, cert, extensions, tid)) {
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }
        } else {
          extensions.remove(NameConstraints.oid.getID());
        }

        // Handle the path length constraint here
        log_.debug(tid, "maxPathLength = " + maxPathLength_, null);

        if (!selfIssued) {
          // Post-decrement: the test uses the value before this certificate consumes a step, and a
          // value of 0 rejects the path. With 3 certificates the counter starts at 2 and the
          // intermediate leaves it at 1. Self-issued certificates do not count.
          if (maxPathLength_-- <= 0) {
            log_.debug(tid, "Path length constraint violation: ", null);
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }
          log_.debug(tid, "maxPathLength decremented (new value is "
              + maxPathLength_ + ")", null);
        }

        // Handle the last 2 extensions here
        if (!handleExtension(BasicConstraints.oid, cert, extensions, tid)) {
          returnValue = new ValidationResultImpl("INVALID", null, null,
              chainingMode, toCertChain(chain, tid));
          returnValue.setIndex(chainIndex);
          returnValue.setFailedReason("EXTENSIONS");
          returnValue.addRevocationSources(revocationSources);
          return returnValue;
        }

        if (!handleExtension(KeyUsage.oid, cert, extensions, tid)) {
          returnValue = new ValidationResultImpl("INVALID", null, null,
              chainingMode, toCertChain(chain, tid));
          returnValue.setIndex(chainIndex);
          returnValue.setFailedReason("EXTENSIONS");
          returnValue.addRevocationSources(revocationSources);
          return returnValue;
        }

        // handle the unknown extensions
        Iterator u = extensions.iterator();

        while (u.hasNext()) {
          String next = (String) u.next();
          log_.debug(tid, "Processing "
              + ObjectID.getObjectID(next).getName() + " extension", null);

          if (!ExtensionHandler.handleExtension(next, this, cert, tid)) {
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }
        }
      } else {
        /*--------------- final cert --------------------------------*/
        log_.debug(tid, " -------------------- WRAP UP --------------------",
            null);

        if (profile_.getPolicyProcessing()) {
          if (!selfIssued) {
            // Handle the requireExplicitPolicy
            requireExplicitPolicy_ = dec(requireExplicitPolicy_);
            log_.debug(tid, "requireExplicitPolicy (final value) = "
                + requireExplicitPolicy_, null);
          }

          // must be done prior to iterating
          if (!handleExtension(PolicyConstraints.oid, cert, extensions, tid)) {
            returnValue = new ValidationResultImpl("INVALID", null, null,
                chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }

          Set initialPolicySet = profile_.getInitialPolicySet();
          // Intersect the valid_policy_tree with the initial policy set
          if (policyTree_ != null && !initialPolicySet.isEmpty()) {
            log_.debug(tid,
                "Calculating intesection of the valid policy tree"
                    + " and the user initial policy set", null);

            if (log_.isDebugEnabled())
              log_.debug(tid, "User initial policy set(): "
                  + initialPolicySet, null);

            // Collect the valid policies of the anyPolicy children and
            // delete those children whose valid policy is neither anyPolicy
            // nor contained in the initial policy set.
            List anyPolicyChildren = policyTree_.getAnyPolicyChildren();
            Set validPolicySet = new HashSet();
            
            Iterator u = anyPolicyChildren.iterator();
            while (u.hasNext()) {
              PolicyNodeImpl next = (PolicyNodeImpl) u.next();
              String validPolicy = next.getValidPolicy();
              validPolicySet.add(validPolicy);

              if (!(validPolicy.equals("2.5.29.32.0") || 
                      initialPolicySet.contains(validPolicy))) {
                PolicyNodeImpl parent = next.getParent();
                // A node without a parent is the root itself, so the whole tree is discarded.
                if (parent == null) {
                  policyTree_ = null;
                  break;
                }
                parent.removeChild(next);
              }
            }

            // If the valid_policy_tree includes a node of depth n with the
            // valid_policy anyPolicy, replace it by a child node for each
            // member of the initial policy set that does not match a
            // collected valid policy.
            List nodes = policyTree_.getNodes(n);
            Iterator v = nodes.iterator();

            while (v.hasNext()) {
              PolicyNodeImpl node = (PolicyNodeImpl) v.next();
              String validPolicy = node.getValidPolicy();

              if (validPolicy.equals("2.5.29.32.0")) {
                PolicyNodeImpl parent = node.getParent();

                // Copy node attributes from the node to be replaced
                boolean critical = node.isCritical();
                // The qualifiers are copied so the new children do not share the set of the node
                // being removed.
                Set policyQualifiers = new HashSet(node.getPolicyQualifiers());
                
                // Generate child node with valid policy not matching a node at level n
                Iterator p = initialPolicySet.iterator();
                while (p.hasNext()) {
                  String initialPolicy = (String) p.next();
                  if (!validPolicySet.contains(initialPolicy)) {
                    parent.addChild(initialPolicy, policyQualifiers, critical);
                  }
                }
                parent.removeChild(node);
                // Only the first anyPolicy node found at depth n is replaced.
                break;
              }
            }
            // prune the valid policy tree (delete childless nodes of
            // depth n-1 or less)
            policyTree_ = policyTree_.pruneTree(n - 1);

            if (log_.isDebugEnabled())
              log_.debug(tid, "Policy tree intersected with initial user policy set:"
                  + Constants.LINE_SEPARATOR + policyTree_, null);
          }

          // we're done with policy processing
          if ((requireExplicitPolicy_ == 0) && (policyTree_ == null)) {
            // no more valid policies
            log_.info(tid, "No explicit policy", null);
            returnValue = new ValidationResultImpl("INVALID", null,
                null, chainingMode, toCertChain(chain, tid));
            returnValue.setIndex(chainIndex);
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }

          // The tree is frozen before it is handed out in the result.
          if (policyTree_ != null)
            policyTree_.makeImmutable();
        } else { // !profile_.getPolicyProcessing()
          extensions.remove(PolicyConstraints.oid.getID());
          extensions.remove(PolicyMappings.oid.getID());
          extensions.remove(InhibitAnyPolicy.oid.getID());
        }

        // handle the rest of the extensions
        Iterator u = extensions.iterator();

        while (u.hasNext()) {
          String next = (String) u.next();
          log_.debug(tid, "Processing "
              + ObjectID.getObjectID(next).getName() + " extension", null);

          if (!ExtensionHandler.handleExtension(next, this, cert, tid)) {
            returnValue = new ValidationResultImpl("INVALID", null,
                null, chainingMode, toCertChain(chain, tid));
            returnValue.setFailedReason("EXTENSIONS");
            returnValue.setIndex(chainIndex);
            returnValue.addRevocationSources(revocationSources);
            return returnValue;
          }
        }

        // if the path validation algorithm does not end here
        // then the chain must be valid.
        returnValue = new ValidationResultImpl("VALID",
            workingKey, policyTree_, chainingMode, toCertChain(chain,
                tid));
        returnValue.addRevocationSources(revocationSources);
        return returnValue;
      }
    }
    throw new ValidationException("Validation error, maybe got chain with 0"
        + " elements", null, this.getClass().getName() + ":100");
  }

  /**
   * Checks if the signature of the subject is verifyable with the public key
   * from the given issuer.
   * 
   * @param subject
   *          The subject certificate info.
   * 
   * @param issuer
   *          The issuer certificate info.
   * 
   * @param workingKey
   *          The working key or null.
   * 
   * @param tid The TransactionId to use for performing logging operations. 
   * 
   * @return <code>true</code> if signature was ok, <code>false</code> if
   *          signature was corrupt or cert info not available.
   */
  protected static boolean checkSignature(CertInfo subject,
      CertIssuer issuer, PublicKey workingKey, TransactionId tid) {

    // status -1: signature error, status 2: already verified
    if (issuer.getStatus() == -1) {
      return false;
    } else if (issuer.getStatus() == 2) {
      return true;
    }
    try {
      X509Certificate subjectCert = subject.getCertificate(tid);
      X509Certificate issuerCert = issuer.getCertificate(tid);
      // compare 2 x key
      log_.debug(tid, "Checking key id", null);

      AuthorityKeyIdentifier aki;
      try {
        aki = (AuthorityKeyIdentifier) subjectCert
            .getExtension(AuthorityKeyIdentifier.oid);
        if (aki != null) {
          byte[] akiBytes = aki.getKeyIdentifier();
          // Key identifiers are compared only when the subject's authority key identifier carries
          // one. In that case the issuer must have a matching subject key identifier.
          if (akiBytes != null) {
            SubjectKeyIdentifier ski = (SubjectKeyIdentifier) issuerCert
                .getExtension(SubjectKeyIdentifier.oid);

            if ((ski == null) || (!Arrays.equals(akiBytes, ski.get()))) {

              // key identifiers don't match: mark the issuer with a
              // signature error
              issuer.setStatus(-1);
              log_.debug(tid, "Cert chaining invalid, key identifiers"
                  + " don't match", null);
              return false;
            }
          }
        }
        // if not yet done verify signature of cert
        try {
          PublicKey pk = issuerCert.getPublicKey();
          // A non-null working key takes precedence over the key in the issuer certificate.
          if (workingKey != null) {
            pk = workingKey;
          }

          subjectCert.verify(pk);
          // check for duplicate signatures
          
          // get the signatures of both certs
          byte[] subjectSignature = subjectCert.getSignature();
          byte[] issuerSignature = issuerCert.getSignature();
          // A result of -1 is treated as equal signatures. Two different certificates with the
          // same signature reject the link without marking the issuer.
          if (CryptoUtils.compareBlock(subjectSignature, issuerSignature) == -1) {
            // signatures are the same, but the certs are different
            if (!issuerCert.equals(subjectCert)) {
              log_.info(tid, "Found two different certificates in the path with"
                      + " the same signature.", null);
              return false;
            }
          }
          // Signature is ok
          log_.debug(tid, "Signature successfully verified", null);
          // Marking success lets later calls, including those from wasIndeedAChain, skip
          // verification for this issuer.
          issuer.setStatus(2);
          return true;
        } catch (Exception e) {
          log_.debug(tid, "Signature verification failed", e);
          // Meaning that the signature was corrupt or
          // something else is wrong with certs
          issuer.setStatus(-1);
          return false;

        }
      } catch (X509ExtensionInitException e) {
        log_.info(tid, "CertIssuer: exception parsing extensions", e);
        // An extension parse error fails the link but leaves the issuer status unchanged.
        return false;
      }
    } catch (CertInfoStoreException e) {
      log_.error(tid, "Can't get certificate", e);
      return false;
    }

  }

  /**
   * Checks the certificate validity at the given date.
   * 
   * @param cert
   *          The certificate to check.
   * 
   * @param date
   *          The date at which the certificate shoud be checked.
   * 
   * @param tid The TransactionId to use for performing logging operations. 
   * 
   * @return -1 if certificate is expired, 0 if certificate is valid, +1 if
   *          certificate is not yet valid,
   */
  protected int checkValidity(X509Certificate cert, Date date, 
      TransactionId tid) throws ValidationException {
    try {
      log_.debug(tid, "Checking certificate validity at " + date, null);
      cert.checkValidity(date);
      return 0;
    } catch (CertificateNotYetValidException e) {
      log_.debug(tid, "Certificate not yet valid ", null);
      return 1;
    } catch (CertificateExpiredException e) {
      log_.debug(tid, "Certificate expired", null);
      return -1;
    }
  }

  /**
   * Returns the issuing date (the notBefore date) of the certificate.
   * 
   * @param cert
   *          The certificate.
   * 
   * @param tid The TransactionId to use for performing logging operations. 
   * 
   * @return The date.
   */
  protected Date getIssuingDate(X509Certificate cert, TransactionId tid) {
    log_.debug(tid, "Getting issuing date for cert " + cert.getSubjectDN(), null);
    // The notBefore date serves as the issuing date in chain mode.
    return cert.getNotBefore();
  }

  /**
   * Processes the given extension of the certificate and removes its oid
   * from the set of extensions still to be processed.
   */
  protected boolean handleExtension(ObjectID objectID, X509Certificate cert,
      Set extensionSet, TransactionId tid) throws ValidationException {
    String oid = objectID.getID();
    boolean result = ExtensionHandler.handleExtension(oid, this, cert, tid);
    // The OID is removed even when the handler fails, and whether or not the certificate has that
    // extension.
    extensionSet.remove(oid);
    return result;
  }

  /**
   * Returns whether the current certificate is the last certificate in the
   * chain.
   * 
   * @return A boolean.
   */
  public boolean isLastCertificate() {
    // certificateIndex_ counts the certificates below the anchor, so it equals size - 1 at the end
    // certificate. A chain of 3 gives 2 on the second certificate processed.
    return certificateIndex_ == chain_.size() - 1;
  }

 

  /**
   * Retrieves the current maximum path length.
   * 
   * @return An int.
   */
  public int getMaxPathLength() {
    return maxPathLength_;
  }

  /**
   * Sets the value of the maximum path length.
   * 
   * @param maxPathLength
   *          An int.
   */
  public void setMaxPathLength(int maxPathLength) {
    maxPathLength_ = maxPathLength;
  }

  /*--------------- begin implementation of ValidationStatus --------*/

  public PolicyNodeImpl getPolicyTree() {
    return policyTree_;
  }

  public void clearPolicyTree() {
    policyTree_ = null;
  }

  public int getRequireExplicitPolicy() {
    return requireExplicitPolicy_;
  }

  public void setRequireExplicitPolicy(int requireExplicitPolicy) {
    requireExplicitPolicy_ = requireExplicitPolicy;
  }

  public int getCertificateIndex() {
    return certificateIndex_;
  }

  public int getInhibitPolicyMapping() {
    return inhibitPolicyMapping_;
  }

  public void setInhibitPolicyMapping(int inhibitPolicyMapping) {
    inhibitPolicyMapping_ = inhibitPolicyMapping;
  }

  public int getInhibitAnyPolicy() {
    return inhibitAnyPolicy_;
  }

  public void setInhibitAnyPolicy(int inhibitAnyPolicy) {
    inhibitAnyPolicy_ = inhibitAnyPolicy;
  }

}
