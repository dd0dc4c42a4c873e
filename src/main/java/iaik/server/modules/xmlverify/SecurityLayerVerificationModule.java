/*
 * Verifies one XML signature in the security-layer format. It unmarshals the signature's DOM
 * element and builds a validate context whose URI dereferencer serves the caller's data objects
 * and transformation supplements. Each SignedInfo reference becomes a reference-data object, and
 * references are sorted by type URI into XML-DSig manifests, XAdES SignedProperties and the
 * security-layer manifest. The code then checks the signature value, matches the signer
 * certificate against the SigningCertificate property, checks manifest hashes and validates the
 * certificate path through a PKI module, and merges all of it into one result. The instance field
 * xadesNamespaceURI_ is reset on each call, and internalVerifySignature is synchronized. The
 * static settings are read once, at class load.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.DataObjectFormat;
import iaik.server.modules.xml.DataObjectImplementation;
import iaik.server.modules.xml.DataObjectListURIDereferencer;
import iaik.server.modules.xml.MOAXSecProvider;
import iaik.server.modules.xml.Property;
import iaik.server.modules.xml.SignatureAlgorithmAdapter;
import iaik.server.modules.xml.SigningCertificate;
import iaik.server.modules.xml.SigningTime;
import iaik.server.modules.xml.URIReferenceImpl;
import iaik.server.modules.xml.XMLSignature;
import iaik.server.modules.xml.XSECLogger;
import iaik.servertools.CertificateUtils;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.xml.crypto.dom.DOMCryptoContext;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.ManifestImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.Nodes;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.utils.X509KeySelectorResult;
import iaik.xml.filter.impl.dsig.XPathApiXPathEvaluator;
import iaik.xml.filter.impl.dsig.XPathException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validation module for XML Signatures with the data format
 * defined in the document "XMLDSignature" of the citizen card specifications.
 *
 */
class SecurityLayerVerificationModule implements XMLSignatureVerificationModule {
  
  // Whether Id attributes are registered when validation XML signatures.
  static final String REGISTER_ID_ATTRIBUTES = "iaik.server.modules.xmlverify.register.id.attributes";
  /**
   * Boolean.parseBoolean yields true only for the text "true", in any letter case, so a missing or
   * misspelt property leaves registration off. When on, createDOMValidateContext registers id, Id
   * and ID attributes of the whole owner document with the validate context.
   */
  static boolean registerIdAttributes = Boolean.parseBoolean(
      System.getProperty(REGISTER_ID_ATTRIBUTES, "false"));
  
  // The base URI to be used for resolving URI references.
  static final String BASE_URI_PROPERTY = "iaik.server.modules.xmlverify.baseuri";
  /**
   * Read once at class load. getBaseURI turns a plain path such as the default "." into a
   * normalized file URI, and createDOMValidateContext uses it only when the profile permits file
   * URIs.
   */
  static String baseURI_ = System.getProperty(BASE_URI_PROPERTY, ".");
  
  
  /**
   * The empty alternative accepts the unversioned ETSI SignedProperties type URI, and the second
   * alternative accepts a "/v" segment with three dot-separated numbers, such as v1.3.2. matches()
   * demands the whole string, so a type URI with a suffix or a different fragment is not treated
   * as SignedProperties.
   */
  protected static final Pattern ETSI_SIGNED_PROPERTIES_TYPE_PATTERN = Pattern.compile(
      "http://uri\\.etsi\\.org/01903(|/v\\d+\\.\\d+\\.\\d+)#SignedProperties");
  
  /** Maximum number of entries for the reference type URIs to be cached. */
  protected static int CACHED_REFERENCE_TYPE_URI_MAX_COUNT = 10;
  
  /**
   * Optional classpath resource holding one reference type URI per line, read by the static
   * initializer below.
   */
  protected final static String CACHED_REFERENCE_TYPE_URI_FILE =
      "iaik/server/modules/xml/ReferenceTypeURIs.txt";
  
  /**
   * Reference type URIs whose canonicalization input data is cached during validation. The set is
   * handed to every validate context as the CACHE_CANON_INPUT_DATA property. It holds the six
   * defaults plus at most CACHED_REFERENCE_TYPE_URI_MAX_COUNT distinct entries from the resource
   * file, and it is filled only here, before any instance exists.
   */
  protected static Set CACHED_REFERENCE_TYPE_URIS;
  
  static {
    // Try to load caching configuration.
    // Default set content if no file.
    
    ClassLoader cl = SecurityLayerVerificationModule.class.getClassLoader();
    
    // getResourceAsStream returns null when the resource is absent, and then the else branch below
    // installs only the defaults.
    InputStream is = cl.getResourceAsStream(CACHED_REFERENCE_TYPE_URI_FILE);
    
    if (is != null) {
      // Default set and reference type URIs from file.
      BufferedReader reader = null;
      try {
        // Uses the platform default charset, so the file should contain only characters that
        // decode the same way in any common charset.
        reader = new BufferedReader(new InputStreamReader(is));
        
        // The capacity leaves room for the six defaults plus the largest number of file entries
        // that can be accepted.
        CACHED_REFERENCE_TYPE_URIS =
            new HashSet(6 + CACHED_REFERENCE_TYPE_URI_MAX_COUNT);
              
        // Defaults are added before the file is read, so a file line that repeats a default fails
        // the contains check and does not count against the limit.
        addDefaultCachedReferenceTypeURIs();
        
        // Counts only newly accepted file URIs, not skipped comments, duplicates or invalid lines.
        int typeURICount = 0;        
        // The loop reads lines while the reader reports that input is ready.
        while (reader.ready()) {
          String line = reader.readLine();
          String tmpLine = line.trim();
          // A line is a comment only when '#' is its very first character, while a blank line is
          // found on the trimmed text. The untrimmed line is what gets checked and stored below.
          if (line.startsWith("#") || tmpLine.length() <= 0) {
            // Skip comment lines and empty lines.
            continue;
          }
          try {
            // Check validity of URI.
            if (!CACHED_REFERENCE_TYPE_URIS.contains(line)) {
              // The URI object is built only so that its constructor rejects malformed text with
              // URIException, which skips the line without counting it.
              URI uri = new URI(line);
              // Valid URI.
              if (typeURICount < CACHED_REFERENCE_TYPE_URI_MAX_COUNT) {
                // Example: with the limit of 10 and ten new valid lines already accepted, the
                // eleventh new valid line prints the notice and stops reading, and later lines are
                // never examined.
                CACHED_REFERENCE_TYPE_URIS.add(line);
                typeURICount++;
              } else {
                // break cycle.
                System.out.println(
                    "Exceeded maximum number (" + CACHED_REFERENCE_TYPE_URI_MAX_COUNT +
                    ") reference type uris to be cached. Ignoring remaining ones.");
                // Leaves the read loop for good, so entries after the limit are dropped even if
                // they would repeat existing ones.
                break;
              }
            }
          } catch (URIException ex) {
            // Ignore invalid URI.
          }
        }
      } catch (IOException ex) {
        
      } finally {
        // The underlying stream is closed in every case, whether reading ended normally, by the
        // limit, or by an IOException.
        try {
          is.close();
        } catch (IOException ex) {}
      }
    } else {
      // Default set reference type URIs.
      CACHED_REFERENCE_TYPE_URIS = new HashSet(6);
      // Without the resource file the set holds exactly the six defaults.
      addDefaultCachedReferenceTypeURIs();
    }
  }
  
    
  /** Logger. */
  protected Log log_;

  /** The XAdES namespace URI used in a signature. */
  protected String xadesNamespaceURI_;


