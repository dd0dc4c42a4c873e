/*
 * Reads an ETSI SignaturePolicyIdentifier DOM element into a policy object. The constructor first
 * looks for a SignaturePolicyImplied child. If it finds one, the policy is marked implied and no
 * policy id is kept. Otherwise it finds SignaturePolicyId and hands it to the nested parser. That
 * parser pulls out the policy OID, the digest algorithm and value, and the qualifier elements,
 * then passes them to the nested constructor, which checks them. isElement lets a caller test an
 * element before constructing from it.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.algorithms.HashAlgorithms;
import iaik.server.modules.xml.DigestAlgorithmAdapter;
import iaik.server.modules.xml.ObjectIdentifier;
import iaik.server.modules.xml.SignaturePolicyIdentifier;
import iaik.servertools.Constants;
import iaik.utils.Util;
import iaik.xml.crypto.utils.DOMUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SignaturePolicyIdentifierImplementation extends ETSIProperty
implements SignaturePolicyIdentifier {

    // protected static constants
    protected static final String SIGNATURE_POLICY_IDENTIFER_NAME  = "SignaturePolicyIdentifier";
    /**
     * Child names are looked up in the same namespace as the SignaturePolicyIdentifier element
     * passed to the constructor.
     */
    protected static final String SIGNATURE_POLICY_ID_NAME         = "SignaturePolicyId";
    protected static final String SIGNATURE_POLICY_IMPLIED_NAME    = "SignaturePolicyImplied";
    // protected static constants

    // class SignaturePolicyIdImplementation
    protected static class SignaturePolicyIdImplementation
    implements SignaturePolicyId {
        
        // protect constants
        protected static final String SIG_POLICY_ID_NAME      = "SigPolicyId";
        
        protected static final String TRANSFORMS_NAME         = "Transforms";

        /**
         * SigPolicyHash holds DigestMethod and DigestValue children. Algorithm is the name of the
         * attribute on DigestMethod.
         */
        protected static final String SIG_POLICY_HASH_NAME    = "SigPolicyHash";
        protected static final String DIGEST_METHOD_NAME      = "DigestMethod";
        protected static final String ALGORITHM_NAME          = "Algorithm";
        protected static final String DIGEST_VALUE_NAME       = "DigestValue";

        protected static final String SIG_POLICY_QUALIFIERS_NAME   = "SigPolicyQualifiers";
        protected static final String SIG_POLICY_QUALIFIER_NAME    = "SigPolicyQualifier";
        // protect constants

        // protected variables
        protected ObjectIdentifier sigPolicyId_;
        
        /**
         * When parseSignaturePolicyId builds the object, this is Collections.EMPTY_LIST, which
         * throws on any change.
         */
        protected List transformations_;

        /**
         * The decoded digest bytes. This is an empty array when DigestValue has no text.
         */
        protected byte[] sigPolicyHashValue_;
        protected String sigPolicyHashAlgorithmName_;

        /**
         * The SigPolicyQualifier DOM elements as found. The list is empty when no
         * SigPolicyQualifiers element exists.
         */
        protected List sigPolicyQualifiers_;
        // protected variables
        
        // some static methods
        protected static SignaturePolicyId parseSignaturePolicyId(Element signaturePolicyIdElement) {
            if (signaturePolicyIdElement == null) {
                throw new NullPointerException("Argument \"signaturePolicyIdElement\" must not be null.");
            }

            // get the sigPolicyId
            Element sigPolicyIdElement = (Element)signaturePolicyIdElement.getElementsByTagNameNS(signaturePolicyIdElement.getNamespaceURI(), SIG_POLICY_ID_NAME).item(0);
            // getElementsByTagNameNS searches all descendants, not only direct children, and
            // item(0) takes the first match in document order.
            ObjectIdentifier sigPolicyId = new ObjectIdentifierImplementation(sigPolicyIdElement);

            // get the transforms
            Element transformsElement = (Element)signaturePolicyIdElement.getElementsByTagNameNS(signaturePolicyIdElement.getNamespaceURI(), TRANSFORMS_NAME).item(0);
            // TODO: parse transforms
            List transforms = Collections.EMPTY_LIST;
            
            // get the hash value
            Element sigPolicyHashElement = (Element)signaturePolicyIdElement.getElementsByTagNameNS(signaturePolicyIdElement.getNamespaceURI(), SIG_POLICY_HASH_NAME).item(0);
            // digest method
            Element digestMethodElement;
            // With the ETSI v1.1.1 namespace, DigestMethod is looked up in SigPolicyHash's own
            // namespace. Any other namespace makes the lookup use the XML-DSig namespace instead.
            if ("http://uri.etsi.org/01903/v1.1.1#".equals(sigPolicyHashElement.getNamespaceURI())) {
                digestMethodElement = (Element)sigPolicyHashElement.getElementsByTagNameNS(sigPolicyHashElement.getNamespaceURI(), DIGEST_METHOD_NAME).item(0);
            } else {
                digestMethodElement = (Element)sigPolicyHashElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", DIGEST_METHOD_NAME).item(0);
            }
            // digest value
            Element digestValueElement;
            // The same namespace choice as for DigestMethod, so both children are taken from one
            // namespace.
            if ("http://uri.etsi.org/01903/v1.1.1#".equals(sigPolicyHashElement.getNamespaceURI())) {
                digestValueElement = (Element)sigPolicyHashElement.getElementsByTagNameNS(sigPolicyHashElement.getNamespaceURI(), DIGEST_VALUE_NAME).item(0);
            } else {
                digestValueElement = (Element)sigPolicyHashElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", DIGEST_VALUE_NAME).item(0);
            }
            // digest algorithm name
            String digestMethodURI = digestMethodElement.getAttribute(ALGORITHM_NAME);
            // Turns the algorithm URI into an internal name. The constructor throws if this name
            // is null or not in HashAlgorithms.ALL, so an unmapped URI fails the parse.
            String hashAlgorithmName = DigestAlgorithmAdapter.getAlgorithmName(digestMethodURI);
            // digest value
            String digestValueString = DOMUtils.getAllTextFromChildren(digestValueElement);
            // Missing text gives an empty array rather than null, so the constructor's null check
            // on the hash value passes.
            byte[] hashValue = (digestValueString != null) ? Util.decodeByteArray(digestValueString) : new byte[0];
            
            // get the signature policy qualifiers
            Element sigPolicyQualifiersElement = (Element)signaturePolicyIdElement.getElementsByTagNameNS(signaturePolicyIdElement.getNamespaceURI(), SIG_POLICY_QUALIFIERS_NAME).item(0);
            // A fresh empty list is the default, so a missing SigPolicyQualifiers element still
            // yields a non-null list.
            List sigPolicyQualifiers = new LinkedList();
            if (sigPolicyQualifiersElement != null) {
                NodeList sigPolicyQualifiersNodeList = sigPolicyQualifiersElement.getElementsByTagNameNS(sigPolicyQualifiersElement.getNamespaceURI(), SIG_POLICY_QUALIFIER_NAME);
                // TODO: parse sig policy qualifiers
                // up to now treat them as elements
                sigPolicyQualifiers = Utility.makeListOfType(sigPolicyQualifiersNodeList, Element.class);
            }
            
            // Every part collected above goes through the constructor's checks here, so a bad
            // algorithm name surfaces from this call.
            SignaturePolicyId signaturePolicyId = new SignaturePolicyIdImplementation(sigPolicyId, transforms, hashValue, hashAlgorithmName, sigPolicyQualifiers);
            
            return signaturePolicyId;
        }
        // some static methods
        
        
        protected SignaturePolicyIdImplementation(ObjectIdentifier sigPolicyId, List transformations,
                byte[] sigPolicyHashValue, String sigPolicyHashAlgorithmName, List sigPolicyQualifiers) {
            // Each check throws before any field is set, so a half-filled object is never made.
            if (sigPolicyId == null) {
                throw new NullPointerException("Argument \"sigPolicyId\" must not be null.");
            }
            if (transformations == null) {
                throw new NullPointerException("Argument \"transformations\" must not be null.");
            }
            if (sigPolicyHashValue == null) {
                throw new NullPointerException("Argument \"sigPolicyHashValue\" must not be null.");
            }
            if (sigPolicyHashAlgorithmName == null) {
                throw new NullPointerException("Argument \"sigPolicyHashAlgorithmName\" must not be null.");
            }
            // This runs after the null check, so a null name gives NullPointerException and an
            // unknown name such as "XYZ" gives IllegalArgumentException.
            if (!HashAlgorithms.ALL.contains(sigPolicyHashAlgorithmName)) {
                throw new IllegalArgumentException("Argument \"sigPolicyHashAlgorithmName\" must be one of HashAlgorithms.ALL.");
            }
            // TODO: check sig policy qualifiers
            if (sigPolicyQualifiers == null) {
                throw new NullPointerException("Argument \"sigPolicyQualifiers\" must not be null.");
            }
            // The given references are stored as they are, so the caller's lists and array are
            // shared with this object.
            sigPolicyId_ = sigPolicyId;
            transformations_ = transformations;
            sigPolicyHashValue_ = sigPolicyHashValue;
            sigPolicyHashAlgorithmName_ = sigPolicyHashAlgorithmName;
            sigPolicyQualifiers_ = sigPolicyQualifiers;
        }
        
        // interface SignaturePolicyId implementation
        public ObjectIdentifier getSigPolicyId() {
            return sigPolicyId_;
        }
        
        public List getTransformations() {
            return transformations_;
        }
        
        /**
         * Returns the stored array itself, so changes by the caller show up in this object.
         */
        public byte[] getSigPolicyHashValue() {
            return sigPolicyHashValue_;
        }
        
        public String getSigPolicyHashAlgorithmName() {
            return sigPolicyHashAlgorithmName_;
        }

        public List getSigPolicyQualifiers() {
            return sigPolicyQualifiers_;
        }
        // interface SignaturePolicyId implementation
        
        // Object overrides
        public String toString() {
            StringBuffer buffer = new StringBuffer(256);
            buffer.append("policy id: ");
            buffer.append(sigPolicyId_);
            buffer.append(Constants.LINE_SEPARATOR);
            // size() is called without a null guard because the constructor rejects a null list.
            buffer.append(transformations_.size());
            buffer.append(" transformations: ");
            Utility.appendList(buffer, transformations_);
            buffer.append(Constants.LINE_SEPARATOR);
            buffer.append("hash value: ");
            buffer.append(Util.toString(sigPolicyHashValue_));
            buffer.append(Constants.LINE_SEPARATOR);
            buffer.append("hash algorithm name: ");
            buffer.append(sigPolicyHashAlgorithmName_);
            buffer.append(Constants.LINE_SEPARATOR);
            buffer.append(sigPolicyQualifiers_.size());
            buffer.append(" policy qualifiers: ");
            Utility.appendList(buffer, sigPolicyQualifiers_);
            return buffer.toString();
        }
        // Object overrides
    }
    // class SignaturePolicyIdImplementation
    
    // protected variables
    protected boolean signaturePolicyImplied_;
    /**
     * Stays null when the policy is implied, because only the explicit branch of the constructor
     * sets it.
     */
    protected SignaturePolicyId signaturePolicyId_;
    // protected variables
    
    // some static methods
    protected static boolean isElement(Element elementToCheck) {
        // Delegates to ETSIProperty, which matches the element against the
        // SignaturePolicyIdentifier local name.
        return ETSIProperty.isEtsiElementOfName(elementToCheck, SIGNATURE_POLICY_IDENTIFER_NAME);
    }
    // some static methods

    protected SignaturePolicyIdentifierImplementation(Element signaturePolicyIdentifierElement) {
        super();
        if (signaturePolicyIdentifierElement == null) {
            throw new NullPointerException("Argument \"signaturePolicyIdentifierElement\" must not be null.");
        }

        // Only the presence of SignaturePolicyImplied counts. Its content is never read, and it
        // takes precedence over any SignaturePolicyId.
        Element policyImpliedElement = (Element)signaturePolicyIdentifierElement.getElementsByTagNameNS(signaturePolicyIdentifierElement.getNamespaceURI(), SIGNATURE_POLICY_IMPLIED_NAME).item(0);
        if (policyImpliedElement != null) {
            signaturePolicyImplied_ = true;
        } else {
            signaturePolicyImplied_ = false;
            
            // If neither child exists, policyIdElement is null and parseSignaturePolicyId throws
            // NullPointerException.
            Element policyIdElement = (Element)signaturePolicyIdentifierElement.getElementsByTagNameNS(signaturePolicyIdentifierElement.getNamespaceURI(), SIGNATURE_POLICY_ID_NAME).item(0);
            signaturePolicyId_ = SignaturePolicyIdImplementation.parseSignaturePolicyId(policyIdElement);
        }
    }

    // interface SignaturePolicyIdentifier implementation    
    public boolean isImplied() {
        return signaturePolicyImplied_;
    }

    /**
     * Returns the signature policy id if available or <code>null</code>.
     * @see SignaturePolicyIdentifier#getSignaturePolicyId()
     */
    public SignaturePolicyId getSignaturePolicyId() {
        return signaturePolicyId_;
    }
    // interface SignaturePolicyIdentifier implementation
    
    // Object overrides
    public String toString() {
        StringBuffer buffer = new StringBuffer(256);
        buffer.append("signature policy implied: ");
        buffer.append(signaturePolicyImplied_);
        buffer.append(Constants.LINE_SEPARATOR);
        buffer.append("signature policy id: ");
        // For an implied policy this appends "null", because no policy id was parsed.
        buffer.append(signaturePolicyId_);
        return buffer.toString();
    }
    // Object overrides
}
