package iaik.server.modules.xmlsign;

import iaik.asn1.CodingException;
import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.algorithms.HashAlgorithms;
import iaik.server.modules.keys.AlgorithmUnavailableException;
import iaik.server.modules.keys.CertificateFilter;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModule;
import iaik.server.modules.keys.MOAPrivateKey;
import iaik.server.modules.keys.UnavailableKeyException;
import iaik.server.modules.keys.UnknownKeyException;
import iaik.server.modules.xml.Base64Transformation;
import iaik.server.modules.xml.Base64TransformationImplementation;
import iaik.server.modules.xml.BinaryDataObject;
import iaik.server.modules.xml.Canonicalization;
import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.DataObjectFormat;
import iaik.server.modules.xml.DataObjectListURIDereferencer;
import iaik.server.modules.xml.DigestAlgorithmAdapter;
import iaik.server.modules.xml.ExclusiveCanonicalization;
import iaik.server.modules.xml.GenericDomProperty;
import iaik.server.modules.xml.MOAXSecProvider;
import iaik.server.modules.xml.ObjectIdentifier;
import iaik.server.modules.xml.Property;
import iaik.server.modules.xml.SignatureAlgorithmAdapter;
import iaik.server.modules.xml.SignaturePolicyIdentifier;
import iaik.server.modules.xml.SigningCertificate;
import iaik.server.modules.xml.SigningTime;
import iaik.server.modules.xml.Transformation;
import iaik.server.modules.xml.XMLDataObject;
import iaik.server.modules.xml.XMLNodeListDataObject;
import iaik.server.modules.xml.XMLSignature;
import iaik.server.modules.xml.XSECLogger;
import iaik.servertools.Base64Utils;
import iaik.servertools.CertificateUtils;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is the class that implements interface XMLSignature. It creates the signature by taking into account properties of class
 * XMLSignatureCreationProfile.
 */
public class XMLSignatureImplementation implements XMLSignature {

	/**
	 * Property to disable signer certificate check. If the key, on which the signature is based on, has a critical KeyUsage extension, but
	 * neither the "digitalSignature" bit nor the "nonRepudiation" bit is set, creation of XML-Signatures is normally not allowed.<br>
	 * If this property is set to "true", the certification check is disabled, otherwise it is not.
	 */
	public static final String DISABLE_SIGNER_CERT_CHECK_PROPERTY = "iaik.server.modules.xmlsign.DisableSignerCertificateCheck";

	/** Whether the signer certificate check is disabled. */
	protected static boolean disableSignerCertCheck_
			= System.getProperty(DISABLE_SIGNER_CERT_CHECK_PROPERTY, "false").equalsIgnoreCase("true");

	/** The namespace prefix for the XML-DSIG namespace */
	public static final String DSIG_PREFIX = "dsig";

	/** Log object to be used for the signature creation. */
	protected Log log_ = null;
	/** TransactionId that can be used by the log. */
	protected TransactionId transactionId_ = null;

	/** Root element of the XML-Signature created by the sign() method. */
	protected Element signatureDOMElement_ = null;
	/** List of the objects that are to be signed. */
	protected List dataObjects_ = null;

	/** Signature creation profile that instructs the details of the creation process. */
	protected XMLSignatureCreationProfile profile_ = null;
	/** Key that is to be used to sign. */
	protected KeyEntryID keyId_;

	/**
	 * Certificate chain of the signing key. Only the first certificate (signer certificate) must be set, all others are ignored.
	 */
	protected List certificateChain_ = null;

	protected List excludeReferences = null; /* URI´s of excluded references */
	/** Object that defines the parent element of the signature within the document to be signed. */
	protected XMLDataObject signatureParent_ = null;
	/** Location element of the signatureParent object. */
	protected XMLSignatureInsertionLocation location_ = null;

	/** Key module used for the signature creation. */
	protected KeyModule keyModule_ = null;
	/** Additional signed properties given on construction. */
	protected List additionalSignedProperties_ = null;

	/** The ID # of the next signature for which an ID must be generated. */
	protected int signatureID = 1;
	/** The ID # of the next reference for which an ID must be generated. */
	protected int referenceID = 1;
	/** The ID # of the next dsig-manifest for which an ID must be generated. */
	protected int dsigManifestID = 1;
	/** The ID # of the next security layer manifest for which an ID must be generated. */
	protected int slManifestID = 1;
	/** The ID # of the next data object for which an ID must be generated. */
	protected int signedDataID = 1;
	/** The ID # of the next etsi signature properties for which an ID must be generated. */
	protected int etsiPropertiesID = 1;

	/** The URI of the default digest method used for references and the signing certificate digest. */
	protected String hashAlgorithm_;

	/** The properties that are in the "SignedProperties" element. */
	protected List properties_ = null;

	/** URI mapping, one entry per data object. */
	protected String[] uriMapping;
	/** Reference IDs assigned to the data objects, by index. */
	protected String[] referenceMapping;

	/** The namespace for the "Etsi:"-prefix. */
	protected String xadesNamespace_ = null;

	/** The XMLSignature factory to be used. */
	protected XMLSignatureFactory signatureFactory_;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param log
	 *          Log object to be used for the signature creation.
	 * @param transactionId
	 *          TransactionId that can be used by the log.
	 * @param dataObjects
	 *          List of the objects that are to be signed.
	 * @param profile
	 *          Signature creation profile that instructs the details of the creation process.
	 * @param keyId
	 *          Key that is to be used to sign.
	 * @param certificateChain
	 *          Certificate chain of the signing key. Only the first certificate (signer certificate) must be set, all others are ignored.
	 * @param additionalSignedProperties
	 *          Additional properties to be signed.
	 * @throws XMLSignatureCreationException
	 *           Is thrown if the data objects, the profile or the key id is null.
	 */
	public XMLSignatureImplementation(Log log,
			TransactionId transactionId,
			List dataObjects,
			XMLSignatureCreationProfile profile,
			KeyEntryID keyId,
			List certificateChain,
			List additionalSignedProperties)
			throws XMLSignatureCreationException {
		// instanceof also rejects null, so a null list, profile or key ID fails here.
		if (!(dataObjects instanceof List))
			throw new XMLSignatureCreationException("Data objects must be provided!", null, getClass().getName() + ":1");
		else
			dataObjects_ = dataObjects;
		if (!(profile instanceof XMLSignatureCreationProfile))
			throw new XMLSignatureCreationException("Profile must be provided!", null, getClass().getName() + ":2");
		else
			profile_ = profile;
		if (!(keyId instanceof KeyEntryID))
			throw new XMLSignatureCreationException("KeyEntryID must be provided!", null, getClass().getName() + ":3");
		else
			keyId_ = keyId;
		// A null chain passes here, but sign() needs at least the signer certificate by then.
		certificateChain_ = certificateChain; // may be null
		log_ = log;
		transactionId_ = transactionId;
		additionalSignedProperties_ = additionalSignedProperties;
		properties_ = additionalSignedProperties;

		this.excludeReferences = new ArrayList();
		// Both arrays have one slot per data object, indexed like dataObjects_.
		this.uriMapping = new String[dataObjects.size()];
		this.referenceMapping = new String[dataObjects.size()];

		xadesNamespace_ = "http://uri.etsi.org/01903/v1.1.1#";

		signatureFactory_ = MOAXSecProvider.getXMLSignatureFactory();
	}

	/**
	 * Gets the DOM Element that represents the signature element of this XML-Signature.
	 * The sign() method must be executed before this method can be called.
	 * 
	 * @return <code>Element</code> representing the signature element of this XML-Signature.
	 */
	public Element getElement() {
		return signatureDOMElement_;
	}

	/**
	 * Sets the parent object of the signature object.
	 * 
	 * @param signatureParent
	 *          <code>XMLDataObject</code> as parent of the signature object.
	 */
	protected void setSignatureParent(XMLDataObject signatureParent) {
		signatureParent_ = signatureParent;
	}

	/**
	 * Gets the parent object of the signature object.
	 * 
	 * @return <code>XMLDataObject</code> as parent of the signature object.
	 */
	protected XMLDataObject getSignatureParent() {
		return signatureParent_;
	}

	/**
	 * Sets the signature location of the signature object.
	 * 
	 * @param location
	 *          <code>XMLSignatureInsertionLocation</code> as signature location.
	 */
	protected void setSignatureInsertionLocation(XMLSignatureInsertionLocation location) {
		location_ = location;
	}

	/**
	 * Gets the signature location of the signature object.
	 * 
	 * @return <code>XMLSignatureInsertionLocation</code> as signature location.
	 */
	protected XMLSignatureInsertionLocation getSignatureInsertionLocation() {
		return location_;
	}

	/**
	 * Sets the key module used for signature creation.
	 * 
	 * @param keyModule
	 *          The <code>KeyModule</code> to be used.
	 */
	protected void setKeyModule(KeyModule keyModule) {
		keyModule_ = keyModule;
	}

	/**
	 * Gets the key module used for signature creation.
	 * 
	 * @return The <code>KeyModule</code> to be used.
	 */
	protected KeyModule getKeyModule() {
		return keyModule_;
	}