  /**
   * Constructor, only allowed for this package.
   */
  protected SecurityLayerVerificationModule() {
  }

  
  /**
   * Returns the logger given to setLog, or null if none was set.
   */
  public Log getLog() {
    return log_;
  }
  
  
  /**
   * Several verification steps call log_ directly for debug and warn output, so a logger must be
   * set before any verifySignature or verifyXAdESSignature call.
   */
  public void setLog(Log log) {
    log_ = log;
  }
  
  
  /**
   * Runs the shared pipeline without extended XAdES validation, so the profile's target level is
   * neither required nor checked, and returns only the basic result held by the extended wrapper.
   */
  public XMLSignatureVerificationResult verifySignature(
      XMLSignature signature, List dataObjectList, XMLSignatureVerificationProfile profile,
      Date signingTime, TransactionId transactionId) throws XMLSignatureVerificationException {
    
    // Extended verification is disabled here, so a SigningCertificate mismatch throws instead of
    // only being logged.
    ExtendedXMLSignatureVerificationResult extendedXMLSignatureVerificationResult =
        internalVerifySignature(signature, dataObjectList, profile, signingTime,
            false, transactionId);
    
    return extendedXMLSignatureVerificationResult.getXMLSignatureVerificationResult();
  }
  
  
  /**
   * Runs the same pipeline with extended validation enabled, so the profile must name a known
   * target level, and returns the extended result itself.
   */
  public ExtendedXMLSignatureVerificationResult verifyXAdESSignature(
      XMLSignature signature, List dataObjectList, XMLSignatureVerificationProfile profile,
      Date signingTime, TransactionId transactionId) throws XMLSignatureVerificationException {
    
    return internalVerifySignature(signature, dataObjectList, profile, signingTime,
        true, transactionId);
  }
  
  
  /**
   * Runs every step in a fixed order. It unmarshals the signature and builds the context and
   * dereferencer, then resolves manifests and SignedProperties while computing reference hashes.
   * Next come the signature value check and signer certificate extraction, the manifest hash
   * checks and the certificate validation, and finally result assembly. Because it is
   * synchronized, concurrent calls on one instance run one after another and do not overwrite each
   * other's xadesNamespaceURI_.
   */
  protected synchronized ExtendedXMLSignatureVerificationResult internalVerifySignature(
      XMLSignature signature, List dataObjectList, XMLSignatureVerificationProfile profile,
      Date validationTime, boolean performExtendedVerification,
      TransactionId transactionId)
      throws XMLSignatureVerificationException {
    
    // The XAdES namespace is set as a side effect while SignedProperties are located. Without this
    // reset, a signature without properties would inherit the namespace of the previous call and
    // could wrongly trigger extended validation.
    xadesNamespaceURI_ = null;
    
    // Check parameters.
    
    if (signature == null) {
      throw new NullPointerException(
        "Argument \"signature\" must not be null."); 
    }
    
    if (dataObjectList == null) {
      throw new NullPointerException(
        "Argument \"dataObjectList\" must not be null."); 
    }
    
    if (profile == null) {
      throw new NullPointerException(
        "Argument \"profile\" must not be null.");
    }
    
    // The target level is checked only when extended validation is requested. It must be a
    // non-empty member of SignatureVerificationProfile.ALL, and an unknown value is rejected
    // before any XML is processed.
    if (performExtendedVerification) {
      String targetLevel = profile.getTargetLevel();
      
      if (targetLevel == null) {
        throw new NullPointerException("Extended signature validation demanded " +
            "but target level in profile is null.");
      }
      if (targetLevel.length() == 0) {
        throw new IllegalArgumentException("Extended signature validation demanded " +
            "but target level in profile is empty.");
      }
      if (!SignatureVerificationProfile.ALL.contains(targetLevel)) {
        throw new IllegalArgumentException("Unknown target level (\"" + targetLevel +
            "\") for extended signature validation.");
      }
    }
    
    ExtendedXMLSignatureVerificationResult result = null;
    // Supplements are passed to the dereferencer so that references to content not given as data
    // objects can still be resolved.
    List supplementList = profile.getTransformationSupplements();
    
    try {

      // The signature is read straight from its live DOM element, so the document around it is
      // what reference URIs are resolved in.
      Element signatureElem = signature.getElement();
      DOMStructure domStructure = new DOMStructure(signatureElem); 
      
      javax.xml.crypto.dsig.XMLSignature xsectSignature = null;
      
      // Unmarshall signature into implementation signature.
      try {
        // Use the factory of the MOA provider.
        XMLSignatureFactory signatureFactory = MOAXSecProvider.getXMLSignatureFactory();
        // A malformed signature becomes an XMLSignatureVerificationException tagged with the class
        // name and suffix ":1".
        xsectSignature = signatureFactory.unmarshalXMLSignature(domStructure);
      } catch (MarshalException ex) {
        throw new XMLSignatureVerificationException("Could not unmarshal signature.",
            ex, getClass().getName() + ":1");
      }
      
      // The key selector chooses the verification key during validate.
      // extractSignerCertificateChain later reads the certificates from the signature's key
      // selector result, so it must run after verifySignatureValue.
      MOAKeySelector keySelector = new MOAKeySelector(transactionId);
      
      boolean permitFileURIs = profile.getPermitFileURIs();
      // Sets the base URI, the caching properties and, when configured, the Id attributes before
      // any reference is dereferenced.
      DOMValidateContext validateContext = createDOMValidateContext(
          keySelector, signatureElem, permitFileURIs, profile, transactionId);
      
      // Resolves reference URIs against the caller's data objects and supplements.
      // checkSecurityLayerManifest later asks it which supplements it resolved and which hash
      // values it computed for them.
      DataObjectListURIDereferencer uriDereferencer = new DataObjectListURIDereferencer(
          log_, transactionId, dataObjectList, supplementList,
          validateContext, permitFileURIs);
      
      // Must be installed before the first reference validation, which happens in
      // getSecurityLayerManifest and in the reference loop below.
      validateContext.setURIDereferencer(uriDereferencer);
      
      // Parse reference information of references in SignedInfo.
      List referenceDataList = parseReferences(xsectSignature, profile);
      
      // Collect namespace declarations for later withdrawal from document element.
      List dstNSDcl = DOMUtils.distributeNSDeclarations(signatureElem);
      
      // Get manifests in signature objects.
      Map dsigManifests = getManifestsFromObjects(xsectSignature, validateContext);
      
      // Get security layer manifest, if existing. Null otherwise.
      SecurityLayerManifestImplementation securityLayerManifest = null;
      // Set when a security-layer manifest reference exists but its manifest could not be located.
      // The fallback after the signature check then decides what to use instead.
      boolean securityLayerManifestDereferencingError = false;
      
      try {
        // Finding the manifest validates that reference through processReference and removes the
        // manifest from dsigManifests. The loop below therefore skips re-hashing it, and the
        // manifest is not reported as unreferenced later.
        securityLayerManifest = getSecurityLayerManifest(
            referenceDataList, dsigManifests, validateContext, transactionId);
      } catch (ManifestException e) {
        securityLayerManifestDereferencingError = true;
      }
      
      if (securityLayerManifest != null) {
        // Hands the dereferencer each manifest entry URI with its hash algorithm name. The
        // supplement hash values it reports later are reused as entry hashes in
        // checkSecurityLayerManifest.
        Map supplementToHashAlgorithmNameMap = getEntryToHashAlgorithmNameMap(securityLayerManifest);
        uriDereferencer.setSupplementURItoHashAlgorithmNameMap(supplementToHashAlgorithmNameMap);
      } else {
        // Without a security-layer manifest, an empty map tells the dereferencer that no entry
        // algorithms are known.
        uriDereferencer.setSupplementURItoHashAlgorithmNameMap(Collections.EMPTY_MAP);
      }
      
      // Maps the SignatureMethod algorithm URI to a name through SignatureAlgorithmAdapter, for
      // the result object.
      String signatureAlgorithmName = getSignatureAlgorithmName(xsectSignature);
      
      // Holds one DsigManifestImplementation per XML-DSig manifest found, first those reached
      // through references, then unreferenced ones.
      List dsigManifestList = new ArrayList();
      // Stays empty unless a SignedProperties-typed reference is found, which keeps the size check
      // and the later iterations valid for signatures without XAdES properties.
      List signedProperties = new ArrayList();
      
      // Remember the reference to a security layer manifest, if any.
      ReferenceDataImplementation securityLayerManifestReference = null;
      
      // Every reference gets its hash computed here, whatever its type, before the type-specific
      // handling.
      Iterator referenceListIterator = referenceDataList.iterator();
      
      // Process hash values and recognized entities of known type.
      int manifestRefCount = 0;
      // Example: SignedInfo with an untyped data reference, a Manifest reference and a
      // SignedProperties reference. All three get hashes, the second adds a DsigManifest and
      // raises manifestRefCount to 1, and the third fills signedProperties.
      while (referenceListIterator.hasNext()) {
        ReferenceDataImplementation reference =
            (ReferenceDataImplementation) referenceListIterator.next();
        // Process reference hash.
        if (!reference.isHashCalculated()) {
          // Skipped for a reference that was already processed, such as the security-layer
          // manifest reference handled during getSecurityLayerManifest.
          reference.validateReference(validateContext, log_, transactionId);
        }
        
        String type = reference.getReferenceType();
        
        // Untyped references need nothing beyond their hash in this loop.
        if (type == null) {
          continue;
        }
        
        if ("http://www.w3.org/2000/09/xmldsig#Manifest".equals(type)) {
          // Errors inside are only logged, so a Manifest reference whose manifest is missing still
          // raises manifestRefCount without adding to dsigManifestList.
          processManifestReference(reference, dsigManifests,
              dsigManifestList, validateContext, transactionId);
          // Compared below with dsigManifestList.size(). The two counts are equal only when every
          // Manifest-typed reference found its manifest.
          manifestRefCount++;
          
        } else if (ETSI_SIGNED_PROPERTIES_TYPE_PATTERN.matcher(type).matches()) {            
          // Replaces the list on each match, so with several SignedProperties references the last
          // one's properties are kept. A PropertiesException thrown here is not caught in this
          // method.
          signedProperties = processETSIReference(
              reference, validateContext, xsectSignature, transactionId);
          
        } else if ("http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest".equals(type) ||
            "http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest".equals(type)) {
          // Kept so that the fallback below can pair a lone unreferenced manifest with this
          // reference.
          securityLayerManifestReference = reference;
        }
      }

      // Verify signature.
      boolean signatureValueValid =
          verifySignatureValue(xsectSignature, validateContext, transactionId);
      
      // Extract signer (end-) certificate.
      List signerCertificateChain =
          extractSignerCertificateChain(xsectSignature, transactionId);

      // getUnsignedProperties always returns an empty list.
      List unsignedProperties = getUnsignedProperties(xsectSignature);
      
      // The SigningCertificate check needs signed properties. Without them the signer certificate
      // goes unchecked here and only an info entry is logged.
      if (signedProperties.size() > 0) {
        // Compares the first certificate of the chain, which is the signer, with every certificate
        // identifier in each SigningCertificate property.
        boolean signerCertificateSigned = isSignerCertificateSigned(
            signerCertificateChain, signedProperties, log_, transactionId);
        
        if (!signerCertificateSigned) {
          // The signer certificate must be included in the signed properties.
          String message =
              "Signer certificate does not match SigningCertificate signed property.";
          
          if (log_ != null) {
            log_.warn(transactionId, message, null);
          }
          
          // Without extended verification a mismatch aborts with code suffix ":2". With extended
          // verification it is only logged and processing goes on.
          if (!performExtendedVerification) {
            throw new SignerCertificateUnavailableException(
                message, null, getClass().getName() + ":2");            
          }
        }
      } else {
        // No signed properties, so no SigningCertificate property.
        //It is unclear, if this case is allowed. If not signed properties
        // are included, several other checks will fail anyhow. Therefore,
        // we can also continue here without giving a warning.
        if (log_ != null) {
          // Only logged, and only when a logger exists.
          log_.info(transactionId, "No signed properties included in signature.", null);
        }
      }
      
      // Check, why signature validation may have failed and set signature verification
      // code accordingly.
      Integer signatureValueVerficationCode;
      // Core validation also covers the SignedInfo references, so a false result is split by
      // cause. Example: three references with the second hash wrong gives
      // CODE_REFERENCE_HASH_INVALID. All three matching but validate still false gives
      // CODE_SIGNATURE_VALUE_INVALID.
      if (!signatureValueValid) {
        boolean allHashesValid = true;
        Iterator referenceDataListIterator = referenceDataList.iterator();
        while (referenceDataListIterator.hasNext()) {
          ReferenceData referenceData = (ReferenceData) referenceDataListIterator.next();
          if (!referenceData.isHashValid()) {
            allHashesValid = false;
            // One bad reference is enough to choose the reference-hash code, so the scan stops
            // there.
            break;
          }
        }
        if (allHashesValid) {
          signatureValueVerficationCode =
            XMLSignatureVerificationResult.CODE_SIGNATURE_VALUE_INVALID;
          // log_ is used without a null check here and in several later steps.
          if (log_.isDebugEnabled()) {
            log_.debug(transactionId, "Validation of signature value failed.", null);
          }
        } else {
          signatureValueVerficationCode =
            XMLSignatureVerificationResult.CODE_REFERENCE_HASH_INVALID;
        }
      } else {
        signatureValueVerficationCode =
          XMLSignatureVerificationResult.CODE_SIGNATURE_VALID;
        if (log_.isDebugEnabled()) {
          log_.debug(transactionId, "Validation of signature value succeeded.", null);
        }
      }
      
      // Determine, if security-layer manifest is required. This is the case, if
      // there are supplements that where not given in advance, but were referenced
      // by URI in manifest or reference elements.
      boolean isSecurityLayerManifestRequired = uriDereferencer.getResolvedSupplements().size() > 0;
      
      // The security layer manifest could not be resolved.
      // Check, whether it could be a single manifest that has not been
      // processed yet. In this case, this manifest is used as the
      // security layer manifest.
      boolean checkSecurityLayerManifest = true;
      // The fallback runs only when a security-layer manifest reference existed but its target
      // manifest was not found.
      if (securityLayerManifestDereferencingError) {
        // Example: two manifest objects, one Manifest reference that found its manifest. One
        // manifest remains in dsigManifests and both counts are 1, so the remaining manifest is
        // taken as the security-layer manifest. With two manifests left, or a failed Manifest
        // reference, the manifest is marked unavailable instead.
        if (dsigManifests.size() == 1 && manifestRefCount == dsigManifestList.size()) {
          // A single manifest in the objects seems to a possible referred object.
          javax.xml.crypto.dsig.Manifest manifest = (javax.xml.crypto.dsig.Manifest) dsigManifests.values().iterator().next();
          // Clearing the map keeps the adopted manifest from being reported below as a manifest
          // without a referring reference.
          dsigManifests.clear();
          // Paired with the reference remembered in the loop.
          securityLayerManifest = new SecurityLayerManifestImplementation(securityLayerManifestReference, manifest, log_);
          
        } else {
          // Will not process security layer manifest. Since dereferncing
          // the reference failed, the manifest cannot be processed.
          securityLayerManifest = new SecurityLayerManifestImplementation(null, null, log_);
          // The status records that the hashes are unavailable. checkSecurityLayerManifest is then
          // skipped, so this status reaches the result unchanged.
          securityLayerManifest.setManifestVerificationResult(
              SecurityLayerManifest.CODE_REFERENCE_HASH_UNAVAILABLE);
          // There will be no checking of the security layer manifest.
          // But the securityLayerManifest object contains a non VALID status.
          // that will be taken account of.
          checkSecurityLayerManifest = false;
        }
      }
      
      // Perform verification of reference hashes in security layer manifest.
      if (securityLayerManifest != null && profile.checkSecurityLayerManifest() &&
          checkSecurityLayerManifest) {
        
        // The profile flag is already known to be true inside this branch, so the entry hashes not
        // already available are computed.
        checkSecurityLayerManifest(securityLayerManifest, referenceDataList,
            profile.checkSecurityLayerManifest(), uriDereferencer,
            validateContext, transactionId);
      }
      
      
      // Get signing time.
      if (validationTime == null) {
        // A time from the caller takes precedence. Otherwise the SigningTime signed property is
        // used, and with neither the current time is used, which also governs certificate
        // validation below.
        validationTime = getSignatureSigningTime(signedProperties);
        if (validationTime == null) {
          validationTime = new Date();
        }
      }
      
      // Collect format information about referred data objects from signed property
      // DataObjectFormat.
      setReferenceDataFormatInfo(referenceDataList, signedProperties,
          validateContext, transactionId);

      // Computed after setReferenceDataFormatInfo, because it checks the DataObjectFormat attached
      // to each reference by that call.
      boolean requiredSLPropertiesPresent =
          checkRequiredSecurityLayerProperties(referenceDataList, signedProperties);
      
      // Manifests in the XML DSIG objects that are not referred to by any
      // reference are also collected here and verified below.
      if (!dsigManifests.isEmpty()) {
        // Only manifests that no reference claimed are still in the map. Each is listed with a
        // null reference and an unavailable status, and validateDsigManifests may still compute
        // its entry hashes.
        Iterator manifestIt = dsigManifests.values().iterator();
        while (manifestIt.hasNext()) {
          javax.xml.crypto.dsig.Manifest xsectManifest =
              (javax.xml.crypto.dsig.Manifest) manifestIt.next();
          String id = xsectManifest.getId();
          id = (id == null ? "." : " (id = \"" + id + "\").");
          // The id is quoted when present. Otherwise the message just ends with a period.
          log_.warn(transactionId, "No refererring reference found for manifest" + id, null); 
          
          DsigManifestImplementation manifest = new DsigManifestImplementation(null, xsectManifest, log_);
          manifest.setManifestVerificationResult(DsigManifest.CODE_REFERENCE_HASH_UNAVAILABLE);
          dsigManifestList.add(manifest);
        }
      }
      
      // Perform validation of DSIG manifest reference hashes, if desired.
      validateDsigManifests(dsigManifestList, validateContext,
          profile.checkXMLDsigManifests(), transactionId);
      
      // Returns the namespace declarations distributed by DOMUtils.distributeNSDeclarations to the
      // signature element. This happens after all reference, manifest and property processing has
      // used the distributed form.
      DOMUtils.withdrawDistributedNSDeclarations(signatureElem, dstNSDcl);
        
      // The true argument is passed on to XSECLogger.log, together with the unmarshalled
      // signature.
      XSECLogger.log(xsectSignature, true, log_, transactionId);
      
      // Verify certificate.
      PKIProfile pkiProfile = profile.getCertificateValidationProfile();
      // The signer certificate is validated at validationTime, so a past signing time checks
      // validity at that moment rather than now.
      CertificateValidationResult certificateValidationResult =
          verifyCertificate(
              signerCertificateChain, validationTime, pkiProfile, transactionId);
      
      // Create verification result. Note: signatureValueVerificationCode not changed anymore.
      XMLSignatureVerificationResult basicResult =
          new XMLSignatureVerificationResultImplementation(
          referenceDataList, certificateValidationResult, validationTime,
          signedProperties, unsignedProperties, signatureAlgorithmName, 
          signatureValueVerficationCode, securityLayerManifest,
          dsigManifestList, isSecurityLayerManifestRequired,
          requiredSLPropertiesPresent);
      
      // The extended wrapper is created even without extended validation, and verifySignature
      // unwraps it again.
      result=new ExtendedXMLSignatureVerificationResultImplementation(basicResult);
      
      // Perform extended signature validation, if desired by profile.
      if (performExtendedVerification) {
        // Extended validation runs only when XAdES properties were found and their namespace is
        // the v1.3.2 one. Any other case logs a warning and returns the basic result in its
        // wrapper.
        if (xadesNamespaceURI_ == null) {
          log_.warn(transactionId,
              "Extended signature validation demanded, but not XAdES properties " +
              "included in signature.", null);
        } else if (!xadesNamespaceURI_.equals("http://uri.etsi.org/01903/v1.3.2#")) {
          log_.warn(transactionId,
              "Extended signature validation demanded, but not supported for " +
              "XAdES version \"" + xadesNamespaceURI_ + "\"", null);
        } else {
          // Passed the same validate context and PKI profile, and updates the result wrapper in
          // place.
          ExtendedSignatureValidator.validateSignature(xsectSignature, validationTime,
              profile.getTargetLevel(), pkiProfile, validateContext, result,
              signatureElem.getOwnerDocument(), log_, transactionId);
        }
      }
      
    } catch (CertificateException ex) {
      // There was an error parsing the certificate.
      String message = "ERROR parsing signer certificate chain.";
      // A CertificateException anywhere in the pipeline ends the verification with suffix ":3" and
      // no partial result.
      if (log_ != null) {
        log_.error(transactionId, message, null);
      }
      throw new XMLSignatureVerificationException(message, ex,
          getClass().getName() + ":3");
    }

    // Only the normal path reaches this line, and there result has always been assigned.
    return result;
  }
  
  
  /**
   * Looks up the XML-DSig manifest of one Manifest-typed reference and records it with an
   * unavailable status until validateDsigManifests computes its hashes. Failures are logged but
   * never thrown, and nothing is added, which makes manifestRefCount exceed
   * dsigManifestList.size().
   */
  protected void processManifestReference(
      ReferenceDataImplementation reference, Map dsigManifests, List dsigManifestList,
      DOMValidateContext validateContext, TransactionId transactionId) {
  
    // Get referred manifest.
    boolean manifestFound = false;
    Exception ex = null;
    
    try {
      // getReferredManifest removes the manifest from dsigManifests, so a second reference to the
      // same manifest fails here.
      javax.xml.crypto.dsig.Manifest xsectManifest =
          getReferredManifest(reference, dsigManifests, -1, validateContext, transactionId);
      if (xsectManifest != null) {
        DsigManifestImplementation manifest =
            new DsigManifestImplementation(reference, xsectManifest, log_);
        // Starts as unavailable. The status changes only if validateDsigManifests later computes
        // every entry hash.
        manifest.setManifestVerificationResult(
            DsigManifest.CODE_REFERENCE_HASH_UNAVAILABLE);
        dsigManifestList.add(manifest);
        manifestFound = true;
      }
    } catch (ManifestException e) {
      ex = e;
    } catch (ReferenceException e) {
      ex = e;
    }
    
    // Logged at error level together with whichever exception was caught. When the lookup returned
    // nothing, ex stays null.
    if (!manifestFound && log_ != null) {
      log_.error(transactionId,
          "Error getting Dsig Manifest manifest referred by reference " +
          "(uri: \"" + reference.getURI() + "\") in SignedInfo.", ex);
    }
  }
  
  
  /**
   * Resolves XAdES SignedProperties by two routes. The first parses the node set behind the
   * SignedProperties reference, which also records the XAdES namespace. If that yields nothing,
   * the first QualifyingProperties element in the signature's Object content is searched for a
   * SignedProperties child. Throws PropertiesException with suffix ":4" when both routes yield
   * nothing.
   */
  protected List processETSIReference(ReferenceDataImplementation reference,
      DOMValidateContext validateContext,
      javax.xml.crypto.dsig.XMLSignature xsectSignature, TransactionId transactionId)
      throws PropertiesException {
    
    // Reference points to signed properties.
    // Get corresponding reference data.
    String exMessage = null;
    DereferencedData dereferencedData = null;
    List signedProperties = null;
    try {
      // Processing state -1 lets getDereferencedData pick the most refined node-set data the
      // reference validation produced.
      dereferencedData =
          processReference(reference, -1, validateContext, transactionId);
    } catch (ReferenceException e) {
      // Only the message is kept, to be reported in the warning below.
      exMessage = e.getMessage();
    }

    if (dereferencedData != null) {
      // Get signed properties from the dereferenced data, if possible.
      signedProperties = getSignedProperties(dereferencedData, transactionId);
      // Note the XAdES version for later use.
      xadesNamespaceURI_ = ETSIPropertiesFactory.getNamespaceURI();
      
    } else {
      // Could not dereference Reference to SignedProperties,
      // check Object elements below.
      log_.warn(transactionId, "Error getting SignedProperties from" +
          " corresponding reference: " + exMessage, null);
      // A failed dereference gives two warnings but no exception yet. The fallback below decides
      // whether properties can still be found.
      log_.warn(transactionId, "SignedProperties may not be properly signed.", null);
      
    }
    
    // The fallback also runs when the reference resolved but parsing found no properties, not only
    // when dereferencing failed.
    if (signedProperties == null || signedProperties.isEmpty()) {
      // Fallback:
      // Try to find SignedProperties in Object elements.
      String message =
          "Could not get SignedProperties from reference in SignedInfo. Checking dsig objects.";
      
      if (log_ != null) {
        log_.error(transactionId, message, null);
      }
      
      // This search also sets xadesNamespaceURI_ to the namespace of the QualifyingProperties
      // element it finds.
      Element signedPropertiesElem = getSignedPropertiesFromDsigObjects(xsectSignature);
      
      Exception ex = null;
      if (signedPropertiesElem != null) {
        try {
          // The second argument is false here, whereas getSignedProperties passes true when the
          // properties come from a signed reference.
          signedProperties = ETSIPropertiesFactory.parseSignedProperties(
              signedPropertiesElem, false, log_, transactionId);
        } catch (PropertiesException e) {
          // The exception is kept for the final error only when a logger exists.
          if (log_ != null) {
            ex = e;
            log_.error(transactionId, "Error parsing SignedProperties.", null);
          }
        }
      }
      
      if (signedProperties == null || signedProperties.isEmpty()) {
        // Found SignedProperties reference in SignedInfo, but could not get
        // SignedProperties.
        message = "Found SignedProperties reference in SignedInfo, but " +
            "could not get SignedProperties.";
        if (log_ != null) {
          log_.error(transactionId, message, ex);
        }
        // Thrown only when neither route produced any property.
        throw new PropertiesException(message, ex, getClass().getName() + ":4");
      }

    }
    
    // The empty-list default lets callers iterate without a null check.
    return signedProperties != null ? signedProperties : Collections.EMPTY_LIST;
  }
  
  
  /**
   * Returns true only if the signed properties include a SigningTime, a SigningCertificate and a
   * SignaturePolicyIdentifier implementation. In addition, every reference other than
   * SignedProperties or security-layer manifest references must carry a DataObjectFormat. Example:
   * all three properties present but one untyped data reference without a DataObjectFormat gives
   * false.
   */
  protected boolean checkRequiredSecurityLayerProperties(List referenceDataList,
      List signedProperties) {
    
    boolean containsSigningTime = false;
    boolean containsSigningCertificate = false;
    boolean containsSigningPolicy = false;
    Hashtable dataFormatRefTable = new Hashtable();
        
    Iterator signedPropertiesIterator = signedProperties.iterator();
    while (signedPropertiesIterator.hasNext()) {
      // Only the implementation classes are tested, so Property objects of other classes never
      // count as present.
      Property property = (Property) signedPropertiesIterator.next();
      if (property instanceof SigningTimeImplementation) {
        containsSigningTime = true;
      } else if (property instanceof SigningCertificateImplementation){
        containsSigningCertificate = true;
      } else if (property instanceof SignaturePolicyIdentifierImplementation) {
        containsSigningPolicy = true;
      }
    }
    
    boolean containsAllRequiredDataFormatProperties = true;
    Iterator referenceDataListIterator = referenceDataList.iterator();
    while (referenceDataListIterator.hasNext()) {
      ReferenceData reference = (ReferenceData) referenceDataListIterator.next();
      // In the condition below, && binds tighter than ||. An untyped reference, or one whose type
      // is neither SignedProperties nor one of the two security-layer manifest spellings, needs a
      // DataObjectFormat. This includes XML-DSig Manifest references.
      String referenceType = reference.getReferenceType();
      // References without a type or of a type other than signed properties
      // or security layer manifest need a DataObjectFormat.
      if (referenceType == null || !ETSI_SIGNED_PROPERTIES_TYPE_PATTERN.matcher(referenceType).matches()
          && !referenceType.equals("http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest")
          && !referenceType.equals("http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest")) {
        // Check also, if there is a DataObjectFormat signed property
        // linked to the reference!
        DataObjectFormat dataObjectFormat = reference.getDataObjectFormat();
        // The first reference missing a format decides the answer, so the scan stops.
        if (dataObjectFormat == null) {
          containsAllRequiredDataFormatProperties = false;
          break;
        }
      }
    }
    
    // The non-short-circuit & gives the same value as && here, since all operands are plain
    // booleans already computed.
    boolean containsRequiredSecurityLayerProperties =
      containsSigningTime & containsSigningCertificate & containsSigningPolicy
      & containsAllRequiredDataFormatProperties;
    
    return containsRequiredSecurityLayerProperties;
  }
  
  
  /**
   * Sets the manifest's status. It is CODE_MANIFEST_INCOMPLETE when a supplement the dereferencer
   * resolved has no entry with the same URI. Otherwise it is VALID, REFERENCE_HASH_INVALID or
   * REFERENCE_HASH_UNAVAILABLE, from the entry hashes. Entry hashes are reused from supplement
   * hashing or from matching SignedInfo references where possible, and computed only when
   * checkSecurityLayerManifest is true.
   */
  protected void checkSecurityLayerManifest(
      SecurityLayerManifestImplementation securityLayerManifest,
      List referenceDataList, boolean checkSecurityLayerManifest,
      DataObjectListURIDereferencer uriDereferencer,
      DOMValidateContext validateContext, TransactionId transactionId) {
    
    // Returns at once when no manifest is given, leaving no status set.
    if (securityLayerManifest == null) { // Reference to manifest may be broken.
      return;
    }
    
    // Security-layer manifest must include all resolved supplements.
    boolean complete = true;
    // Indexes manifest entries by URI. Entries without a URI are left out and therefore can never
    // match a supplement.
    List manifestEntryList = securityLayerManifest.getReferenceDataList();
    Hashtable manifestEntryTable = new Hashtable(manifestEntryList.size());
    Iterator manifestEntryIterator = manifestEntryList.iterator();
    while (manifestEntryIterator.hasNext()) {
      ReferenceData sinlgeEntry = (ReferenceData) manifestEntryIterator.next();
      // Transformations in an entry are only logged as an error. The entry is still used.
      if (!sinlgeEntry.getTransformationList().isEmpty()) {
        if (log_ != null) {
          log_.error(transactionId,
              "There are illegal transformations in a reference of the " +
              "security-layer manifest. Reference: " + sinlgeEntry, null);
        }
      }
      String sinlgeEntryURI = sinlgeEntry.getURI();
      if (sinlgeEntryURI != null) {
        // If two entries share a URI, the later one replaces the earlier in the table.
        manifestEntryTable.put(sinlgeEntryURI, sinlgeEntry);
      } else {
        if (log_ != null) {
          log_.warn(transactionId,
              "There is a manifest entry without an URI: " + sinlgeEntry, null);
        }
      }
    }
    // Every supplement the dereferencer resolved must be covered by an entry. Example: supplements
    // at URIs a and b with entries only for a gives CODE_MANIFEST_INCOMPLETE.
    Iterator resolvedSupplementsIterator = uriDereferencer.getResolvedSupplements().iterator();
    while (resolvedSupplementsIterator.hasNext()) {
      DataObject resolvedSupplement = (DataObject) resolvedSupplementsIterator.next();
      String resolvedSupplementURI = resolvedSupplement.getURI();
      ReferenceDataImplementation manifestEntry =
        (ReferenceDataImplementation) manifestEntryTable.get(resolvedSupplementURI);
      if (manifestEntry == null) {
        complete = false;
        break;
      } else {
        // The dereferencer's hash is reused only for an entry without transformations, since a
        // transform chain would change the bytes being hashed.
        byte[] calculatedHashValue = uriDereferencer.getSupplementHashValue(resolvedSupplementURI);
        if (calculatedHashValue != null && manifestEntry.getTransformationList().isEmpty()) {
          // Shortcut: No hash value recalculation necessary.
          manifestEntry.setCalculatedHashValue(calculatedHashValue);
        }
      }
    }
    
    // Indexes SignedInfo references by URI so that an entry naming the same URI can reuse that
    // reference's hash.
    Hashtable signedInfoReferenceTable = new Hashtable(referenceDataList.size());
    Iterator signedInfoReferenceIterator = referenceDataList.iterator();
    while (signedInfoReferenceIterator.hasNext()) {
      ReferenceDataImplementation reference = (ReferenceDataImplementation) signedInfoReferenceIterator.next();
      String referenceURI = reference.getURI();
      if (referenceURI != null) {
        signedInfoReferenceTable.put(referenceURI, reference);
      }
    }
    
    // An incomplete manifest gets no hash checks at all.
    if (!complete) {
      securityLayerManifest.setManifestVerificationResult(
          SecurityLayerManifest.CODE_MANIFEST_INCOMPLETE);
    } else {
      // Check hash values in manifest.
      manifestEntryList = securityLayerManifest.getReferenceDataList();
      // Goes over the entries again, now checking hashes, since completeness has been confirmed.
      manifestEntryIterator = manifestEntryList.iterator();
      ReferenceDataImplementation manifestEntry = null;
      boolean allHashesAvailable = true;
      boolean allHashesValid = true;
      while (manifestEntryIterator.hasNext()) {
        manifestEntry = (ReferenceDataImplementation) manifestEntryIterator.next();
        
        // The hash may already have been set from a supplement in the loop above.
        if (manifestEntry.isHashCalculated()) {
          // Shortcut, hash value already available.
        } else {
          // Check, if the associated reference already exists in signed info.
          String singleEntryURI = manifestEntry.getURI();
          ReferenceDataImplementation signedInfoReference = (ReferenceDataImplementation)
              signedInfoReferenceTable.get(singleEntryURI);
          // The SignedInfo hash is reused only when it has been computed and that reference has no
          // transformations.
          if (signedInfoReference != null && signedInfoReference.isHashCalculated() &&
              signedInfoReference.getTransformationList().isEmpty()) {
            // Shortcut: No hash value recalculation necessary.
            manifestEntry.setCalculatedHashValue(signedInfoReference.getCalculatedHashValue());
          } else if (checkSecurityLayerManifest) {
            // Calculate the hash of the manifest entry.
            try {
              // A failure is logged, and the entry counts as unavailable. continue skips the
              // validity test at the end of the loop.
              manifestEntry.validateReference(validateContext, log_, transactionId);
            } catch (ReferenceException ex) {
              String message = "Error verifying the hash of a manifest entry: " + manifestEntry;
              if (log_ != null) {
                log_.error(transactionId, message, ex);
              }
              allHashesAvailable = false;
              continue;
            }
          } else {
            // Manifest checking not permitted. Therefore, we do not have all
            // the hashes.
            allHashesAvailable = false;
          }
        }
        
        // Unavailable outranks invalid. Example: one entry mismatched and another failing to
        // compute gives CODE_REFERENCE_HASH_UNAVAILABLE. Only a manifest with all hashes computed
        // can end as VALID or REFERENCE_HASH_INVALID.
        if (manifestEntry.isHashCalculated()) {
          if (!manifestEntry.isHashValid()) {
            allHashesValid = false;
          }
        } else {
          allHashesAvailable = false;
        }
      }
      if (allHashesAvailable) {
        if (allHashesValid) {
          securityLayerManifest.setManifestVerificationResult(
              SecurityLayerManifest.CODE_MANIFEST_VALID);
        } else {
          securityLayerManifest.setManifestVerificationResult(
              SecurityLayerManifest.CODE_REFERENCE_HASH_INVALID);
        }
      } else {
        securityLayerManifest.setManifestVerificationResult(
            SecurityLayerManifest.CODE_REFERENCE_HASH_UNAVAILABLE);
      }
    }
  }
  
  
  /**
   * Takes the certificate list from the key selector result that validate left on the signature,
   * so it must run after verifySignatureValue. Callers treat element 0 as the signer certificate.
   * Any other result type, including null, throws SignerCertificateUnavailableException with
   * suffix ":5".
   */
  protected List extractSignerCertificateChain(
      javax.xml.crypto.dsig.XMLSignature signature, TransactionId transactionId)
      throws SignerCertificateUnavailableException {
    
    List certificates = null;
    
    KeySelectorResult keySelectorResult = signature.getKeySelectorResult();
    if (keySelectorResult instanceof X509KeySelectorResult) {
      certificates = ((X509KeySelectorResult) keySelectorResult).getCertificates();
    } else {
      // Only X509KeySelectorResult objects are supported.
      String message = "Could not extract signer certificate.";
      if (log_ != null) {
        log_.error(transactionId, message, null);
      }
      throw new SignerCertificateUnavailableException(
          message, null, getClass().getName() + ":5");
    }
    
    return certificates;
  }
  
  
  /**
   * Adds the URI attribute of every ds:Reference element below manifestElem, at any depth, to
   * uriSet. References without a URI attribute are skipped, while an empty attribute value is
   * added.
   */
  protected void addReferenceURIs(Element manifestElem, Set uriSet) {
    
    NodeList referenceList = manifestElem.getElementsByTagNameNS(
        "http://www.w3.org/2000/09/xmldsig#", "Reference");
    for (int i = 0; i < referenceList.getLength(); i++) {
      Element referenceElem = (Element) referenceList.item(i);
      if (referenceElem.hasAttribute("URI")) {
        uriSet.add(referenceElem.getAttribute("URI"));
      }
    }
  }
  
  
  /**
   * When validateManifests is true, each listed manifest's missing entry hashes are computed. Its
   * status becomes VALID or REFERENCE_HASH_INVALID only if every entry hash is available.
   * Otherwise, and whenever validateManifests is false, the status set earlier stays in place.
   */
  protected void validateDsigManifests(List manifestList, DOMValidateContext validateContext,
      boolean validateManifests, TransactionId transactionId)
      throws ReferenceException {
    
    if (validateManifests) {
      Iterator manifestIt = manifestList.iterator();
      while (manifestIt.hasNext()) {
        DsigManifestImplementation manifest = (DsigManifestImplementation) manifestIt.next();
        boolean allHashesAvailable = true;
        boolean allHashesValid = true;
        List manifestEntryList = manifest.getReferenceDataList();
        Iterator manifestEntryIterator = manifestEntryList.iterator();
        
        ReferenceDataImplementation singleEntry = null;
        
        while (manifestEntryIterator.hasNext()) {
          singleEntry = (ReferenceDataImplementation) manifestEntryIterator.next();
          // Hashes already computed are not recomputed.
          if (singleEntry.isHashCalculated()) {
            // Hash already calculated.
          } else {
            try {
              singleEntry.validateReference(validateContext, log_, transactionId);
            } catch (ReferenceException ex) {
              String message = "Error verifying the hash of a manifest entry: " + singleEntry;
              if (log_ != null) {
                log_.error(transactionId, message, ex);
              }
              // This entry stays without a hash, so the manifest keeps its earlier status.
              allHashesAvailable = false;
              continue;
            }
          }
          if (singleEntry.isHashCalculated()) {
            if(!singleEntry.isHashValid()) {
              allHashesValid = false;
            }
          }
        }
        
        // A manifest without entries ends as valid, since both flags keep their initial true.
        if (allHashesAvailable) {
          if (allHashesValid) {
            manifest.setManifestVerificationResult(DsigManifest.CODE_MANIFEST_VALID);
          } else {
            manifest.setManifestVerificationResult(DsigManifest.CODE_REFERENCE_HASH_INVALID);
          }
        } 
        // else leave
        // hashUnavailable
      }
    } 
    // else: Leave all hashes unavailable.
  }
  
  
  /**
   * Maps each entry URI to its hash algorithm name for the dereferencer. Entries without a URI are
   * skipped, and for a repeated URI the later entry's algorithm wins.
   */
  protected Map getEntryToHashAlgorithmNameMap(SecurityLayerManifestImplementation securityLayerManifest) {
    
    List entryList = securityLayerManifest.getReferenceDataList();
    HashMap entryToHashAlgorithmNameMap = new HashMap(entryList.size());
    Iterator entryIterator = entryList.iterator();
    while (entryIterator.hasNext()) {
      ReferenceInfo entry = (ReferenceInfo) entryIterator.next();
      String uri = entry.getURI();
      if (uri != null) {
        String hashAlgorithmName = entry.getHashAlgorithmName();
        entryToHashAlgorithmNameMap.put(uri, hashAlgorithmName);
      }
    }
    return entryToHashAlgorithmNameMap;
  }
  
  
  /**
   * Returns the manifest of the first reference typed with either security-layer manifest type
   * URI, or null when there is none. Later references of that type are ignored, because the loop
   * breaks after the first. Lookup goes through getReferredManifest, which validates the reference
   * and removes the manifest from dsigObjectsChildren. A failure throws ManifestException, with
   * suffix ":6" when it is built here.
   */
  protected SecurityLayerManifestImplementation getSecurityLayerManifest(
      List referenceList, Map dsigObjectsChildren, DOMValidateContext validateContext,
      TransactionId transactionId) throws ManifestException {
    
    SecurityLayerManifestImplementation securityLayerManifest = null;
    Iterator referenceListIterator = referenceList.iterator();
    
    // Iterate over references in SignedInfo to get type URIs and properties.
    while (referenceListIterator.hasNext()) {
      ReferenceDataImplementation reference =
          (ReferenceDataImplementation) referenceListIterator.next();
      
      String type = reference.getReferenceType();
      
      if (type == null) {
        continue;
      }
      
      if ("http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest".equals(type) ||
          "http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest".equals(type)) {
        // Type URI in SignedInfo reference refers to security-layer manifest.
        ReferenceImpl xsectReference = (ReferenceImpl) reference.getXSECTReference();
        
        // Only a located manifest counts as found. Any other outcome ends in the exception below.
        boolean manifestFound = false;
        Exception ex = null;
        
        try {
          javax.xml.crypto.dsig.Manifest seclManifest =
              getReferredManifest(reference, dsigObjectsChildren, -1, validateContext, transactionId);
          if (seclManifest != null) {
            securityLayerManifest =
              new SecurityLayerManifestImplementation(reference, seclManifest, log_);
            manifestFound = true;
          }
        } catch (ReferenceException e) {
          ex = e;
        }
          
        // The caught exception is logged and passed on as the cause.
        if (!manifestFound) {
          String message = "Error getting security-layer manifest referred by SignedInfo reference.";
          if (log_ != null) {
              log_.error(transactionId, message, ex);
          }
          throw new ManifestException(message, ex, getClass().getName() + ":6");
        }
        break;
      }
    }
    return securityLayerManifest;
  }
  
  
  /**
   * Builds the validate context for one verification. It sets the base URI, always turns on
   * caching of canonicalized input data for the configured type URIs, and caches reference data
   * when the profile asks for input data or debug logging is on. When configured, it also
   * registers Id attributes of the owner document.
   */
  protected DOMValidateContext createDOMValidateContext(KeySelector keySelector,
      Element signatureElem, boolean permitFileURIs,
      XMLSignatureVerificationProfile profile, TransactionId tid) {
    
    // Build DOM validate context.
    DOMValidateContext validateContext =
      new DOMValidateContext(keySelector, signatureElem);
    // Use the base URI from system properties only if file URIs are permitted.
    String baseURI = "http://dummy.base.uri";
    if (permitFileURIs) {
      baseURI = getBaseURI();
    }
    // Must be set before any reference is dereferenced, because relative URIs are resolved against
    // it.
    validateContext.setBaseURI(baseURI);
    
    // Activate caching of canonicalized reference input data.
    validateContext.setProperty(DOMCryptoContext.CACHE_CANON_INPUT_DATA, CACHED_REFERENCE_TYPE_URIS);
        
    boolean includeReferenceInputData = profile.includeReferenceInputData();
    boolean includeHashInputData = profile.includeHashInputData();
    
    // log_ is called directly here, so this method also needs a logger to be set.
    if (includeReferenceInputData || includeHashInputData || log_.isDebugEnabled()) {
      validateContext.setProperty(DOMCryptoContext.CACHE_REFERENCE, Boolean.TRUE);
    }
      
    // No transaction id is passed, so a failure here is logged without one.
    registerIdAttributes(signatureElem, validateContext, null);
    
    return validateContext;
  }
  
  
  /**
   * Turns the configured base into a URI string. Example: the default "." with working directory
   * /work gives file:/work/./ from toURI, normalized to file:/work/. A value already starting with
   * "file:" is used verbatim.
   */
  protected String getBaseURI() {
    
    String baseURI = baseURI_;
    
    if (!baseURI.startsWith("file:")) {
      File file = new File(baseURI);
      java.net.URI uri = file.toURI();
      uri = uri.normalize();
      baseURI = uri.toString();
    }
    return baseURI;
  }
  
  
  /**
   * When the static switch is on, finds every element of the owner document carrying an id, Id or
   * ID attribute and registers that attribute as an Id with the context. Any exception is logged
   * as a warning, and registrations done before it stay in place.
   */
  private void registerIdAttributes(Element signatureElem,
      DOMValidateContext validateContext, TransactionId tid) {
    
    if (registerIdAttributes) {
      Element rootElem = signatureElem.getOwnerDocument().getDocumentElement();
      
      try {
        // The XPath starts at the document element, so elements outside the signature are
        // registered too. The three names are searched separately because attribute names are
        // case-sensitive.
        Iterator nodesWithId = evaluateXPATH(rootElem, "//*[@id]", null);
        registerIdAttributes("id", nodesWithId, validateContext);
        
        nodesWithId = evaluateXPATH(rootElem, "//*[@Id]", null);
        registerIdAttributes("Id", nodesWithId, validateContext);
        
        nodesWithId = evaluateXPATH(rootElem, "//*[@ID]", null);
        registerIdAttributes("ID", nodesWithId, validateContext);
      } catch (Exception e) {
        log_.warn(tid, "Could not register Id attributes.", e);
      }
    }
  }
  
  
  /**
   * Evaluates xPath with contextNode as context and returns the node iterator. An XPathException
   * is logged and gives null, which registerIdAttributes treats as no matches.
   */
  private Iterator evaluateXPATH(Element contextNode, String xPath, TransactionId tid) {
    try {
      XPathApiXPathEvaluator xpathEvaluator = new XPathApiXPathEvaluator(xPath, contextNode, null, new DOMCryptoContext());
      Iterator nodeIterator = xpathEvaluator.evaluate(contextNode);
      
      return nodeIterator;
    } catch (XPathException e) {
      log_.warn(tid, "Could not register Id attributes.", e);
    }
    return null;
  }
  
  
  /**
   * Registers attribute idName, with no namespace, as an Id on each element node the iterator
   * yields. Other node types are skipped, and a null iterator does nothing.
   */
  private void registerIdAttributes(String idName, Iterator nodesWithId, DOMValidateContext valContext) {
    if (nodesWithId != null) {
      while (nodesWithId.hasNext()) {
        Node node = (Node)nodesWithId.next();
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          Element elem = (Element)node;
          valContext.setIdAttributeNS(elem, null, idName);
        }
      }
    }
  }
  
  
  /**
   * The URI comes from SignedInfo's SignatureMethod. The name is whatever
   * SignatureAlgorithmAdapter maps it to.
   */
  protected String getSignatureAlgorithmName(javax.xml.crypto.dsig.XMLSignature xsectSignature) {
    
    String signatureAlgorithmURI = xsectSignature.getSignedInfo().getSignatureMethod().getAlgorithm();
    String signatureAlgorithmName = SignatureAlgorithmAdapter.getAlgorithmName(signatureAlgorithmURI);
    
    return signatureAlgorithmName;
  }
  
  
  /**
   * Returns the time of the last SigningTime property in the list, or null when there is none. The
   * caller then falls back to the current time.
   */
  protected Date getSignatureSigningTime(List signedProperties) {
    
    Date signingTime = null;

    Iterator signedPropertiesIterator = signedProperties.iterator();
    while (signedPropertiesIterator.hasNext()) {
      Object property = signedPropertiesIterator.next();
      if (property instanceof SigningTime) {
        signingTime = ((SigningTime) property).getSigningTime();
      }
    }
    
    return signingTime;
  }
  
  
  /**
   * Parses the first node of the dereferenced node set as SignedProperties, with the second parser
   * argument true. Null input, non-node-set data or an empty node set give an empty list, which
   * makes processETSIReference try its fallback. A first node that is not an element throws
   * PropertiesException with suffix ":11".
   */
  protected List getSignedProperties(DereferencedData dereferencedData,
      TransactionId transactionId) throws PropertiesException {
    
    List signedProperties = null;
    
    if(dereferencedData == null) {
      log_.debug(transactionId, "Could not get SignedProperties. Dereferenced data is null.", null);
    } else {
      Data data = dereferencedData.getData();
      if (data instanceof DOMNodeSetData) {
        DOMNodeSetData domNodeSetData = (DOMNodeSetData) data;
        Iterator iterator = domNodeSetData.iterator();
        // Only the first node is used. Any further nodes of the set are not examined.
        if (iterator.hasNext()) {
          Node node = (Node) iterator.next();
          if (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
              // The first node is expected to be the SignedProperties element.
              Element elem = (Element) node;
              signedProperties = ETSIPropertiesFactory.parseSignedProperties(elem, true, log_, transactionId);
            } else {
              // Not an element that could be SignedProperties.
              throw new PropertiesException("XAdES properties not properly signed.",
                  null, getClass().getName() + ":11");
            }
          }
        }
      } else {
        // Data ist not a node set and cannot be SignedProperties.
        // Ignore this case.
      }
    }
    
    return signedProperties == null ? Collections.EMPTY_LIST : signedProperties;
  }
  
  
  /**
   * Always returns the immutable empty list, whatever the signature contains.
   */
  protected List getUnsignedProperties(javax.xml.crypto.dsig.XMLSignature xsectSignature)
      throws PropertiesException {
    // No support of unsigned properties at the moment.
    List unsignedProperties = Collections.EMPTY_LIST;
    return unsignedProperties;
  }
  
  
  /**
   * Returns true when any certificate identifier in any SigningCertificate property identifies the
   * first certificate of the chain. The first match ends both loops. An empty chain makes get(0)
   * throw IndexOutOfBoundsException.
   */
  protected boolean isSignerCertificateSigned(List signerCertificateChain,
      List signedProperties, Log log, TransactionId tid) {
    
    boolean isSigned = false;
    X509Certificate signerCertificate = (X509Certificate) signerCertificateChain.get(0);
  
    Iterator propertyIterator = signedProperties.iterator();
    
    while (propertyIterator.hasNext()) {
      Object property = propertyIterator.next();
      if (property instanceof SigningCertificate) {
        List certIdentifierList = ((SigningCertificate) property).getCertificateIdentifiers();
        Iterator certIdentifierIterator = certIdentifierList.iterator();
        while (certIdentifierIterator.hasNext()) {
          SigningCertificate.CertIDType certID = (SigningCertificate.CertIDType) certIdentifierIterator.next();
          if (certID.identifies(signerCertificate, log, tid)) {
            isSigned = true;
            break;
          } 
        }
        if (isSigned) {
          break;
        }
      }
    }
    
    return isSigned;
  }
  
  
  /**
   * Wraps each SignedInfo reference, in document order, in a ReferenceDataImplementation with its
   * position. The profile argument is not read.
   */
  protected List /* of ReferenceData */ parseReferences(
      javax.xml.crypto.dsig.XMLSignature signature, XMLSignatureVerificationProfile profile)
      throws CertificateException, XMLSignatureVerificationException {
    
    SignedInfo singedInfo = signature.getSignedInfo();
    List references = singedInfo.getReferences();
    int numOfReferences = references.size();
    // A Vector sized to the number of references.
    List referenceDataList = new Vector(numOfReferences); // thread safe
    
    // Reference indices start with 1.
    int i = 1;
    Iterator refIt = references.iterator();
    while (refIt.hasNext()) {
      Reference reference = (Reference) refIt.next();
  
      ReferenceDataImplementation referenceData = 
        new ReferenceDataImplementation(reference, i, log_);
  
      referenceDataList.add(referenceData);
      
      i++;
    }
    
    return referenceDataList;
  }
  
  
  /**
   * Returns a Map of Element objects of object children
   * in the signature objects. 
   * 
   * @param signature The XML signature object.
   * @return Contains a Map with the DOMStructure objects for the Element
   *         objects of the signature objects.
   */
  protected Map getDsigObjectChildren(
      javax.xml.crypto.dsig.XMLSignature signature,
      DOMValidateContext validateContext) {
    
    List objectList = signature.getObjects();
    
    Map objectsMap = new HashMap();
    
    // A signature without Object elements gives an empty map.
    if (objectList != null && !objectList.isEmpty()) {
      Iterator objectIterator = objectList.iterator();
      while (objectIterator.hasNext()) {
        XMLObject xmlObject = (XMLObject) objectIterator.next();
        
        List content = xmlObject.getContent();
        
        Iterator contentIt = content.iterator();
        while (contentIt.hasNext()) {
          DOMStructure domStructure = (DOMStructure) contentIt.next();
          Node node = domStructure.getNode();
          if (node instanceof Element) {
            objectsMap.put( (Element) node, domStructure);
          }
        }
      }
    }
    
    return objectsMap;
  }

  
  /**
   * Returns the first SignedProperties child element, matched by local name only, of the first
   * QualifyingProperties element found in the Object content, or null. Every QualifyingProperties
   * element it passes sets xadesNamespaceURI_, even one that has no SignedProperties child.
   */
  protected Element getSignedPropertiesFromDsigObjects(
      javax.xml.crypto.dsig.XMLSignature signature) {
    
    List objectList = signature.getObjects();

    if (objectList != null && !objectList.isEmpty()) {
      Iterator objectIterator = objectList.iterator();
      while (objectIterator.hasNext()) {
        XMLObject xmlObject = (XMLObject) objectIterator.next();
        
        List content = xmlObject.getContent();
        
        Iterator contentIt = content.iterator();
        while (contentIt.hasNext()) {
          DOMStructure domStructure = (DOMStructure) contentIt.next();
          Node node = domStructure.getNode();
          // Matching by local name accepts a QualifyingProperties element from any namespace,
          // including every XAdES version.
          if (node instanceof Element && node.getNodeType() == Node.ELEMENT_NODE &&
              node.getLocalName().equals("QualifyingProperties")) {
            Element qualifyingPropertiesElem = (Element) node;
            
            xadesNamespaceURI_ = qualifyingPropertiesElem.getNamespaceURI();
            
            NodeList nl = qualifyingPropertiesElem.getChildNodes();
            if (nl != null) {
              for (int i = 0; i < nl.getLength(); i++) {
                Node signedPropertiesCandidateNode = nl.item(i);
                if (signedPropertiesCandidateNode.getNodeType() == Node.ELEMENT_NODE) {
                  Element signedPropertiesCandidateElem = (Element) signedPropertiesCandidateNode;
                  if (signedPropertiesCandidateElem.getLocalName().equals("SignedProperties")) {
                    // Only direct children are searched, and the first SignedProperties child
                    // wins.
                    return signedPropertiesCandidateElem;
                  }
                }
              }
            }
          }
        }
      }
    }
    return null;
  }
  
  
  /**
   * Returns a Map of Manifest objects contained in
   * XML Signature objects.
   * @param signature The XML signature object.
   * @return Map of Manifest objects, where the keys are the DOM
   *         nodes corresponding to the manifests.
   */
  public Map getManifestsFromObjects(javax.xml.crypto.dsig.XMLSignature signature,
      DOMValidateContext validateContext) {
    
    List objectList = signature.getObjects();
    
    Map manifestMap = new HashMap();
    
    if (objectList != null && !objectList.isEmpty()) {
      Iterator objectIterator = objectList.iterator();
      while (objectIterator.hasNext()) {
        XMLObject xmlObject = (XMLObject) objectIterator.next();
        
        List content = xmlObject.getContent();
        
        Iterator contentIt = content.iterator();
        while (contentIt.hasNext()) {
          XMLStructure xmlStructure = (XMLStructure) contentIt.next();
          if (xmlStructure instanceof javax.xml.crypto.dsig.Manifest) {
            ManifestImpl manifest = (ManifestImpl) xmlStructure;
            // Two Object entries wrapping the same node would leave only one map entry.
            manifestMap.put(manifest.getNode(), manifest);
          }
        }
      }
    }
    
    return manifestMap;
  }
  
  
  /**
   * Returns the manifest whose DOM node is the first node of the reference's dereferenced node
   * set, and removes it from manifestMap, so each manifest can be claimed by one reference only.
   * Throws ManifestException with suffix ":7" when the map is empty, or ":8" when no manifest
   * matches or the reference cannot be processed. It never returns null.
   */
  protected javax.xml.crypto.dsig.Manifest getReferredManifest(
      ReferenceDataImplementation reference, Map manifestMap,
      int processingState, DOMValidateContext validateContext,
      TransactionId transactionId)
      throws ManifestException {
    
    if (manifestMap == null || manifestMap.isEmpty()) {
      throw new ManifestException(
          "Reference type is \"http://www.w3.org/2000/09/xmldsig#Manifest\", " +
            "but no manifest included in DSIG objects.", null, 
            getClass().getName() + ":7" + "");
    }
    
    javax.xml.crypto.dsig.Manifest manifest = null;
    Exception ex = null;
    DereferencedData dereferencedData = null;
    
    try {
      // processingState selects which cached intermediate data is examined, and -1 picks the most
      // refined node set.
      dereferencedData = processReference(
          reference, processingState, validateContext, transactionId);
      
      if (dereferencedData != null) {
        Data data = dereferencedData.getData();
        if (data instanceof DOMNodeSetData) {
          DOMNodeSetData domData = (DOMNodeSetData) data;
          Iterator iterator = domData.iterator();
          
          // domData should contain exactly one node.
          if (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            // Find manifest by its node.
            manifest = (javax.xml.crypto.dsig.Manifest) manifestMap.remove(node);
          }
 
          if (manifest != null) {
            log_.debug(transactionId, "Dereferenced manifest found in Dsig objects.", null);
          }
          
        } else {
          // Error getting Dsig manifest. Data ist not a node set.
          log_.debug(transactionId, "Could not get manifest referred by reference.", null);
        }
      }

    } catch (ReferenceException e) {
      ex = e;
    }
    
    // A non-node-set result, an empty node set, a node that is not a known manifest and a
    // ReferenceException all end here.
    if (manifest == null) {
      String message = "Error getting manifest referred by SignedInfo reference.";
      if (log_ != null) {
        log_.error(transactionId, message, null);
      }
      throw new ManifestException(message, ex, getClass().getName() + ":8");
    }
    
    return manifest;
  }
  
  
  /**
   * Validates the reference first if its hash is still missing, since the intermediate data is
   * read from what that validation left on the reference. Throws ReferenceException with suffix
   * ":9" when no suitable data exists.
   */
  protected DereferencedData processReference(ReferenceDataImplementation reference,
        int processingState, DOMValidateContext validateContext, TransactionId transactionId)
      throws ReferenceException {
    
    
    ReferenceImpl xsectReference = (ReferenceImpl) reference.getXSECTReference();
    DereferencedData dereferencedData = null;
    Data data = null;

    if (!reference.isHashCalculated()) {
      // Hash not available, yet. Process reference.
      reference.validateReference(validateContext, log_, transactionId);
    }
    // Returns this data together with the state that tells which stage it came from.
    dereferencedData = getDereferencedData(xsectReference, processingState);
    if (dereferencedData != null) {
      return dereferencedData;
    }
    
    // No appropriate input data for reference dereferental.
    throw new ReferenceException(
        "Could not get any intermediate reference data.", null, getClass().getName() + ":9");
  }
  
  
  // States: 0 = canonicalization input, 1 = dereferenced data, 2 = hash input stream.
  private DereferencedData getDereferencedData(
      ReferenceImpl reference, int processingState) {
    
    Data data = null;
    // Stays -1 when nothing suitable is chosen, which makes the final check return null for
    // non-node-set data.
    int state = -1;
    
    switch (processingState) {
    // Tries the stages from most to least refined. Example: no canonicalization input, but the
    // dereferenced data is a node set, gives state 1. Only when neither is a node set is the
    // digest input stream wrapped as octet data with state 2.
    case -1:
      // No default. Get appropriate input data for processing.
      // Choose the most refined node set data and process it.
      data = reference.getCanonInputData();
      state = 0;
      // Only node-set data is accepted from the first two stages. Anything else moves on to the
      // next stage.
      if (data != null && data instanceof DOMNodeSetData) {
        break;
      }
      data = reference.getDereferencedData();
      state = 1;
      if (data != null && data instanceof DOMNodeSetData) {
        break;
      }
      // The stream is the last resort, and a null stream leaves data as the last non-node-set
      // value read, which the final check rejects.
      InputStream is = reference.getDigestInputStream();
      if (is != null) {
        data = new OctetStreamData(is);
        state = 2;
      }
      break;
    case 0:
      // Process only canonicalization input data.
      data = reference.getCanonInputData();
      state = 0;
      break;
    case 1:
      // Process only dereferenced data.
      // Data should be node set data.
      data = reference.getDereferencedData();
      // Non-node-set data leaves the state at -1, so the final check returns null.
      if (data instanceof DOMNodeSetData) {
        state = 1;
      }
      break;
    case 2:
      // Process only hash input stream.
      data = new OctetStreamData(reference.getDigestInputStream());
      state = 0;
      break;
    default:
      break;
    }
    
    if (data != null) {
      // States 0 and 1 must carry a node set, and only state 2 may carry octet data.
      if (state < 2 && !(data instanceof DOMNodeSetData)) {
        return null;
      }
      return new DereferencedData(data, state);
    }
    return null;
  }

  
  /**
   * Attaches each DataObjectFormat signed property to the SignedInfo reference its ObjectReference
   * points to, and sets that reference's data object MIME type from it. ObjectReference is
   * dereferenced relative to the property's own element, and the first element node of the result
   * is looked up among the Reference elements. Every failure is only logged, and that property is
   * skipped.
   */
  protected void setReferenceDataFormatInfo(List referenceDataList, List signedProperties,
      DOMValidateContext validateContext, TransactionId transactionId) {
    
    Hashtable referernceDataTable = new Hashtable();
    Iterator referenceDataListIterator = referenceDataList.iterator();
    while (referenceDataListIterator.hasNext()) {
      ReferenceDataImplementation reference = (ReferenceDataImplementation) referenceDataListIterator.next();
      // Keys are the ds:Reference DOM elements, so a resolved node matches only if it is that same
      // element object.
      Element referenceElement = (Element) ((ReferenceImpl) reference.getXSECTReference()).getNode();
      referernceDataTable.put(referenceElement, reference);
    }
    
    InternalURIDereferencer uriDereferencer = null;
    
    Iterator signedPropertiesIterator = signedProperties.iterator();
    while (signedPropertiesIterator.hasNext()) {
      Property property = (Property) signedPropertiesIterator.next();
      if (property instanceof DataObjectFormatImplementation) {
        DataObjectFormatImplementation formatInfo = (DataObjectFormatImplementation) property;
        String objectReference = formatInfo.getObjectReference();
        
        if (uriDereferencer == null) {
          // The dereferencer is created only once at least one DataObjectFormat property exists.
          uriDereferencer = new InternalURIDereferencer();
        }
        
        NodeList resolvedNodeList = null;
        
        try {
          Element dataObjectFormatElement = formatInfo.getDOMElement();
          // The property's element is passed along with the URI, so a same-document reference such
          // as "#r1" is resolved in the document that holds the properties.
          URIReference uriReference = new URIReferenceImpl(
              objectReference, null, dataObjectFormatElement);
          Data data = uriDereferencer.dereference(uriReference, validateContext);
          if (data instanceof DOMNodeSetData) {
            DOMNodeSetData domNodeSetData = (DOMNodeSetData) data;
            resolvedNodeList = Nodes.nodeList(domNodeSetData.iterator());
          } else {
            String message =
              "Error resolving specified ObjectReference of signed property DataObjectFormat.";
            if (log_ != null) {
              log_.error(transactionId, message, null);
            }
          }
        } catch (URIReferenceException ex) {
          String message =
            "Error resolving specified ObjectReference of signed property DataObjectFormat.";
          if (log_ != null) {
            log_.error(transactionId, message, ex);
          }
          // After a dereference exception this property is skipped, while the remaining properties
          // are still processed.
          continue;
        }
          
        if (resolvedNodeList != null && resolvedNodeList.getLength() > 0) {
          Element referenceElement = null;
          // DataObjectFormat ObjectReference MUST match a single Reference.
          
          int length = resolvedNodeList.getLength();
          // Only the first element node counts, and any further resolved nodes are ignored.
          for (int i = 0; i < length; i++) {
            Node node = resolvedNodeList.item(i);
            if (node instanceof Element) {
              referenceElement = (Element) node;
              break;
            }
          }
          
          if (referenceElement != null) {
            ReferenceDataImplementation reference =
              (ReferenceDataImplementation) referernceDataTable.get(referenceElement);
            // A resolved element that is not one of the SignedInfo Reference elements is silently
            // ignored.
            if (reference != null) {
              reference.setDataObjectFormat(formatInfo);
              DataObjectImplementation dataObject = (DataObjectImplementation) reference.getReferenceInputData();
              // The MIME type is set only when the reference has input data.
              if (dataObject != null) {
                dataObject.setMimeType(formatInfo.getMimeType());
              }
            }
          } else {
            String message =
                "The resolved ObjectReference of signed property DataObjectFormat did not yield a DOM element.";
            if (log_ != null) {
              log_.error(transactionId, message, null);
            }
          }
        } else {
          String message =
              "Error getting reference element for specified ObjectReference of signed property DataObjectFormat.";
            if (log_ != null) {
              log_.error(transactionId, message, null);
            }
        }
      }
    }
  }

  
  /**
   * Flags the signer certificate as qualified or public-authority, with failures to read an
   * extension giving false. It then validates it through the PKI module at the given time, with
   * the rest of the chain as additional certificates. The PKI outcome is mapped to one
   * CertificateValidationResult code. A failing PKI module lookup throws ConfigurationException
   * with suffix ":10".
   */
  protected CertificateValidationResult verifyCertificate(List certificateChain,
      Date time, PKIProfile pkiProfile, TransactionId transactionId) {
    
    // Element 0 is the signer, and an empty chain makes get(0) throw IndexOutOfBoundsException.
    X509Certificate signerCertificate = (X509Certificate) certificateChain.get(0);
    
    boolean isQualifiedCertificate;
    try {
      isQualifiedCertificate = CertificateUtils.isQualifiedCertificate(signerCertificate); 
    } catch (X509ExtensionException ex) {
      if (log_ != null) {
        log_.error(transactionId, "Could not check, if signer certificate" +
            " is a qualified certificate.", ex);
      }
      isQualifiedCertificate = false;
    }

    boolean isAuthorityCertificate;
    try {
      isAuthorityCertificate = CertificateUtils.isPublicAuthorityCertificate(signerCertificate);
    } catch (X509ExtensionException ex) {
      if (log_ != null) {
        log_.error(transactionId, "Could not check, if signer certificate" +
            " is an public authority certificate.", ex);
      }
      isAuthorityCertificate = false;
    }
    
    String authorityIdentifier;
    // The authority identifier is read only from a certificate already flagged as a public
    // authority certificate. Otherwise it is null.
    if (isAuthorityCertificate) {
      try {
        authorityIdentifier = CertificateUtils.getPublicAuthorityID(signerCertificate);
      } catch (X509ExtensionException ex) {
        if (log_ != null) {
          log_.error(transactionId, "Could not check, if signer certificate" +
              " is an public authority certificate.", ex);
        }
        authorityIdentifier = null;
      }
    } else {
      authorityIdentifier = null;
    }
    
    // No key usage required.
    boolean[] requiredKeyUsage = null;
    
    // Set the additionally certificates for certification path
    // validation
    int chainLength = certificateChain.size();
    // Example: a chain of three gives an array of two holding elements 1 and 2. A chain of one
    // gives an empty array, and toArray is then skipped.
    X509Certificate[] additionalCertificates  = new X509Certificate[chainLength - 1];
    if (chainLength > 1) {
      additionalCertificates =
        (X509Certificate[]) certificateChain.subList(1, chainLength).toArray(additionalCertificates);
    }
    
    PKIModule pkiModule;
    try {
      // The module comes from the profile through PKIFactory. A failure aborts the whole
      // verification instead of producing an untrusted result.
      pkiModule = PKIFactory.getInstance().getPKIModule(pkiProfile);
    } catch (PKIException ex) {
      String message = "Could not instantiate PKI module.";
      if (log_ != null) {
        log_.error(transactionId, message, ex);
      }
      throw new ConfigurationException(message, ex,
          getClass().getName() + ":10");
    }
    Integer pkiCertificateValidationResult;    
    try {
      PKIResult pkiResult = pkiModule.validateCertificate(time,
          signerCertificate,  additionalCertificates, requiredKeyUsage,
          transactionId);
      
        // A valid certificate is TRUSTED. If the PKI returned a non-empty chain, that chain
        // replaces the input chain in the result.
        if(pkiResult.isCertificateValid()){ //Certificate valid
          pkiCertificateValidationResult = CertificateValidationResult.TRUSTED;
          ValidationResult vR = pkiResult.getValidationResult();
          List chain = vR.getCertificateChain();
          if(chain != null && chain.size() > 0) {
            // PKI manager may have added certificates to chain.
            certificateChain = chain;
          }
        }else if (pkiResult.isKeyUsageValid()) { //If certificate key-usage
                                                 //is valid
          ConstructionResult constructionResult = pkiResult.getConstructionResult();
          ValidationResult pkiValidationResult = pkiResult.getValidationResult();
          // No constructed chain means no path to a trust anchor, whatever the validation result
          // says.
          if(constructionResult.getChainsCount()<=0) { //Certificate not trusted anchor
            pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
          }else if(pkiValidationResult.getValidationResult().equals("INVALID")){
            ValidationResultInvalid resultInvalid = (ValidationResultInvalid) pkiValidationResult;
            String failedReason = resultInvalid.getFailedReason();
            // Revocation failures start as status unknown and are then refined by the revocation
            // status. Revoked with reason CertificateOnHold, or unknown with reason
            // CertificateOnHold, gives ON_HOLD. Revoked with any other reason gives REVOKED.
            if(failedReason.equals("REVOCATION")){ //Some Problem with revodation-check
              pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
              RevocationStatus revocationStatus = resultInvalid.getCertificateStatus();
              if(revocationStatus.getStatusCode().equals("Invalid")){ //Certificate Revoked
                RevocationStatusRevoked statusRevoked = (RevocationStatusRevoked) revocationStatus;
                if(statusRevoked.getRevocationReason().equals("CertificateOnHold")){ //Revoked CertificateHold
                  pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_ON_HOLD;
                }else{  //Certificate revoked
                  pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOKED;
                }
              }else if(revocationStatus.getStatusCode().equals("Unknown")){
                RevocationStatusUnknown statusUnknwon = (RevocationStatusUnknown) revocationStatus;
                if(statusUnknwon.getUnknownReason().equals("CertificateOnHold")){ //Unknown CertificateHold
                  pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_ON_HOLD;
                }else{ //Unkown Revocation Status
                  pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
                }
              } else { // SHOULD NOT HAPPEN!
                log_.error(transactionId, "Validation result inconsistency. " +
                    "RevocationStatus Valid, but RevocationStatus Revoked", null);
                pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
              }
            }else if(failedReason.equals("CHAINING")){ //Chaining verification failed
              pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
            }else if(failedReason.equals("EXTENSIONS")){
              pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT; // Some extension could not be verified
            }else if(failedReason.equals("CERTIFICATE EXPIRED")){ //Certificate expired
              // Expired and not-yet-valid both give UNTRUSTED_OUTSIDE_VALIDITY_PERIOD.
              pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_OUTSIDE_VALIDITY_PERIOD;
            }else if(failedReason.equals("CERTIFICATE NOT YET VALID")){ //Certificate not valid yet
              pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_OUTSIDE_VALIDITY_PERIOD;
            }else{ // SHOULD NOT HAPPEN!
              //Insufficient e.g. unknown failedReason
              log_.error(transactionId, "Unexpected validation failed reason code " + failedReason, null);
              // Any unrecognized failed reason gives the revocation-status-unknown code.
              pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
            }
          }else{ // SHOULD NOT HAPPEN!
            //ValidationResult is valid, but certificate not trusted
            log_.error(transactionId, "Validation result inconsistency. " +
                "Validation result valid but cerificate not trusted", null);
            pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
          }
        } else { // SHOULD NOT HAPPEN!
          //Invalid certificate key-usage
          log_.error(transactionId, "Invalid certificate key usage", null);
          // A failed key usage check also gives the revocation-status-unknown code.
          pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_REVOCATION_STATUS_UNKOWN;
        }
      } catch (PKIException ex) {
        String message = "Error validating signer certificate.";
        if (log_ != null) {
          log_.error(transactionId, message, ex);
        }
        // A PKIException during validation is reported as no trusted root rather than thrown.
        pkiCertificateValidationResult = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
      }
      
      // Built with the chain the PKI returned when validation succeeded, otherwise with the
      // original chain.
      CertificateValidationResultImplementation validationResult =
          new CertificateValidationResultImplementation(
              certificateChain, pkiCertificateValidationResult,
              isQualifiedCertificate, isAuthorityCertificate, authorityIdentifier);
      
      return validationResult;
  }


  /**
   * Runs core validation on the context, which checks the SignatureValue and the SignedInfo
   * references. An XMLSignatureException is logged as a warning and treated as an invalid
   * signature, without being thrown.
   */
  protected boolean verifySignatureValue(
      javax.xml.crypto.dsig.XMLSignature xsectSignature,
      DOMValidateContext validateContext, TransactionId transactionId) {
    
    boolean signatureValueValid = false;
    try {
      signatureValueValid = xsectSignature.validate(validateContext);
    } catch (XMLSignatureException ex) {
      if (log_ != null) {
        log_.warn(transactionId, "Cryptographic verification of XML signature failed.", ex);
      }
    }
    return signatureValueValid;
  }

  
  /**
   * Adds the six built-in type URIs. These are the XML-DSig Manifest type, both spellings of the
   * security-layer manifest type, and the v1.1.1, v1.2.2 and unversioned ETSI SignedProperties
   * types. Both static initializer branches create the set before calling this, and calling it
   * earlier would throw NullPointerException.
   */
  static void addDefaultCachedReferenceTypeURIs() {
    CACHED_REFERENCE_TYPE_URIS.add("http://www.w3.org/2000/09/xmldsig#Manifest");
    CACHED_REFERENCE_TYPE_URIS.add("http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest");
    CACHED_REFERENCE_TYPE_URIS.add("http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest");
    CACHED_REFERENCE_TYPE_URIS.add("http://uri.etsi.org/01903/v1.1.1#SignedProperties");
    CACHED_REFERENCE_TYPE_URIS.add("http://uri.etsi.org/01903/v1.2.2#SignedProperties");
    CACHED_REFERENCE_TYPE_URIS.add("http://uri.etsi.org/01903#SignedProperties");
  }
  
}
