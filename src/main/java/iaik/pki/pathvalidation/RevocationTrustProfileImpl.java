package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.revocation.RevocationTrustProfile;
import iaik.pki.revocation.TrustResult;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.pki.store.certinfo.CertInfoStoreException;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is a default implementation of a RevocationTrustProfile
 * for a certificate status checking method.
 * <br>
 * It defines the following trust anchors for a particular revocation information source:
 * <ul>
 * <li>CRL: the issuer certificate of the checked certificate is trusted directly
 *   if it may sign CRLs (<code>cRLSign</code> bit set or version 1 certificate).
 *   <br>
 *   Any other CRL issuer certificate must be validated by the PKI module and
 *   must either have the <code>cRLSign</code> bit set or be a trust anchor itself.
 * </li>
 *   
 * <li>OCSP: the issuer certificate of the checked certificate is trusted directly.
 *   Any other OCSP responder certificate must be validated by the PKI module.
 *   A missing <code>id-kp-ocspSigning</code> extended key usage is only logged.</li>
 * </ul>
 */
public class RevocationTrustProfileImpl implements RevocationTrustProfile
{
	/**
     * Logger for logging.
     */
    protected static Log log_ = LogFactory.getLog("pki");

    /**
     * An empty X509Certificate array, used for initial PKIResult.
     */
    protected static final X509Certificate[] EMPTY_SUPPLEMENT = new X509Certificate[0];
    
    /**
     * Field indicating the cRLSign bit in an X.509 certificate (see RFC 3280/4.2.1.3).
     */
    protected static final boolean[] CRL_KEY_USAGE = new boolean[] {
            false, // 0x80 digitalSignature
            false, // 0x40 nonRepudiation
            false, // 0x20 keyEncipherment
            false, // 0x10 dataEncipherment
            false, // 0x08 keyAgreement
            false, // 0x04 keyCertSign
            true,  // 0x02 cRLSign
            false, // 0x01 encipherOnly
            false  // decipherOnly
    };

    /**
     * The CertInfo of the issuer of the certificate, whose revocation
     * status gets checked.
     */
    protected CertInfo issuer_;
    
    /**
     * The public key of the issuer certificate.
     */
    protected PublicKey publicKey_;
    
    /**
     * The PKI module to use for path validation.
     */
    protected PKIModule pki_;
    
    /**
     * Create a new RevocationTrustProfileImpl for the given issuer.
     * @param issuerCert the issuer of the checked certificate
     * @param publicKey the public key of the issuer
     * @param pki the PKI module to use for path validation
     * @throws NullPointerException if issuerCert, publicKey or pki is null
     */
    public RevocationTrustProfileImpl(CertInfo issuerCert, PublicKey publicKey, PKIModule pki)
    {
        if (issuerCert == null) {
            throw new NullPointerException("issuer mustn't be null");
        }
        if (publicKey == null) {
            throw new NullPointerException("public key mustn't be null");
        }
        
        if (pki == null) {
            throw new NullPointerException("pki module mustn't be null");
        }
        pki_ = pki;
        issuer_ = issuerCert;
        publicKey_ = publicKey;
    }

	/**
	 * Check whether the given certificate can be used to issue a CRL.
	 * This checks the certificate regarding version and extensions.
	 * 
	 * @param cert the certificate to check.
	 * @return boolean whether the certificate can be used to issue a CRL.
	 */
	protected boolean checkCRLCertificate(X509Certificate cert, TransactionId tid) {
		boolean[] keyUsage = cert.getKeyUsage();
		if (keyUsage == null) {
			if (cert.getVersion() == 0) { // version 1 certificate
				return true;
			}
			else { // certificate without keyUsage extension
				return false;
			}
		}
		if (keyUsage[6] == false) { // cRLSign bit not set
		    return false;
		}
		
		return true;
	}
	
    /**
     * Check whether a certificate can be used to check the status of certificates
     * using OCSP. If the id-kp-ocspSigning bit in the extended key usage extension
     * is not set then this method will only log a warning.
     *
     * @param ocspResponder the OCSP response signing certificate to check
     * @param tid the current transaction id
     * @return true
     */
    protected boolean checkOCSPCertificate(X509Certificate ocspResponder, TransactionId tid) {
        try {
            ExtendedKeyUsage eku = (ExtendedKeyUsage)ocspResponder.getExtension(ExtendedKeyUsage.oid);
            if (eku == null) {
                log_.warn(tid, "Extended key usage extension not included in OCSP signer certificate.", null);
                return true;
            }
            ObjectID[] oids = eku.getKeyPurposeIDs();
            if (oids == null) {
                log_.warn(tid, "OCSP signer certificate does not have the ocsp signing extended key usage set.", null);
                return true;
            }
            for (int i=0; i<oids.length; i++) {
                if (oids[i].equals(ExtendedKeyUsage.ocspSigning)) {
                    log_.debug(tid, "OCSP signing extended key usage included in OCSP signer certificate.", null);
                    return true;
                }
            }
            log_.warn(tid, "OCSP signer certificate does not have the ocsp signing extended key usage set.", null);
            return true;
        } catch (X509ExtensionInitException e) {
            log_.warn(tid, "Cannot get the extended key usage extension from ocsp signer certificate.", null);
            return true;
        }
    }
    