	/**
	 * This method is responsible for the signature process:
	 * <UL>
	 * <LI>Prepare for Dereferncers</LI>
	 * <LI>Preparation of the Data Objects</LI>
	 * <LI>Preparation of the ETSI Object</LI>
	 * <LI>Preparation of "SignedInfo" and "KeyInfo" Element</LI>
	 * <LI>Creation of the signature and its DOM representation</LI>
	 * </UL>
	 * 
	 * @throws XMLSignatureCreationException
	 *           Is thrown whenever an error occurs.
	 */
	protected void sign()
			throws XMLSignatureCreationException {
		// Prepare for Dereferences
		List suppliedDataObjects = new LinkedList();
		List dataObjectsForResolving = new ArrayList();
		String hashAlgorithmName = null;
		Map supplementURItoHashAlgorithmNameMap = new HashMap();
		boolean permitFileURIs = profile_.getPermitFileURIs();
		List treatments = null;
		Iterator treatmentIterator = null;
		Iterator dataObjectsIterator = null;

		if (profile_.getDataObjectTreatmentList() instanceof List)
			treatments = profile_.getDataObjectTreatmentList();
		else
			throw new XMLSignatureCreationException("Treatments must be provided!", null,
					getClass().getName() + ":4");

		// The loop stops at the end of the shorter list. Data objects without a treatment are
		// neither resolved nor given supplement hashes here.
		for (treatmentIterator = treatments.iterator(), dataObjectsIterator = dataObjects_.iterator(); treatmentIterator.hasNext()
				&& dataObjectsIterator.hasNext();) {
			DataObject dataObject = (DataObject) dataObjectsIterator.next();
			DataObjectTreatment treatment = (DataObjectTreatment) treatmentIterator.next();

			// After the loop this variable holds the hash algorithm of the last treatment visited,
			// which may be null. That value alone chooses the default digest below. For example,
			// treatments with "SHA-256" then null leave null, which becomes SHA-1.
			hashAlgorithmName = treatment.getHashAlgorithmName(); // may be null

			if (treatment.getTransformationSupplements() instanceof List) {
				DataObject supplement;
				String supplmentURI;
				List transformationSupplements = treatment.getTransformationSupplements();
				suppliedDataObjects.addAll(transformationSupplements);
				if (hashAlgorithmName != null) {
					for (Iterator supplementIterator = transformationSupplements.iterator(); supplementIterator.hasNext();) {
						supplement = (DataObject) supplementIterator.next();
						supplmentURI = supplement.getURI();
						// A supplement URI shared by several treatments maps to the hash algorithm
						// of the last treatment that lists it.
						supplementURItoHashAlgorithmNameMap.put(supplmentURI, hashAlgorithmName);
					}
				}
			}
			// Detached data objects are handed to the dereferencer so their reference URIs resolve
			// to the supplied content. Enveloped objects are reached via the xpointer into the
			// dsig:Object instead.
			if (!treatment.isIncludedInSignature()) {
				dataObjectsForResolving.add(dataObject);
			}
		}
		// set hashAlgorithm_
		hashAlgorithmName = setHashAlgorithm(hashAlgorithmName);

		// This may switch keyId_ and certificateChain_ to another key from the profile's key set.
		// It must therefore come before the private key lookup and before the signer certificate
		// is read.
		String signatureAlgorithmName = getSignatureAlgorithmName();

		MOAPrivateKey signerKey;
		try {
			signerKey = new MOAPrivateKey(keyModule_, keyId_, keyModule_.getPrivateKeyEntry(keyId_));
		} catch (UnknownKeyException e) {
			throw new XMLSignatureCreationException("Error getting signer key.", e, getClass().getName() + ":5");
		}
		// The sign context fixes where the signature will be inserted, and it must exist before
		// the dereferencer, which needs it.
		DOMSignContext domSignContext = createDOMSignContext(signerKey, permitFileURIs);

		// create URIResolver
		DataObjectListURIDereferencer uriDereferencer = new DataObjectListURIDereferencer(log_, transactionId_,
				dataObjectsForResolving, suppliedDataObjects, domSignContext, permitFileURIs);
		uriDereferencer.setSupplementURItoHashAlgorithmNameMap(supplementURItoHashAlgorithmNameMap);
		uriDereferencer.setHashAlgorithmName(hashAlgorithmName);
		domSignContext.setURIDereferencer(uriDereferencer);

		log_.debug(transactionId_, "URI Resolver successfully created and initialized!", null);

		// check that the signer certificate may be used for signing
		X509Certificate signerCert = (X509Certificate) certificateChain_.get(0);
		if (disableSignerCertCheck_) {
			log_.debug(transactionId_, "Signer certificate check disabled.", null);
		}
		else {
			try {
				// The check rejects a signer certificate whose critical KeyUsage sets neither
				// digitalSignature nor nonRepudiation. It is skipped when the system property is
				// "true" (case-insensitive).
				if (!CertificateUtils.isSignerCertificate(signerCert, null)) {
					throw new XMLSignatureCreationException("Signer certificate has critical KeyUsage extension, " +
							"but neither \"digitalSignature\" nor \"nonRepudiation\" bit is set.", null,
							getClass().getName() + ": 6");
				}
			}
			catch (CertificateException e) {
				throw new XMLSignatureCreationException("Error on checking if certificate is accepted for signing.", e,
						getClass().getName() + ":7");
			}
		}

		javax.xml.crypto.dsig.XMLSignature signature = prepareSignature(domSignContext, uriDereferencer, treatments,
				signatureAlgorithmName, signerCert, permitFileURIs);

		try {
			signature.sign(domSignContext);
		} catch (Exception e) {
			throw new XMLSignatureCreationException("Error creating signature.", e, getClass().getName() + ":8");
		}

		log_.debug(transactionId_, "Signature created successfully!", null);

		// This must run after sign(), because the element is looked up from its position in the
		// DOM that sign() produced.
		setSignatureDOMElement(domSignContext);

		XSECLogger.log(signature, false, log_, transactionId_);

		// Counters and profile-related state are cleared after a successful signing. A later
		// sign() on this instance needs the profile, key module and key set again.
		reset();

		log_.debug(transactionId_, "XML Signature created and class state reseted!", null);
	}

