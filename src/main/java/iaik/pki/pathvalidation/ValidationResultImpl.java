package iaik.pki.pathvalidation;

import iaik.pki.PKIException;
import iaik.pki.revocation.RevocationStatus;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ValidationResultImpl
    implements ValidationResultValid, ValidationResultInvalid
{
    /**
     * String describing, with which (policy) extensions this
     * validation was successful.
     */
    protected String chainingMode_;
    
    /**
     * The validation result string ("VALID" or "INVALID").
     */
    protected String validationResult_;
    
    /**
     * PublicKey of the EndEntityCertificate.
     */
    protected PublicKey publicKey_;
    
    /**
     * Policy tree, containing the valid policies or null
     * if no valid policies.
     */
    protected PolicyNodeImpl policyTree_;
    
    /**
     * The certificate chain, starting with the EE cert..
     */
    protected List certChain_;
    
    /**
     * The index of the trust anchor, which has been used to validate
     * this result.
     */
    protected int index_;
    
    /**
     * Revocation status of this certificate.
     */
    protected RevocationStatus status_ = null;

    /**
     * The reason for the validation failure.
     */
    protected String failedReason_;

    /**
     * The list that stores all the used revocation information sources.
     */
    protected List revocationSources_ = new ArrayList();


    /**
     * Create a new validation result.
     * 
     * @param validationResult string constant describing the result.
     * @param pk the PublicKey of the EndEntityCertificate, required for a valid result.
     * @param policyTree the policytree, may be null.
     * @param chainingMode a string describing the chaining mode used.
     * @param certChain the validated certificate chain.
     * @throws ValidationException if parameter invalid 
     */
    public ValidationResultImpl(String validationResult,
                                PublicKey pk,
                                PolicyNodeImpl policyTree,
                                String chainingMode,
                                List certChain)
    throws ValidationException
    {
        if (certChain == null) {
            throw new NullPointerException("cert chain mustn't be null");
        }
        if (validationResult == null) {
            throw new NullPointerException("validation result string mustn't be null");
        }
        validationResult_ = validationResult;
        
        if (validationResult.equals("INVALID")) {
            certChain_ = certChain;
            chainingMode_ = chainingMode;
        } 
        else if (validationResult.equals("VALID")) {
            if (pk == null) {
                throw new NullPointerException("Public key mustn't be null");
            }
            publicKey_ = pk;
            policyTree_ = policyTree;
            chainingMode_ = chainingMode;
            certChain_ = certChain;
        }
        else {
            throw new ValidationException("Invalid validation result string " + 
                                           validationResult, null, getClass().getName()+":1");
        }        
    }
    
    /**
     * Return the PublicKey of the validated EE certificate.
     * 
     * @return PublicKey my PublicKey.
     */    
    public PublicKey getPublicKey()
    {
        return publicKey_;
    }

    /**
     * Return the PolicyTree which has been build during validation.
     *  
     * @return PolicyNode the root node of the policy tree.
     */
    public PolicyNodeImpl getPolicyTree()
    {
        return policyTree_;
    }
    
    /**
     * Return a String describing, with which (policy) extensions a
     * certificate chain has been processed.
     * 
     * @return String  the chaining mode.
     */
    public String getUsedChainingMode()
    {
        return chainingMode_;
    }

    /**
     * Return the certificate chain which has been built.
     * 
     * @return List
     */
    public List getCertificateChain()
    {
        return certChain_;
    }

    /**
     * Return the result of the path validation.
     * 
     * @return String
     */
    public String getValidationResult()
    {
        return validationResult_;
    }
    
    /**
     * Return the index of the (validated) trust anchor. 
     */
    public int getIndex()
    {
        return index_;
    }

    /**
     * Set the index of the (validated) trust anchor. 
     */
    public void setIndex(int index) 
    {
        index_ = index;
    }

    /**
     * Retrieve the reason for the validation failure, if any.
     * 
     * @return String
     */
	public String getFailedReason() {
		return failedReason_;
	}

    /**
     * Retrieve the RevocationStatus, if available.
     * 
     * @return RevocationStatus
     */
	public RevocationStatus getCertificateStatus() {
		return status_;
	}

    /**
     * Set the reason for the validation failure.
     * 
     * @param failedReason the failed reason
     * @throws PKIException if the failed reason is invalid
     */
    public void setFailedReason(String failedReason)
    throws PKIException
    {
        if (ValidationResultInvalid.ALL.contains(failedReason)) {
            failedReason_ = failedReason;
            return;
        } 
        throw new PKIException("Invaid validation failed reason string",
                               null, getClass().getName()+":2");
    }

    /**
     * Set the status result for this certificate
     * 
     * @param status the RevocationStatus object
     */
    public void setStatus(RevocationStatus status)
    {
        status_ = status;
    }

    /**
     * Get a List of RevocationInformationSources which have been used
     * to obtain the status of the certificates in the certificate chain.
     *
     * @return List the List of RevocationInformationSource objects
     */
    public List getRevocationSourceList()
    {
        return Collections.unmodifiableList(revocationSources_);
    }

    /**
     * Add a list of revocation sources to this validation result.
     * 
     * @param revocationSources list of revocation sources used
     * @see #getRevocationSourceList 
     */
    public void addRevocationSources(Collection revocationSources) {
        revocationSources_.addAll(revocationSources);
    }

    
}