    /**
     *
     * Check if the given revocation information issuer can issue valid Revocation Information for the given
     * date.
     *
     * @param crlIssuer the certificate of the CRL issuer
     * @param date the date to constrain the search
     * @param tid TransactionId for logging and cancelled checking
     * @return a <code>TrustResult</code> object
     * 
     */
    public TrustResult isIssuerTrustedToIssueCRL(X509Certificate crlIssuer, Date date,
            TransactionId tid)
    {
        if (crlIssuer == null) {
        	throw new NullPointerException("issuer certificate must not be null");
        }
        
        // at first test if the given CRL issuer equals the issuer of the 
        // certificate, for which the status has to be checked
        
        boolean directCRL = false;
        try {
            X509Certificate issuerCert = issuer_.getCertificate(tid);
            if (crlIssuer.equals(issuerCert)) { // equal
                directCRL = true;
            }
        }
        catch (CertInfoStoreException e) {
            log_.warn(tid, "Can't get issuer cert", e);
        }
        
        // then check whether the certificate is valid to sign CRLs
        // (it is not necessary that the certificate, which signes the CRL,
        // has the crlSign bit set, when it is directly trusted)
        
        boolean crlSign = false;

        if (crlIssuer.getVersion() < 2) { // definately a version 1 certificate
            log_.warn(tid, "V1 CRL issuer certificate, don't perform key usage check", null);
            crlSign = true;
        }
        else { // no V1 certificate
            crlSign = checkCRLCertificate(crlIssuer, tid);
        }
        
        if (directCRL && crlSign) { // CRL is signed by the issuer
            return new TrustResultImpl(true, publicKey_);
        }
        
        // else we cannot follow the direct approach, so follow the indirect one
        try {
            PKIResult result =
                pki_.validateCertificate(date, crlIssuer, EMPTY_SUPPLEMENT, null, tid);
            
            if (!result.isCertificateValid()) {
                return new TrustResultImpl(false, null);
            }
            
            // we have a valid certificate chain, so check the 
            // issuer of the CRL issuer certificate (only when the cRLSign 
            // key usage bit is set!)
            
            ValidationResultValid valid =
                (ValidationResultValid)result.getValidationResult();
            
            if (crlSign) {
                // the CRL issuer certificate is valid and may sign CRLs
                return new TrustResultImpl(true, valid.getPublicKey());
            }
                
            // crlSign is not set: 
            // in this case, we can only trust it when it is a trust anchor
            
            if (valid.getCertificateChain().size() == 1) {
                // the issuer of the CRL is directly trusted:
                log_.debug(tid, "crlSign bit not set - accepting anyway, " +
                    "because crl signer certificate is a trust anchor", null);
                
                return new TrustResultImpl(true, valid.getPublicKey());
            }

            // the CRL signer is not a trust anchor

            log_.info(tid, "CRL signer not trusted to sign crls (crlSign bit not set)", null);
            return new TrustResultImpl(false, null);
        } 
        catch (PKIException pkix) {
            log_.info(tid, "Cannot validate crl signer", pkix);
        }
        
        // if we come here, then the check has horribly failed
        
        return new TrustResultImpl(false, null);
    }

    public TrustResult isIssuerTrustedToIssueDeltaCRL(X509Certificate deltaCrlIssuer, Date date,
            TransactionId tid)
    {
        return (null);
    }
    