	protected javax.xml.crypto.dsig.XMLSignature prepareSignature(DOMSignContext domSignContext,
			DataObjectListURIDereferencer uriDereferencer, List dataObjectTreatments, String signatureAlgorithmName,
					X509Certificate signerCertificate, boolean permitFileURIs) throws XMLSignatureCreationException {
		Document signatureDoc = null;
		Node parent = domSignContext.getParent();
		// For enveloping signatures the parent is the fresh document itself. For enveloped
		// signatures it is an element, whose owner document is used instead.
		if (parent instanceof Document) {
			signatureDoc = (Document) parent;
		} else {
			signatureDoc = parent.getOwnerDocument();
		}

		try {
			List<Reference> references = new ArrayList<Reference>();
			List<Reference> manifestReferences = new ArrayList<Reference>();
			List<XMLObject> xmlObjects = new ArrayList<XMLObject>();

			Reference reference;
			String type;
			String uri;
			String id;

			// Preparation of all Data Objects
			for (int dataIndex = 0; dataIndex < dataObjects_.size(); dataIndex++) {
				DataObject data = (DataObject) dataObjects_.get(dataIndex);
				DataObjectTreatment treatment = (DataObjectTreatment) dataObjectTreatments.get(dataIndex);
				String hashAlgorithmName = treatment.getHashAlgorithmName(); // may be null!
				String digestMethod = null;
				if (hashAlgorithmName == null)
					digestMethod = hashAlgorithm_;
				else
					digestMethod = DigestAlgorithmAdapter.getAlgorithmURI(hashAlgorithmName);

				if (digestMethod == null)
					throw new XMLSignatureCreationException("Algorithm is not supported: "
							+ treatment.getHashAlgorithmName(), null, getClass().getName() + ":9");

				String referenceURI = null;
				String dataObjectID = null;

				// Detached objects are signed by their own URI. Either way the URI is recorded in
				// excludeReferences, so createSignerManifest does not reference the same content
				// twice.
				if (!treatment.isIncludedInSignature()) {
					referenceURI = data.getURI();
					excludeReferences.add(referenceURI); // is for ignoring when creating manifest reference
					log_.debug(transactionId_, "Reference is detached for data object: " + dataIndex, null);
				} else {
					// referenceURI is based on ID
					// Step 2.1.1 <Object> Element
					dataObjectID = checkForUniqueId(treatment.getDsigDataObjectID(), "signed-data-", null);
					// A null object is added as is when the data object is none of the three
					// supported types.
					XMLObject object = createObject(signatureDoc, data, dataObjectID); // object may be null!
					xmlObjects.add(object);
					// Step 2.1.2 Intended References to Binary Input Data Objects
					referenceURI = getEnvelopingReferenceURI(dataObjectID);
					excludeReferences.add(referenceURI); // is for ignoring when creating manifest reference
					log_.debug(transactionId_, "Reference is enveloping for data object: " + dataIndex, null);
				}

				// List of Transforms
				List transforms = convertTransforms(treatment, data, dataObjectID, domSignContext);

				// Reference ID of the data object
				id = checkForUniqueId(data.getReferenceID(), "reference-", new Integer(dataIndex));
				// For data objects without a URI, the generated reference ID is kept so the
				// DataObjectFormat element can point at it.
				if (data.getURI() == null || data.getURI().equals("")) {
					referenceMapping[dataIndex] = id;
				}

				reference = signatureFactory_.newReference(referenceURI,
						signatureFactory_.newDigestMethod(digestMethod, null), transforms, data.getTypeURI(), id);

				// Reference goes either into the dsig manifest or into SignedInfo
				if (treatment.isReferenceInManifest()) {
					log_.debug(transactionId_, "Created dsig manifest reference for data object: " + dataIndex, null);
					manifestReferences.add(reference);
				} else {
					log_.debug(transactionId_, "Created SignedInfo reference for data object: " + dataIndex, null);
					references.add(reference);
				}
			}

			// Step 2.2 Creation of the <dsig:Manifest> Element
			// Step 2.2.1 <Reference> Element to <dsig:Manifest> Element
			if (!manifestReferences.isEmpty()) {
				String manifestID = checkForUniqueId(profile_.getDsigManifestID(), "dsig-manifest-", null);

				Manifest manifest = signatureFactory_.newManifest(manifestReferences, manifestID);
				XMLObject manifestObject = signatureFactory_.newXMLObject(
						Collections.nCopies(1, manifest), null, null, null);
				xmlObjects.add(manifestObject);

				// The reference to the manifest always uses the default digest hashAlgorithm_ and
				// has no transforms.
				Reference toManifestReference = signatureFactory_.newReference("#" + manifestID,
						signatureFactory_.newDigestMethod(hashAlgorithm_, null),
						Collections.EMPTY_LIST, "http://www.w3.org/2000/09/xmldsig#Manifest", null);
				references.add(toManifestReference);
			}

			String signatureId = checkForUniqueId(profile_.getSignatureID(), "signature-", null);

			log_.debug(transactionId_, "ID for this signature:" + signatureId, null);

			/*
			 * Step 3. Preparation of the Security-Layer manifest and the <xades:SignedProperties> Element
			 */

			List securityLayerManifestReferences = null;

			// The security-layer manifest is built before the ETSI object, so that SignedInfo gets
			// the manifest reference first and the SignedProperties reference last.
			if (profile_.isSecurityLayerConform()) {
				// Preparation of the Security-Layer <SignatureManifest>Element
				// Step 3.1 Introducing the <SignatureManifest> Element
				securityLayerManifestReferences = createSignerManifest(references, xmlObjects, uriDereferencer,
						dataObjectTreatments);

				createETSIObject(signatureDoc, references, xmlObjects, signerCertificate, dataObjectTreatments,
						signatureId, domSignContext);
			}

			// Step 2.3 Preparation of the <SignedInfo> Element
			// Step 2.3.1 <CanonicalizationMethod> Element
			CanonicalizationMethod canonicalizationMethod = getCanonicalizationMethod(
					profile_.getSignedInfoCanonicalization(), signatureFactory_, domSignContext);
			// A canonicalization URI outside the supported set fails here, before any DOM is
			// written.
			log_.debug(transactionId_, "Singed info canonicalization:" + canonicalizationMethod.getAlgorithm(), null);
			// Step 2.3.2 <SignatureMethod> Element
			String signatureMethodURI = SignatureAlgorithmAdapter.getAlgorithmURI(signatureAlgorithmName);

			SignatureMethod signatureMethod = signatureFactory_.newSignatureMethod(signatureMethodURI, null);

			// Step 2.3.3 <Reference> Elements
			// Step 2.3.4 Optional Signed Properties
			SignedInfo signedInfo = signatureFactory_.newSignedInfo(canonicalizationMethod, signatureMethod, references,
					null);

			// Step 2.4 Preparation of the <KeyInfo> Element
			KeyInfoFactory keyInfoFactory = MOAXSecProvider.getKeyInfoFactory();
			// KeyInfo carries only the signer certificate, never the rest of the chain.
			X509Data x509Data = keyInfoFactory.newX509Data(Collections.nCopies(1, signerCertificate));

			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.nCopies(1, x509Data), null);

			// Create the XML Signature
			javax.xml.crypto.dsig.XMLSignature signature = signatureFactory_.newXMLSignature(signedInfo, keyInfo,
					xmlObjects, signatureId, null);

			// Compute the reference digests in advance, so precalculated supplement hash values can be used
			if (securityLayerManifestReferences != null &&
          !securityLayerManifestReferences.isEmpty() && signature instanceof XMLSignatureImpl) {
        XMLSignatureImpl xsectSignature = (XMLSignatureImpl) signature;
        // The signature is marshalled into the sign context ahead of sign() so that reference
        // digests can be computed now, while the dereferencer still holds precalculated supplement
        // hash values. This happens only when a security-layer manifest with references exists and
        // the factory returned the XMLSignatureImpl type.
        xsectSignature.marshal(domSignContext, domSignContext.getParent(), domSignContext.getNextSibling());
        Element signatureElem = (Element) xsectSignature.getNode();
        // Namespace declarations are copied down onto the descendants of the signature element, so
        // that each subtree digested in isolation still sees its in-scope namespaces. They are
        // removed again after the digests are done.
        List nsDeclarations = DOMUtils.distributeNSDeclarations(signatureElem);
        List toManifestReferences = new ArrayList();
        // The digest order matters. Plain references are digested first, then security-layer
        // manifest references, then dsig manifest references, and references pointing to a
        // manifest come last. A manifest's own digest covers the DigestValue elements of its inner
        // references, so those must already be filled in.
        for (Iterator refIt = references.iterator(); refIt.hasNext(); ) {
          reference = (Reference) refIt.next();
          type = reference.getType();
          // Any reference whose type is a dsig Manifest or a security-layer SignatureManifest is
          // held back and digested in the final loop.
          if (type != null && (type.equals("http://www.w3.org/2000/09/xmldsig#Manifest") ||
						                   type.equals("http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest"))) {
            toManifestReferences.add(reference);
          } else {
            if (reference instanceof ReferenceImpl) {
              ReferenceImpl xsectReference = (ReferenceImpl) reference;
              xsectReference.generateReference(domSignContext);
            }
          }
        }

        if (securityLayerManifestReferences!=null)  {
          for (Iterator refIt = securityLayerManifestReferences.iterator(); refIt.hasNext(); ) {
            reference = (Reference) refIt.next();
            if (reference instanceof ReferenceImpl) {
              ReferenceImpl xsectReference = (ReferenceImpl) reference;
              // use a precalculated supplement hash value if there is one, otherwise compute the digest
              uri = reference.getURI();
              // A supplement whose hash was already computed by the dereferencer is reused as the
              // digest value, so its content is not dereferenced a second time. A null result
              // means no such value exists, and the digest is computed normally.
              byte[] digestValue = uriDereferencer.getSupplementHashValue(uri);
              if (digestValue != null) {
                xsectReference.setPreCalculatedDigestValue(domSignContext, digestValue);
              } else {
                xsectReference.generateReference(domSignContext);
              }
            }
          }

        }

        // dsig manifest references live inside the manifest object, not in SignedInfo, so they are
        // digested separately. This must happen before the reference to the manifest is digested.
        for (Iterator refIt = manifestReferences.iterator(); refIt.hasNext(); ) {
          reference = (Reference) refIt.next();
          if (reference instanceof ReferenceImpl) {
            ReferenceImpl xsectReference = (ReferenceImpl) reference;
            xsectReference.generateReference(domSignContext);
          }
        }

        // These references must run last, because their digests depend on DigestValue elements
        // written by the loops above.
        for (Iterator refIt = toManifestReferences.iterator(); refIt.hasNext(); ) {
          reference = (Reference) refIt.next();
          if (reference instanceof ReferenceImpl) {
            ReferenceImpl xsectReference = (ReferenceImpl) reference;
            xsectReference.generateReference(domSignContext);
          }
        }

        // This removes the declarations added by distributeNSDeclarations, so the final signature
        // keeps its original namespace layout.
        DOMUtils.withdrawDistributedNSDeclarations(signatureElem, nsDeclarations);
      }

			log_.debug(transactionId_, "Signature preparation successfull!", null);

			return signature;
		} catch (Exception ex) {
			throw new XMLSignatureCreationException("Error during data preparation for the signature", ex,
					getClass().getName() + ":10");
		}
	}

	protected void insertXpathFilter2Transform(List transforms, String id, DOMSignContext domSignContext)
			throws TransformationException {
		// Do nothing by default. To be overridden in subclasses.
	}

	/**
	 * Adds the <SignatureManifest> element to the signatures child elements.
	 * 
	 * @param references
	 *          List of references of the signature.
	 * @param xmlObjects
	 *          List of XMLObjects of the signature.
	 * @param resolver
	 *          <code>DataObjectListURIDereferencer</code> used to dereference the data objects.
	 * @param treatments
	 *          List of <code>DataObjectTreatment</code>. Allows to check if References are included in signature or are within manifest.
	 * @return List of <code>Reference</code> elements that are included in <SignatureManifest>.
	 * @throws SignatureManifestException
	 *           Is thrown when an error occurs during creation.
	 */
	protected List createSignerManifest(List references, List xmlObjects,
			DataObjectListURIDereferencer resolver, List treatments)
			throws SignatureManifestException {
		List manifestReferences = new ArrayList();
		Hashtable manifestReferencesTable = new Hashtable();
		try {
			// Step 2.1.1 References in <SignatureManifest> Element
			List implicitTransforms = resolver.getResolvedSupplements();

			// Supplements actually used during resolution come first. Each uses the hash algorithm
			// recorded for its URI.
			if (implicitTransforms != null && !implicitTransforms.isEmpty()) {
				for (Iterator iTransformIterator = implicitTransforms.iterator(); iTransformIterator.hasNext();) {
					DataObject dataObject = (DataObject) iTransformIterator.next();
					String uri = dataObject.getURI();
					// conditions to check if this data is used for signing element
					if (!excludeReferences.contains(uri)) {
						String digestMethod = DigestAlgorithmAdapter.getAlgorithmURI(resolver.getSupplementHashAlgorithm(uri));
						Reference manifestReference = signatureFactory_.newReference(uri,
								signatureFactory_.newDigestMethod(digestMethod, null),
								Collections.EMPTY_LIST,
								dataObject.getTypeURI(),
								null);

						// add all uris of external references within signature in the list
						log_.debug(transactionId_,
								"Implicit transform \"" + uri + "\" added to security layer manifest!", null);
						manifestReferences.add(manifestReference);
						// this map is only help to perform a check for uri checking otherwise we have to run a list
						// traversal every time
						manifestReferencesTable.put(uri, uri);
					}
				}
			}

			for (int idoc = 0; idoc < dataObjects_.size(); idoc++) {
				DataObject data = (DataObject) dataObjects_.get(idoc);
				DataObjectTreatment treatment = (DataObjectTreatment) treatments.get(idoc);

				// compute digest algorithm
				String hashAlgorithmName = treatment.getHashAlgorithmName(); // may be null!
				String digestMethod = null;
				if (hashAlgorithmName == null)
					digestMethod = hashAlgorithm_;
				else
					digestMethod = DigestAlgorithmAdapter.getAlgorithmURI(hashAlgorithmName);

				List supplements = treatment.getTransformationSupplements();

				// Step 3.1.1.1 References to implicit Data Objects
				// conditions to check if this data is used for signing held in a manifest
				if (supplements != null && !supplements.isEmpty()) {
					for (Iterator supplementIterator = supplements.iterator(); supplementIterator.hasNext();) {
						DataObject supplement = (DataObject) supplementIterator.next();
						String supplementURI = supplement.getURI();
						// skip supplements already added as implicit transforms and schema supplements
						if (!manifestReferencesTable.containsKey(supplementURI) && !supplementURI.endsWith(".xsd")) {
							// The digest here is the treatment's algorithm, or the default when
							// the treatment gives none.
							Reference manifestReference = signatureFactory_.newReference(
									supplementURI, signatureFactory_.newDigestMethod(digestMethod, null),
									Collections.EMPTY_LIST, supplement.getTypeURI(), null);

							manifestReferences.add(manifestReference);
							log_.debug(transactionId_, "Supplement \"" + supplementURI
									+ "\" added to security layer manifest!", null);
						}
					}
				}
			}

			// No manifest, Object or SignedInfo reference is created when nothing qualifies. The
			// empty list returned then also skips the early digest step.
			if (manifestReferences.size() != 0) {
				// Creation of the <SecurityLayerManifest> Element
				// Creation of the <SignatureManifest> Element
				// Step 3.1.2 Preparation of the <xsect:Object> Element
				String manifestID = checkForUniqueId(profile_.getSecurityLayerManifestID(), "sl-manifest-", null);

				Manifest manifest = signatureFactory_.newManifest(manifestReferences, manifestID);

				XMLObject xmlObject = signatureFactory_.newXMLObject(
						Collections.nCopies(1, manifest), null, null, null);
				xmlObjects.add(xmlObject);

				// Step 3.1.3 Optional Signed <SignatureManifest> Element
				// Include <SignatureManifestElement> Manifest Element in
				// <SignedInfo/SignatureManifest> <Reference> Element
				Reference toManifestReference = signatureFactory_
						.newReference("#" + manifestID, signatureFactory_.newDigestMethod(
								hashAlgorithm_, null), Collections.EMPTY_LIST,
								"http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest",
								null);
				references.add(toManifestReference);

				log_.debug(transactionId_, "SL-Manifest reference created.", null);
			}
			return manifestReferences;
		} catch (Exception ex) {
			throw new SignatureManifestException("Error during creation of security layer manifest.", ex,
					getClass().getName() + ":11");
		}
	}

	/**
	 * Creates an ETSI object and adds it to the signature.
	 * 
	 * @param signatureDoc
	 *          <code>Document</code> object to be used for the creation of the XML signature.
	 * @param references
	 *          List of references of the signature.
	 * @param xmlObjects
	 *          List of objects of the signature.
	 * @param signerCertificate
	 *          The certificate of the signer as <code>X509Certificate</code>.
	 * @param treatments
	 *          List of treatments of the data objects.
	 * @param signatureId
	 *          The ID of the signature.
	 * @param domSignContext
	 *          DOMSignContetx of signature.
	 * @throws XMLSignatureCreationException
	 *           Is thrown when an error occurs during creation.
	 */
	protected void createETSIObject(Document signatureDoc, List references, List xmlObjects,
			X509Certificate signerCertificate, List treatments, String signatureId, DOMSignContext domSignContext)
					throws XMLSignatureCreationException {
		// Preparation of the <SignedProperties>Element
		// Step 3.1 Preparation of the <xades:SignedProperties> Element
		// Step 3.1.2 Preparation of the <SignedProperties> Element
		// Step 3.1.2.1 Preparation of the <SignedProperties> Element

		SigningTime signingTime = null;
		SigningCertificate signingCertificate = null;
		SignaturePolicyIdentifier signingPolicy = null;
		DataObjectFormat dataObjectFormat = null;
		GenericDomProperty domProperty = null;

		// If several properties of the same type are given, the last one wins.
		if (properties_ != null){
			for (Iterator signedPropertiesIterator = properties_.iterator(); signedPropertiesIterator.hasNext();) {

				Property property = (Property) signedPropertiesIterator.next();
				if (property instanceof SigningTime) {
					signingTime = (SigningTime) property;
				} else if (property instanceof SigningCertificate) {
					signingCertificate = (SigningCertificate) property;
				} else if (property instanceof SignaturePolicyIdentifier) {
					signingPolicy = (SignaturePolicyIdentifier) property;
				} else if (property instanceof DataObjectFormat) {
					dataObjectFormat = (DataObjectFormat) property;
				} else if (property instanceof GenericDomProperty) {
					domProperty = (GenericDomProperty) property;
				}
			}
		}
		// Step 3.1.1 Preparation of the <xsect:Object> Element
		String etsiSignID = checkForUniqueId(profile_.getSignedPropertiesID(), "etsi-signed-", null);
		Element sp = createSignedPropertiesElem(signatureDoc, xmlObjects, signatureId, etsiSignID, domSignContext);
		Element ssp = signatureDoc.createElementNS(xadesNamespace_, "etsi:SignedSignatureProperties");
		sp.appendChild(ssp);

		// Step 3.1.2.1.1 Preparation of the <SigningTime> Element
		Element st = signatureDoc.createElementNS(xadesNamespace_, "etsi:SigningTime");
		ssp.appendChild(st);
		// Without a SigningTime property the current time is used. This can differ slightly from
		// the time used for key selection.
		Node dateText = signatureDoc.createTextNode(formatSigningTime(signingTime));
		st.appendChild(dateText);

		// Step 3.1.2.1.2 Preparation of the <SigningCertificate> Element
		Element signingCertificateElem = createSigningCertificateElem(signatureDoc, signingCertificate, signerCertificate);
		ssp.appendChild(signingCertificateElem);
		// Step 3.1.2.1.2 Preparation of the <SignaturePolicyIdentifier> Element
		Element spid = signatureDoc.createElementNS(xadesNamespace_, "etsi:SignaturePolicyIdentifier");
		ssp.appendChild(spid);
		// With no policy property, or one that is implied, the element is SignaturePolicyImplied.
		// A non-implied policy without a SignaturePolicyId leaves the identifier element empty.
		if (signingPolicy != null) {
			if (signingPolicy.isImplied()) {
				Element spim = signatureDoc.createElementNS(xadesNamespace_, "etsi:SignaturePolicyImplied");
				spid.appendChild(spim);
			} else if (signingPolicy.getSignaturePolicyId() instanceof SignaturePolicyIdentifier.SignaturePolicyId) {
				SignaturePolicyIdentifier.SignaturePolicyId spi = signingPolicy.getSignaturePolicyId();
				Element spida = signatureDoc.createElementNS(xadesNamespace_, "etsi:SignaturePolicyId");
				spid.appendChild(spida);
				Element spidb = signatureDoc.createElementNS(xadesNamespace_, "etsi:SigPolicyId");
				spida.appendChild(spidb);
				Element spidc = signatureDoc.createElementNS(xadesNamespace_, "etsi:Identifier");
				// Attention: qualifier is just allowed for Identifier not for ObjectIdentifier
				ObjectIdentifier objectIdentifier = spi.getSigPolicyId();
				// Only the Identifier element takes a Qualifier attribute, and only when one is
				// given.
				String identifierQualifier = objectIdentifier.getIdentifier().getQualifier(); // may be null
				if (identifierQualifier != null) {
					spidc.setAttributeNS(null, "Qualifier", identifierQualifier);
				}
				spidb.appendChild(spidc);
				String identifierURI = objectIdentifier.getIdentifier().getURI();
				if (identifierURI != null) {
					Node spiText = signatureDoc.createTextNode(identifierURI);
					spidc.appendChild(spiText);
				} else {
					// non-empty uri value is mandatory
					throw new XMLSignatureCreationException("Identifier element does not contain an URI value.", null,
							getClass().getName() + ":14");
				}
				String description = objectIdentifier.getDescription();
				if (description != null) {
					Element spidd = signatureDoc.createElementNS(xadesNamespace_, "etsi:Description");
					spidb.appendChild(spidd);
					Node descrText = signatureDoc.createTextNode(description);
					spidd.appendChild(descrText);
				}
				List documentationReferences = objectIdentifier.getDocumentationReferences();
				if (documentationReferences != null && documentationReferences.size() > 0) {
					Element spide = signatureDoc.createElementNS(xadesNamespace_, "etsi:DocumentationReferences");
					spidb.appendChild(spide);
					for (Iterator docrIterator = documentationReferences.iterator(); docrIterator.hasNext();) {
						Element spidf = signatureDoc.createElementNS(xadesNamespace_, "etsi:DocumentationReference");
						spide.appendChild(spidf);
						Node docrText = signatureDoc.createTextNode((String) docrIterator.next());
						spidf.appendChild(docrText);
					}
				}
				List transformations = spi.getTransformations();
				if (transformations != null && transformations.size() > 0) {
					throw new XMLSignatureCreationException(
							"Transformations are not supported in SignaturePolicyIdentifier!", null,
							getClass().getName() + ":15");
				}
				String policyDigestAlg = spi.getSigPolicyHashAlgorithmName();
				byte[] policyDigestValue = spi.getSigPolicyHashValue();

				// Both the policy hash algorithm and the policy hash value are required. Missing
				// either one aborts the signature.
				if (policyDigestAlg == null || policyDigestValue == null) {
					// ETSI Signature Policy Identifier digest value are mandatory
					throw new XMLSignatureCreationException(
							"No digest included in ETSI SignaturePolicyIdentifier object", null, getClass().getName() + ":17");
				}

				Element sph = signatureDoc.createElementNS(xadesNamespace_, "etsi:SigPolicyHash");
				spida.appendChild(sph);
				// The policy hash algorithm must be a known name before it is mapped to a digest
				// URI.
				if (!HashAlgorithms.ALL.contains(policyDigestAlg)) {
					throw new XMLSignatureCreationException("Digest algorithm \"" + policyDigestAlg
							+ "\" not supported.", null, getClass().getName() + ":16");
				}
				String digestMethodURI = DigestAlgorithmAdapter.getAlgorithmURI(policyDigestAlg);
				appendDigestMethodAndValue(signatureDoc, sph, digestMethodURI, policyDigestValue);
				List sigPolicyQualifiers = spi.getSigPolicyQualifiers();
				if (sigPolicyQualifiers != null && sigPolicyQualifiers.size() > 0) {
					Element spqs = signatureDoc.createElementNS(xadesNamespace_, "etsi:SigPolicyQualifiers");
					spida.appendChild(spqs);
					for (Iterator qualifiersIterator = sigPolicyQualifiers.iterator(); qualifiersIterator.hasNext();) {
						Element spq = signatureDoc.createElementNS(xadesNamespace_, "etsi:SigPolicyQualifier");
						spqs.appendChild(spq);
						Element spqu = signatureDoc.createElementNS(xadesNamespace_, "etsi:SPURI");
						spq.appendChild(spqu);
						Node spquText = signatureDoc.createTextNode((String) qualifiersIterator.next());
						spqu.appendChild(spquText);
					}
				}
			}
		} else {
			// if no Signature Policy Identifier property is given, create implied element
			Element spim = signatureDoc.createElementNS(xadesNamespace_, "etsi:SignaturePolicyImplied");
			spid.appendChild(spim);
		}
		// Step 3.1.2.1.4 Preparation of the <DataObjectFormat> Element
		// Step 3.1.2.2 Preparation of the <SignedDataObjectProperties> Element
		Element sdop = signatureDoc.createElementNS(xadesNamespace_, "etsi:SignedDataObjectProperties");
		sp.appendChild(sdop);

		// Each data object gets one DataObjectFormat entry pointing at its reference. Its MimeType
		// is the treatment's final content type.
		for (int i = 0; i < dataObjects_.size(); i++) {
			DataObject dataObject = (DataObject) dataObjects_.get(i);
			String referenceID = dataObject.getReferenceID();
			// A reference ID generated during preparation takes precedence over the one set on the
			// data object.
			if (referenceMapping[i] != null && !referenceMapping[i].equals("")) {
				referenceID = referenceMapping[i];
			}
			// A data object that ends up without any reference ID aborts the signature, since
			// ObjectReference could not point anywhere.
			if (referenceID != null && !referenceID.equals("")) {
				Element dof = signatureDoc.createElementNS(xadesNamespace_, "etsi:DataObjectFormat");
				sdop.appendChild(dof);
				dof.setAttributeNS(null, "ObjectReference", "#" + referenceID);
				Element mt = signatureDoc.createElementNS(xadesNamespace_, "etsi:MimeType");
				dof.appendChild(mt);
				DataObjectTreatment treatment = (DataObjectTreatment) treatments.get(i);
				Node mtText = signatureDoc.createTextNode(treatment.getFinalContentType());
				mt.appendChild(mtText);
			} else {
				throw new XMLSignatureCreationException("No reference ID found for data object#: " + i, null,
						getClass().getName() + ":18");
			}
		}
		// The SignedProperties reference is appended after the others, so it is the last reference
		// in SignedInfo.
		Reference etsiReference = createETSIReference(etsiSignID);
		references.add(etsiReference);
	}

	/**
	 * Appends given digest method and base64 value to the given parent element.
	 * 
	 * @param doc
	 *          The <code>Document</code> which will be the owner of the newly created elements
	 * @param parent
	 *          The parent <code>Element</code> for the digest method and value elements
	 * @param digestAlgorithm
	 *          The digest algorithm to be used
	 * @param certHashValue
	 *          The digest value, which is base64 encoded here
	 * @throws XMLSignatureCreationException
	 */
	protected void appendDigestMethodAndValue(Document doc, Element parent, String digestAlgorithm,
			byte[] certHashValue) throws XMLSignatureCreationException {
		Element digestMethod = doc.createElementNS(xadesNamespace_, "etsi:DigestMethod");
		parent.appendChild(digestMethod);
		digestMethod.setAttributeNS(null, "Algorithm", digestAlgorithm);

		Element digestValue = doc.createElementNS(xadesNamespace_, "etsi:DigestValue");
		parent.appendChild(digestValue);
		try {
			// The digest bytes are written base64 encoded as the element's text.
			Node digestValueText = doc.createTextNode(DOMUtils.bytesToBase64String(certHashValue, null));
			digestValue.appendChild(digestValueText);
		}
		catch (IOException ex) {
			throw new XMLSignatureCreationException(
					"Error during base64 encoding of the certificate hash value.", ex,
					getClass().getName() + ":19");
		}
	}

	/**
	 * Create a new XML element for SigningCertificate.
	 * 
	 * @param signatureDoc
	 *          <code>Document</code> object to be used for the creation of the XML signature.
	 * @param signingCertificate
	 *          SigningCertificate object
	 * @param signerCertificate
	 *          The certificate of the signer as <code>X509Certificate</code>.
	 * @return the root element of the new XML element
	 * @throws XMLSignatureCreationException
	 */
	protected Element createSigningCertificateElem(Document signatureDoc, SigningCertificate signingCertificate,
			X509Certificate signerCertificate) throws XMLSignatureCreationException {
		Element signingCertificateElem = createSigningCertificateElem(signatureDoc);
		byte[] certHashValue = null;
		BigInteger serialNumber = null;
		String issuer = null;
		String hashAlgorithmURI = null;

		// When a SigningCertificate property is given, the first CertIDType that identifies the
		// signer certificate supplies all four values. If none matches, they all stay null.
		if (signingCertificate != null) {
			List certId = signingCertificate.getCertificateIdentifiers();

			for (Iterator certIdIterator = certId.iterator(); certIdIterator.hasNext();) {
				SigningCertificate.CertIDType certIDType = (SigningCertificate.CertIDType) certIdIterator.next();
				if (certIDType.identifies(signerCertificate, log_, transactionId_)) {
					certHashValue = certIDType.getHashValue();
					hashAlgorithmURI = DigestAlgorithmAdapter.getAlgorithmURI(certIDType.getHashAlgorithmName());
					issuer = certIDType.getIssuerDN();
					serialNumber = certIDType.getSerialNumber();
					break;
				}
			}
		} else {
			// The fallback runs in this order: the default digest, then
			// getDefaultHashAlgorithmName(), then SHA-1 with the matching URI.
			try {
				certHashValue = signerCertificate.getFingerprint(DigestAlgorithmAdapter
						.getAlgorithmName(hashAlgorithm_));
				hashAlgorithmURI = hashAlgorithm_;
			} catch (Exception e1) {
				/*
				 * the hash algorithm cannot be used for the certificate fingerprint, so the default hash algorithm is used
				 */
				String hashAlgorithmName = getDefaultHashAlgorithmName();
				hashAlgorithmURI = DigestAlgorithmAdapter.getAlgorithmURI(hashAlgorithmName);
				log_.warn(transactionId_, "HashAlgorithm \"" + hashAlgorithm_
						+ "\" not supported for creating Signing certificate. Using \"" + hashAlgorithmURI + "\".", null);
				try {
					certHashValue = signerCertificate.getFingerprint(hashAlgorithmName);
				} catch (NoSuchAlgorithmException e) {
					log_.warn(transactionId_, "HashAlgorithm \"" + hashAlgorithmURI
							+ "\" not supported for creating Signing certificate. Using \"" + DigestMethod.SHA1 + "\".", null);
					certHashValue = signerCertificate.getFingerprintSHA();
					hashAlgorithmURI = DigestMethod.SHA1;
				}
			}
			try {
				// The issuer DN is converted to the string form used in XML-DSig X509IssuerName.
				issuer = Utility.name2XMLSignatureDNameString((Name) signerCertificate.getIssuerDN());
			} catch (RFC2253NameParserException e) {
				throw new XMLSignatureCreationException("Error parsing issuer name from certificate.", e,
						getClass().getName() + ":12");
			} catch (CodingException e) {
				throw new XMLSignatureCreationException("Error converting issuer name of certificate to XMLDSIG name.", e,
						getClass().getName() + ":13");
			}

			serialNumber = signerCertificate.getSerialNumber();
		}

		Element cert = signatureDoc.createElementNS(xadesNamespace_, "etsi:Cert");
		signingCertificateElem.appendChild(cert);
		Element certDigestElem = signatureDoc.createElementNS(xadesNamespace_, "etsi:CertDigest");
		cert.appendChild(certDigestElem);
		appendDigestMethodAndValue(signatureDoc, certDigestElem, hashAlgorithmURI, certHashValue);

		appendIssuerSerial(cert, signatureDoc, issuer, serialNumber);

		return signingCertificateElem;
	}

	/**
	 * Appends an IssuerSerial element with given X.509 DN and the serial number of the certificate.
	 * 
	 * @param certElem
	 *          DOM Element to append the IssuerSerial to
	 * @param signatureDoc
	 *          the Document to create the new XML elements
	 * @param issuer
	 *          the issuer name of the certificate
	 * @param serialNumber
	 *          the serial number of the certificate
	 */
	protected void appendIssuerSerial(Element certElem, Document signatureDoc, String issuer,
			BigInteger serialNumber) {
		Element issuerSerial = signatureDoc.createElementNS(xadesNamespace_, "etsi:IssuerSerial");
		certElem.appendChild(issuerSerial);
		Element xin = signatureDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "dsig:X509IssuerName");
		issuerSerial.appendChild(xin);
		Node xinText = signatureDoc.createTextNode(issuer);
		xin.appendChild(xinText);
		Element xsn = signatureDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "dsig:X509SerialNumber");
		issuerSerial.appendChild(xsn);

		// The serial number is written in decimal.
		Node xsnText = signatureDoc.createTextNode(serialNumber.toString());
		xsn.appendChild(xsnText);
	}

	/**
	 * Create the Etsi element
	 * 
	 * @param doc
	 *          The document used to create the elements
	 * @param xmlObjects
	 *          List of objects to which the etsi object will be added
	 * @param signatureId
	 *          The id of the signature
	 * @param etsiSignId
	 *          The id of the etsi object
	 * @param domSignContext
	 *          DOMSignContext of the signature to create
	 * @return the SignedProperties element
	 * @throws XMLSignatureCreationException
	 */
	protected Element createSignedPropertiesElem(Document doc, List xmlObjects, String signatureId, String etsiSignId,
			DOMSignContext domSignContext)
					throws XMLSignatureCreationException {
		Element qualifyingPropertiesElem = doc.createElementNS(xadesNamespace_, "etsi:QualifyingProperties");
		// The etsi prefix is declared explicitly on QualifyingProperties. The subtree is created
		// outside the signature DOM and must carry its own namespace binding.
		qualifyingPropertiesElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:etsi", xadesNamespace_);
		// Target ties the qualifying properties to this signature's Id attribute.
		qualifyingPropertiesElem.setAttributeNS(null, "Target", "#" + signatureId);

		DOMStructure domStructure = DOMStructure.wrapNode(qualifyingPropertiesElem);
		XMLObject etsiObject = signatureFactory_.newXMLObject(Collections.nCopies(1,
						domStructure), etsiSignId, null, null);
		xmlObjects.add(etsiObject);
		Element signedPropertiesElem = doc.createElementNS(xadesNamespace_, "etsi:SignedProperties");
		qualifyingPropertiesElem.appendChild(signedPropertiesElem);
		return signedPropertiesElem;
	}

	/**
	 * Create a new SigningCertificate element.
	 * 
	 * @param signatureDoc
	 *          Document object of the signature
	 * @return the new SigningCertificate element
	 */
	protected Element createSigningCertificateElem(Document signatureDoc) {
		return signatureDoc.createElementNS(xadesNamespace_, "etsi:SigningCertificate");
	}

	/**
	 * Create the xsect reference for the etsi object.
	 * 
	 * @param etsiSignID
	 *          The id of the etsi object.
	 * @return The xsect reference as <code>Reference</code> object.
	 * @throws XMLSignatureCreationException
	 */
	protected Reference createETSIReference(String etsiSignID)
			throws XMLSignatureCreationException {
		try {
			// Step 3.2 Optional Signature Dependent Properties
			// E2 Create <Transforms> Element
			// Step 3.2.1 Transformation Chain
			// Step 3.2.1.1 <XPath> Transform
			// Step 3.2.1.2 Transform does not depend on Signer

			String uri = "#xmlns(etsi=http://uri.etsi.org/01903/v1.1.1%23)%20xpointer(id('" + etsiSignID
					+ "')/child::etsi:QualifyingProperties/child::etsi:SignedProperties)";
			DigestMethod digestMethod = signatureFactory_.newDigestMethod(hashAlgorithm_, null);
			Reference etsiReference = signatureFactory_.newReference(uri, digestMethod, Collections.EMPTY_LIST,
					xadesNamespace_ + "SignedProperties", null);
			return etsiReference;
		} catch (Exception ex) {
			throw new XMLSignatureCreationException("Error during creation of etsi object.", ex,
					getClass().getName() + ":20");
		}
	}

	/**
	 * Create the dsig:Object from given data object. This is used when the data object is specified to be included in the generated
	 * signature.
	 * 
	 * @param signatureDoc
	 *          The <code>Document</code> object to be used for the creation of the XML signature.
	 * @param dataObject
	 *          The data object to be used for signature creation.
	 * @param dataObjectID
	 *          The id of the data object.
	 * @return The object as <code>XMLObject</code> object or null if the type of the <b>dataObject</b> is not supported.
	 * @throws XMLSignatureCreationException
	 */
	protected XMLObject createObject(Document signatureDoc, DataObject dataObject, String dataObjectID)
			throws XMLSignatureCreationException {

		XMLObject object = null;

		if (dataObject instanceof XMLDataObject) {
			// Step 2.1.1 XML Objects to <Object> Elements
			object = signatureFactory_.newXMLObject(Collections.nCopies(1, DOMStructure.wrapNode(((XMLDataObject) dataObject)
					.getElement())),
					dataObjectID, null, null);
		} else if (dataObject instanceof BinaryDataObject) {
			// Step 2.1.1.2 Binary Data Objects to <Object> Elements
			try {
				InputStream dataInputStream = ((BinaryDataObject) dataObject).getInputStream();
				// Binary content is embedded as base64 text. A base64 decode transform is then
				// placed first in the reference so the digest covers the original bytes.
				byte[] base64encodedData = Base64Utils.base64Encode(dataInputStream, true);
				Text base64TextNode = signatureDoc.createTextNode(new String(base64encodedData, "ASCII"));
				object = signatureFactory_.newXMLObject(Collections.nCopies(1,
						new javax.xml.crypto.dom.DOMStructure(base64TextNode)),
						dataObjectID, null, null);

			} catch (IOException ex) {
				throw new XMLSignatureCreationException("Error encoding binary data base-64.", ex,
						getClass().getName() + ":21");
			}
		} else if (dataObject instanceof XMLNodeListDataObject) {
			DocumentFragment fragment = signatureDoc.createDocumentFragment();
			NodeList nodeList = ((XMLNodeListDataObject) dataObject).getNodeList();
			int nodeListLength = nodeList.getLength();
			for (int i = 0; i < nodeListLength; i++) {
				Node node = nodeList.item(i);
				// Nodes from another document must be imported before they can join the signature
				// document. The deep copy leaves the source list untouched.
				Node importedNode = signatureDoc.importNode(node, true);
				fragment.appendChild(importedNode);
			}
			object = signatureFactory_.newXMLObject(Collections.nCopies(1,
					new javax.xml.crypto.dom.DOMStructure(fragment)),
					dataObjectID, null, null);
		}
		return object;
	}

	/**
	 * Check for the given id to be unique. If none was assigned id is created.
	 * 
	 * @param id
	 *          The id to be used.
	 * @param idName
	 *          The name of the id to be created.
	 * @param index
	 *          The index of the data object the id belongs to, or null.
	 * @return The unique id as <code>String</code> object.
	 */
	protected String checkForUniqueId(String id, String idName, Integer index) {
		// Initialisation
		String completeID = id;
		// A missing or empty ID is replaced by a generated one. A given ID is kept only if it
		// passes the uniqueness check.
		if (completeID == null || completeID.equalsIgnoreCase("")) {
			completeID = createID(idName);
		}
		boolean unique = false;
		// Each clash draws the next counter value. For example, if "reference-1" exists in the
		// document, "reference-2" is tried next.
		while (!unique) {
			// check for unique ID's
			unique = checkUniqueId(completeID, index);
			if (!unique) {
				completeID = createID(idName);
			}
		}
		// Reference IDs chosen for a data object are recorded by index, for DataObjectFormat and
		// later clash checks.
		if (idName.equals("reference-") && index != null) {
			referenceMapping[index.intValue()] = completeID;
		}
		return completeID;
	}

	/**
	 * Create an id with given id name.
	 * 
	 * @param idName
	 *          The id name.
	 * @return The created <code>String</code> id.
	 */
	protected String createID(String idName) {
		// The counter for the given prefix is appended and then incremented. For example,
		// "signature-" with signatureID 1 returns "signature-1" and leaves the counter at 2. An
		// unknown prefix is returned unchanged.
		String completeID = idName;
		if (idName.equals("signature-")) {
			completeID += (signatureID++);
		} else if (idName.equals("reference-")) {
			completeID += (referenceID++);
		} else if (idName.equals("dsig-manifest-")) {
			completeID += (dsigManifestID++);
		} else if (idName.equals("sl-manifest-")) {
			completeID += (slManifestID++);
		} else if (idName.equals("signed-data-")) {
			completeID += (signedDataID++);
		} else if (idName.equals("etsi-signed-")) {
			completeID += (etsiPropertiesID++);
		}

		return completeID;
	}

	/**
	 * Check the given ID to be unique.
	 * 
	 * @param completeID
	 *          The id to check.
	 * @param index
	 *          The index of the data object the id belongs to, or null.
	 * @return True if unique, otherwise false.
	 */
	protected boolean checkUniqueId(String completeID, Integer index) {
		// An ID clashes if any element with that ID exists in the signature parent's document, or
		// in the document of any data object.
		if (signatureParent_ instanceof XMLDataObject) {
			Element element = signatureParent_.getElement();
			if (element.getOwnerDocument().getElementById(completeID) != null)
				return false;
		}
		for (int count = 0; count < dataObjects_.size(); count++) {
			DataObject dataObject = (DataObject) dataObjects_.get(count);
			// The data object's own reference ID is not counted as a clash with itself.
			if (index != null && count != index.intValue()) {
				String referenceId = ((DataObject) dataObjects_.get(count)).getReferenceID();
				if (referenceId != null && referenceId.equals(completeID)) {
					return false;
				}
			}
			if (dataObject instanceof XMLDataObject) {
				Element element = ((XMLDataObject) dataObject).getElement();
				if (element == null) {
					log_.warn(null, "Cannot check data object \"" + dataObject.getURI() + "\" for unique ID.", null);
				} else {
					if (element.getOwnerDocument().getElementById(completeID) != null)
						return false;
				}
			} else if (dataObject instanceof XMLNodeListDataObject) {
				NodeList nodeList = ((XMLNodeListDataObject) dataObject).getNodeList();
				if (nodeList == null) {
					log_.warn(null, "Cannot check data object \"" + dataObject.getURI() + "\" for unique ID.", null);
				} else {
					// Only the first node's owner document is searched. An empty node list is not
					// checked.
					if (nodeList.getLength() > 0) {
						if (nodeList.item(0).getOwnerDocument().getElementById(completeID) != null)
							return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Select the signature algorithm to use.
	 * 
	 * @return The algorithm name as <code>String</code> object.
	 * @throws XMLSignatureCreationException
	 */
	protected String getSignatureAlgorithmName()
			throws XMLSignatureCreationException {
		// Key validity is checked at the SigningTime property's time if one exists, otherwise at
		// the current time.
		Date propertyTime = new Date();
		if (properties_ != null) {
			for (Iterator signedPropertiesIterator = properties_.iterator(); signedPropertiesIterator.hasNext();) {
				Object signedProperty = signedPropertiesIterator.next();
				if (signedProperty instanceof SigningTime) {
					propertyTime = ((SigningTime) signedProperty).getSigningTime();
					break;
				}
			}
		}
		final Date signingTime = propertyTime;

		// build CertificateFilter to select keys
		CertificateFilter certificateFilter = new CertificateFilter() {
			public boolean accept(List certificateChain) {
				if (certificateChain == null) {
					throw new NullPointerException("Argument \"certificateChain\" must not be null.");
				}
				if (certificateChain.size() <= 0) {
					throw new NullPointerException("Argument \"certificateChain\" must have a size of at least 1.");
				}
				X509Certificate signerCertificate = (X509Certificate) certificateChain.get(0);
				// A key is accepted only if the signing time lies within the certificate's
				// notBefore and notAfter range, both ends included.
				boolean outsideValidityPeriod = signingTime.before(signerCertificate.getNotBefore()) || signingTime.after(signerCertificate.getNotAfter());
				return !outsideValidityPeriod;
			}
		};

		String signatureAlgorithmName = "";
		Set keySet = new HashSet(profile_.getKeySet());
		boolean origKeyID = true;
		// Other keys are tried until the profile names an algorithm for one of them. The profile
		// must throw AlgorithmUnavailableException rather than return null.
		while (signatureAlgorithmName.equals("")) {
			try {
				signatureAlgorithmName = profile_.getSignatureAlgorithmName(keyId_);
				if (signatureAlgorithmName == null) {
					throw new NullPointerException(
							"Algorithm name must not be null, instead a AlgorithmUnavailableException must be thrown!");
				}
			} catch (AlgorithmUnavailableException e) {
				if (log_ != null) {
					log_.info(transactionId_, "Caught exception when asking profile for signature algorithm for key: "
							+ keyId_, e);
				}
				// The rejected key is dropped only while at least one alternative remains. With
				// one key left, selection fails.
				if (keySet.size() > 1) {
					keySet.remove(keyId_);
					try {
						keyId_ = keyModule_.selectPrivateKeyEntryID(keySet, certificateFilter);
						origKeyID = false;
					} catch (UnknownKeyException uke) {
						throw new XMLSignatureCreationException("Key not found! ", uke, getClass().getName() + ":23");
					} catch (UnavailableKeyException uake) {
						throw new XMLSignatureCreationException("No key found! ", uake, getClass().getName() + ":24");
					}
				} else {
					throw new XMLSignatureCreationException("No more keys for selecting signature algorithm available!",
							null, getClass().getName() + ":22");
				}
			}
		}
		// When another key was selected, the chain passed at construction no longer fits it and is
		// replaced by the new key's chain.
		if (!origKeyID) {
			try {
				certificateChain_ = keyModule_.getPrivateKeyEntry(keyId_).getCertificateChain();
			} catch (UnknownKeyException uke) {
				throw new XMLSignatureCreationException("Certificate chain not obtainable!", uke,
						getClass().getName() + ":25");
			}
		}
		return signatureAlgorithmName;
	}

	/**
	 * Get the reference uri for the given object.
	 * 
	 * @param id
	 *          The id to be included in the created uri.
	 */
	protected String getEnvelopingReferenceURI(String id) {
		// For example, ID "signed-data-1" gives "#xpointer(id('signed-data-1')/node())".
		return "#xpointer(id('" + id + "')/node())";
	}

	/**
	 * Convert a given data object to less redundant resolved reference uri. The given reference uri must be XPointer uri based on
	 * enveloping.
	 * 
	 * @param dataObject
	 *          The data object to be converted.
	 * @param referenceURI
	 *          The reference uri to be used for the delegated data object.
	 * @return The delegated data object as <code>DataObject</code> object.
	 */
	protected DataObject convertDataObject(DataObject dataObject, String referenceURI) {
		DataObject delegatedDataObject = null;
		if (dataObject instanceof BinaryDataObject) {
			delegatedDataObject = new DelegatedBinaryDataObject((BinaryDataObject) dataObject, referenceURI);
		} else if (dataObject instanceof XMLDataObject) {
			delegatedDataObject = new DelegatedXMLDataObject((XMLDataObject) dataObject, referenceURI);
		} else if (dataObject instanceof XMLNodeListDataObject) {
			delegatedDataObject = new DelegatedXMLNodeListDataObject((XMLNodeListDataObject) dataObject, referenceURI);
		}
		return delegatedDataObject;
	}

	/**
	 * Converts the transformations of the given treatment into transforms.
	 * 
	 * @param treatment
	 *          The treatment of the data object.
	 * @param dataObject
	 *          The data object the transforms apply to.
	 * @param dataObjectID
	 *          The id of the dsig:Object of the data object, or null.
	 * @param domSignContext
	 *          DOMSignContext of the signature to create
	 * @return The list of transforms.
	 */
	protected List convertTransforms(DataObjectTreatment treatment, DataObject dataObject, String dataObjectID,
			DOMSignContext domSignContext)
			throws ReferenceException {
		Transform base64Transform = null;
		boolean base64TransExist = false;
		List transforms = treatment.getTransformationList();
		int numOfTransforms = transforms.size();
		List xsectTransforms = new ArrayList(numOfTransforms);
		try {
			for (int i = 0; i < numOfTransforms; i++) {
				Object transform = transforms.get(i);
				// A given base64 transform is accepted only as the first transform of a binary
				// object. Anywhere else, another one is inserted at the front.
				if (i == 0 && dataObject instanceof BinaryDataObject && transform instanceof Base64Transformation) {
					// there must be a base64 decode transform
					base64TransExist = true;
				}
				if (transform instanceof Transformation) {
					Transformation transformation = (Transformation) transform;
					Transform xsectTransform = TransformationFactory.create(transformation, signatureFactory_,
							domSignContext);
					xsectTransforms.add(xsectTransform);
				}
				else if (transform instanceof Transform) {
					// Ready-made Transform objects are passed through. Entries of other types are
					// dropped without notice.
					xsectTransforms.add(transform);
				}
			}
			// Step 3.2 Create a Transformation Chain for the Data Object
			if (treatment.isIncludedInSignature()) {
				// for binary data objects a base64 transform must be the first transform
				if (dataObject instanceof BinaryDataObject) {
					if (!base64TransExist) {
						Base64Transformation transform = new Base64TransformationImplementation("http://www.w3.org/2000/09/xmldsig#base64");
						base64Transform = TransformationFactory.create(transform, signatureFactory_,
								domSignContext);
						// The decode must be the first transform, so the later transforms and the
						// digest see the decoded bytes rather than the embedded base64 text.
						xsectTransforms.add(0, base64Transform);
					}
				} else {
					// common data object: add an xpath filter2
					insertXpathFilter2Transform(xsectTransforms, dataObjectID, domSignContext);
				}
			}
			return xsectTransforms;
		} catch (TransformationException e) {
			throw new ReferenceException("Error creating converting transform.", e, getClass().getName() + ":26");
		}
	}

	/**
	 * Creates the DOMSignContext for signature creation according to the given signer key.
	 * 
	 * @param signerKey
	 *          MOAPrivateKey as signer key.
	 * @param permitFileURIs
	 *          Used to set the Base URI for file URI reference resolving
	 * @return DOMSignContext needed in signature creation.
	 * @throws XMLSignatureCreationException
	 *           Is thrown whenever an error occurs.
	 */
	protected DOMSignContext createDOMSignContext(PrivateKey signerKey, boolean permitFileURIs)
			throws XMLSignatureCreationException {
		Node parentNode = null;
		Node nextSibling = null;
		String signatureStructureType = profile_.getSignatureStructureType();

		if (signatureStructureType.equals("enveloped")) {
			// signature location specific actions if is enveloped signature
			if (signatureParent_ == null) {
				throw new XMLSignatureCreationException(
						"Signature parent element must be specified for enveloped signatures!", null,
						getClass().getName() + ":27");
			}
			parentNode = signatureParent_.getElement();
			if (location_ == null || parentNode == null) {
				throw new XMLSignatureCreationException(
						"Signature location and parent element must be specified for enveloped signatures!", null,
						getClass().getName() + ":30");
			}
			int signatureChildIndex = location_.getSignatureChildIndex();
			// -1 and values equal to the child count both mean the signature is appended after the
			// last child. Other values insert it before the child at that index.
			if (signatureChildIndex < -1) {
				throw new XMLSignatureCreationException(signatureChildIndex
						+ " is not allowed as signature location index.", null, getClass().getName() + ":28");
			}
			NodeList sigContainerChildren = parentNode.getChildNodes();
			int sigContainerChildrenLength = sigContainerChildren.getLength();
			if (signatureChildIndex > sigContainerChildrenLength) {
				throw new XMLSignatureCreationException("Unable to insert signature DOM element as child number "
						+ sigContainerChildrenLength + " of signature parent element \"" + parentNode.getNodeName()
						+ "\"", null, getClass().getName() + ":29");
			}
			if (signatureChildIndex >= 0 && signatureChildIndex < sigContainerChildrenLength) {
				nextSibling = sigContainerChildren.item(signatureChildIndex);
			}
		} else {
			// enveloping signature has no owner object where to add the signature, so creates a temp document
			try {
				// An enveloping signature gets a new empty document. The signature becomes that
				// document's root.
				Document signatureDoc = DOMUtils.newDocument(new Boolean(true), null, null);
				parentNode = signatureDoc;
			} catch (ParserConfigurationException e) {
				throw new XMLSignatureCreationException("Error creating signature document from scratch.", e,
						getClass().getName() + ":31");
			}
		}
		DOMSignContext domSignContext = new DOMSignContext(signerKey, parentNode);
		if (nextSibling != null) {
			domSignContext.setNextSibling(nextSibling);
		}

		// Signature elements are written with the "dsig" prefix.
		domSignContext.putNamespacePrefix("http://www.w3.org/2000/09/xmldsig#", DSIG_PREFIX);
		if (log_.isDebugEnabled()) {
			// With debug logging on, the provider keeps the dereferenced reference data so it can
			// be logged after signing.
			domSignContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		}
		// Relative URIs resolve against a placeholder base. Only when file URIs are permitted do
		// they resolve against the working directory, for example "file:/current/dir/".
		String baseURI = "http://dummy.base.uri";
		if (permitFileURIs) {
			File file = new File(".");
			URI uri = file.toURI();
			uri = uri.normalize();
			baseURI = uri.toString();
		}
		domSignContext.setBaseURI(baseURI);
		return domSignContext;
	}

	/**
	 * Get a CanonicalizationMethod object for the given canonicalization.
	 * 
	 * @param canonicalization
	 *          The canonicalization to be used.
	 * @param signatureFactory
	 *          The factory creating the method.
	 * @param domSignContext
	 *          DOMSignContext of the signature to create
	 * @return the <code>CanonicalizationMethod</code> object
	 * @throws XMLSignatureCreationException
	 */
	protected CanonicalizationMethod getCanonicalizationMethod(Canonicalization canonicalization,
			XMLSignatureFactory signatureFactory, DOMSignContext domSignContext)
			throws XMLSignatureCreationException {

		CanonicalizationMethod canonicalizationMethod = null;
		try {
			String canonicalizationURI = canonicalization.getAlgorithmURI();
			if (!Canonicalization.ALL.contains(canonicalizationURI)) {
				throw new XMLSignatureCreationException(
						"Canonicalization mehtod \"" + canonicalizationURI + "\" is not supported.", null,
						getClass().getName() + ":32");
			}

			// Exclusive canonicalization carries the inclusive namespace prefix list only when one
			// is given.
			if (Canonicalization.ALL_EXCLUSIVE.contains(canonicalizationURI)) {
				//if the canonicalization method is of exclusive type, then we need to parameterize
				// the method with inclusive namespace prefixes.
				ExclusiveCanonicalization exclusiveCanonicalization = (ExclusiveCanonicalization) canonicalization;
				List prefixList = exclusiveCanonicalization.getInclusiveNamespacePrefixes();
				if (prefixList != null && !prefixList.isEmpty()) {
					ExcC14NParameterSpec paramSpec = new ExcC14NParameterSpec(
							exclusiveCanonicalization.getInclusiveNamespacePrefixes());
					canonicalizationMethod = signatureFactory.newCanonicalizationMethod(canonicalizationURI, paramSpec);
					// The ec14n prefix is registered only if no prefix is mapped yet for the
					// exclusive c14n namespace.
					if (domSignContext.getNamespacePrefix("http://www.w3.org/2001/10/xml-exc-c14n#", null) == null) {
						domSignContext.putNamespacePrefix("http://www.w3.org/2001/10/xml-exc-c14n#", "ec14n");
					}
				}
				else {
					canonicalizationMethod = signatureFactory.newCanonicalizationMethod(canonicalizationURI,
							(ExcC14NParameterSpec) null);
				}
			}
			else {
				canonicalizationMethod = signatureFactory.newCanonicalizationMethod(canonicalizationURI,
						(C14NMethodParameterSpec) null);
			}
			return canonicalizationMethod;
		} catch (NoSuchAlgorithmException e) {
			throw new XMLSignatureCreationException("Unknown canonicalization method.", e, getClass().getName() + ":33");
		} catch (InvalidAlgorithmParameterException e) {
			throw new XMLSignatureCreationException("Invalid algorithm parameters for canonicalization method.", e,
					getClass().getName() + ":34");
		}
	}

	/**
	 * Sets the digest method URI from the given hash algorithm name, using "SHA-1" if none is given.
	 * 
	 * @param hashAlgorithm
	 *          The hash algorithm to use.
	 * @return The <code>String</code> representation of the hash algorithm.
	 */
	protected String setHashAlgorithm(String hashAlgorithm) {
		// A null name becomes SHA-1. The name is returned so the dereferencer uses the same
		// algorithm.
		hashAlgorithm = (hashAlgorithm == null) ? "SHA-1" : hashAlgorithm;
		// build the digest algorithm URI to be used for the reference digest methods and in
		// signed properties' certificate hash value
		hashAlgorithm_ = DigestAlgorithmAdapter.getAlgorithmURI(hashAlgorithm);
		return hashAlgorithm;
	}

	/**
	 * Format the signing time.
	 * 
	 * @param signingTime
	 *          The <code>SigningTime</code> object.
	 * @return The <code>String</code> representation of the signing time.
	 */
	protected String formatSigningTime(SigningTime signingTime) {
		String dateTime = (signingTime == null) ? Utility.formatDate(new Date(System.currentTimeMillis()))
				: Utility.formatDate(signingTime.getSigningTime());
		return dateTime;
	}

	/**
	 * Get default algorithm name for hash value of Signing certifiate digest
	 * 
	 * @return The default algorithm name
	 */
	protected String getDefaultHashAlgorithmName() {
		// we take "SHA-1" as a default
		return "SHA-1";
	}

	/**
	 * Sets the DOM representation of the signature from the given sign context.
	 * 
	 * @param domSignContext
	 *          The <code>DOMSignContext</code> used for the creation of the XML signature.
	 */
	protected void setSignatureDOMElement(DOMSignContext domSignContext) {
		// The new signature element is found by position. It sits right before nextSibling, or
		// last under the parent when appended.
		if (profile_.getSignatureStructureType().equals("enveloped")) {
			Node nextSibling = domSignContext.getNextSibling();
			if (nextSibling == null) {
				signatureDOMElement_ = (Element) domSignContext.getParent().getLastChild();
			} else {
				signatureDOMElement_ = (Element) nextSibling.getPreviousSibling();
			}
		} else {
			Document signatureDoc = (Document) domSignContext.getParent();
			signatureDOMElement_ = signatureDoc.getDocumentElement();
		}
	}

	/**
	 * Reseter for the single instance.
	 */
	protected void reset() {
		// The ID counters restart at 1, so the next signing numbers its IDs from 1 again.
		location_ = null;
		profile_ = null;
		keyModule_ = null;
		keyId_ = null;
		certificateChain_ = null;
		signatureID = 1;
		referenceID = 1;
		dsigManifestID = 1;
		slManifestID = 1;
		signedDataID = 1;
		etsiPropertiesID = 1;
		signatureParent_ = null;
	}
}