    /**
     * Check whether the given certificate is a trusted OCSP responder.
     * 
     * The period of validity of the OCSP certificate and its status must also be checked.
     * 
     * @param ocspResponder the certificate of the OCSP responder to check
     * @param date the date to check the OCSP responder certificate for
     * @param tid a transaction id for thread cancellation and logging
     */
    public TrustResult isIssuerTrustedOCSPResponder(X509Certificate ocspResponder, Date date, TransactionId tid) {
        if (ocspResponder == null) {
            throw new NullPointerException("OCSP responder must not be null");
        }
        
        X509Certificate issuerCert = null;
        try {
            // If the OCSP responds for the issuer then we trust it:
            issuerCert = issuer_.getCertificate(tid);
            if (ocspResponder.equals(issuerCert)) {
                return new TrustResultImpl(true, publicKey_);
            }
        }
        catch (CertInfoStoreException e) {
            log_.warn(tid, "Can't get issuer cert", e);
            return new TrustResultImpl(false, null);
        }
        
        try {
            // check the OCSP responder cert
            checkOCSPCertificate(ocspResponder, tid);
            // try to validate the OCSP responder
            PKIResult result = pki_.validateCertificate(date, ocspResponder, EMPTY_SUPPLEMENT, null, tid);
            if (!result.isCertificateValid()) {
                return new TrustResultImpl(false, null);
            }
            
            ValidationResultValid valid = (ValidationResultValid)result.getValidationResult();
            List chain = valid.getCertificateChain();
            if (chain.size() > 1) {
                X509Certificate superCA = (X509Certificate)chain.get(1);
                if (superCA.equals(issuerCert)) {
                    // OCSP responder is directly signed by the issuer -> ok
                    return new TrustResultImpl(true, valid.getPublicKey());
                } else {
                    // OCSP responder is not directly signed by the issuer -> not ok
                    log_.warn(tid, "ocsp signer not directly signed by the cert issuer, rejecting", null);
                    return new TrustResultImpl(false, null);
                }
            }
            // this means that the responder is directly trusted
            log_.info(tid, "OCSP issuer directly trusted", null);
            return new TrustResultImpl(true, valid.getPublicKey());
        } 
        catch (PKIException pkix) {
            log_.info(tid, "Cannot validate ocsp responder", pkix);
        }
        
        // signer could not be validated.
        return new TrustResultImpl(false, null);
    }
    
    /**
     * 
     * Get the certificate with given issuer name and authority key identifier 
     * that can be used to check the given certificate
     * 
     * @param issuerDN
     *            the dist point issuer name
     * @param authorityKeyId
     *            the authority key identifier of the authority issuing the dist point
     * @param issuingDate the date of issuing of the CRL/OCSPResponse
     * 
     * @return X509Certificate[] the list of all possible signer certificates
     */
    public X509Certificate[] getIssuerCertificate(Name issuerDN, AuthorityKeyIdentifier authorityKeyId, Date issuingDate, TransactionId tid) {
        // at first test if the issuer of the certificate, for which the 
        // status has to be checked, matches the authority key identifier
        try {
            X509Certificate cert = issuer_.getCertificate(tid);
            
            if (authorityKeyId != null) {
                try {
                    SubjectKeyIdentifier ski = (SubjectKeyIdentifier)cert.getExtension(SubjectKeyIdentifier.oid);
                    if (ski != null) {
                        if (!Arrays.equals(authorityKeyId.getKeyIdentifier(), ski.get())) {
                            log_.debug(tid, "Subject key identifier of certificate issuer does not match authority key identifier of CRL. ", null);
                        } 
                        else {
                            try {
                                cert.checkValidity(issuingDate);
                                return new X509Certificate[] { cert };
                            }
                            catch (CertificateNotYetValidException e) {
                                log_.debug(tid, "Certificate issuer cert not yet valid for CRL signing.", null);
                            }
                            catch (CertificateExpiredException e) {
                                log_.debug(tid, "Certificate issuer cert expired for CRL signing.", null);
                            }
                        }
                    }
                }
                catch (X509ExtensionInitException e) {
                    log_.debug(tid, "Cannot get subject key identifier", e);
                }
            }
        }
        catch (CertInfoStoreException e) {
            log_.warn(tid, "Error accessing CertInfoStore", null);
        }
        
        // the certificate issuer has not been accepted, so collect all
        // certificates with the given issuer name as subject that are
        // valid at the issuing date (and match the authority key identifier)

        log_.debug(tid, "Certificate issuer not accepted for CRL signing, searching issuer candidates ... ", null);
        Set issuers = new HashSet();
        
        CertInfoStore cis = issuer_.getCertInfoStore();
        CertInfo[] dns = cis.getCertInfoBySubjectDN(issuerDN, true, tid);
        for (int i=0; i<dns.length; i++) {
            boolean checked = false;
            try {
                X509Certificate cert = dns[i].getCertificate(tid);
                if (authorityKeyId != null) {
                    SubjectKeyIdentifier ski = (SubjectKeyIdentifier)cert.getExtension(SubjectKeyIdentifier.oid);
                    if (ski != null) {
                        checked = true;
                        if (Arrays.equals(authorityKeyId.getKeyIdentifier(), ski.get())) {
                            cert.checkValidity(issuingDate);
                            issuers.add(cert);
                        }
                    }
                }
                if (!checked) {
                    try {
                        cert.checkValidity(issuingDate);
                        issuers.add(cert);
                    }
                    catch (Exception ex) {
                        log_.debug(tid, "issuer candidate not valid at "+issuingDate, null);
                    }
                }
            } 
            catch (Exception e) {
                log_.warn(tid, "Cannot get revocation information issuer", null);
            }
        }
        
        X509Certificate[] result = new X509Certificate[issuers.size()];
        return (X509Certificate[])issuers.toArray(result);
    }
}
