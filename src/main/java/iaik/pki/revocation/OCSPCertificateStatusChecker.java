package iaik.pki.revocation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AccessDescription;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.revocation.OCSPRevocationSource;
import iaik.pki.store.revocation.RevocationSource;
import iaik.pki.store.revocation.RevocationStoreException;
import iaik.security.random.SecRandom;
import iaik.utils.CryptoUtils;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.ReasonCode;
import iaik.x509.extensions.ocsp.NoCheck;
import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.CertID;
import iaik.x509.ocsp.CertStatus;
import iaik.x509.ocsp.OCSPException;
import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.ReqCert;
import iaik.x509.ocsp.Request;
import iaik.x509.ocsp.ResponderID;
import iaik.x509.ocsp.RevokedInfo;
import iaik.x509.ocsp.SingleResponse;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Default implementation of the CertificateStatusChecker interface for OCSP.
 */
public class OCSPCertificateStatusChecker extends AbstractCertificateStatusChecker implements CertificateStatusChecker {

    /**
     * {@inheritDoc}
     */
    protected ReqCert createReqCert(X509Certificate certificate, X509Certificate issuerCertificate, String hashAlgorithm)
            throws StatusCheckingException {
        if (hashAlgorithm == null) {
            throw new NullPointerException("OCSP hash algorithm must not be null");
        }
        AlgorithmID aid = AlgorithmID.getAlgorithmID(hashAlgorithm);
        if (aid == null) {
            throw new StatusCheckingException("Cannot get an algorithm id for hash algorithm: " + hashAlgorithm, null, getClass().getName() + ":0");
        }
        try {
            CertID certID = new CertID(aid, (Name) certificate.getIssuerDN(), issuerCertificate.getPublicKey(), certificate.getSerialNumber());
            ReqCert reqCert = new ReqCert(0, certID);
            return reqCert;
        } catch (Exception e) {
            throw new StatusCheckingException("Error creating ocsp request", e, getClass().getName() + ":1");
        }
    }

    /**
     * Gets the certificate status from BasicOCSPResponse.
     * 
     * @param reqCert
     *            the certificate information for which we check status
     * @param response
     *            the ocsp response
     * @param concernedDate
     *            the concerned date
     * @param tid
     *            the transactionId used for logging
     * @return a CertificateStatus instance representing the status of the certificate
     */
    protected CertificateStatus getCertificateStatus(ReqCert reqCert, BasicOCSPResponse response, Date concernedDate,
            TransactionId tid) {
        CertificateStatus result = null;

        try {
            SingleResponse singleResp = response.getSingleResponse(reqCert);
            CertStatus status = singleResp.getCertStatus();

            switch (status.getCertStatus()) {
            case 0: // good
                result = new Valid(concernedDate);
                break;
            case 1: // revoked
                RevokedInfo revokedInfo = status.getRevokedInfo();
                Date revocationTime = revokedInfo.getRevocationTime();
                ReasonCode revocationReason = revokedInfo.getRevocationReason();
                if (revocationTime.after(concernedDate)) {
                    String reason = "no reason code included";
                    if (revocationReason != null) {
                        int reasonCode = revocationReason.getReasonCode();
                        if (reasonCode >= 0 && reasonCode < RevocationStatusRevoked.ALL_ARRAY.length) {
                            reason = RevocationStatusRevoked.ALL_ARRAY[reasonCode];
                        } else {
                            reason = "unexpected reason code " + reasonCode;
                        }
                    }
                    log_.info(tid, "Certificate revoked at " + revocationTime + " (reason: " + reason + ") but valid at "
                            + concernedDate, null);
                    result = new Valid(concernedDate);
                } else {
                    if (revocationReason != null) {
                        result = new Revoked(concernedDate, revocationReason.getReasonCode(), revocationTime);
                    } else {
                        result = new Revoked(concernedDate, 0, revocationTime);
                        log_.error(tid, "Got invalid revocation information for " + reqCert + "!", null);
                    }
                }
                break;
            case 2: // unknown
                String reason = status.getUnknownInfo().toString();
                if (!RevocationStatusUnknown.ALL.contains(reason)) {
                    reason = "Unspecified";
                }
                result = new Unknown(concernedDate, reason);
                break;
            default:
                log_.error(tid, "Got invalid ocsp satus code : " + status.getCertStatus() + " for:" + reqCert, null);
                result = new Unknown(concernedDate, "Unknown");
            }
        } catch (OCSPException e) {
            log_.error(tid, "Cannot extract single response from ocsp response", e);
            result = new Unknown(concernedDate, "Unknown");
        }

        return result;

    }

    /**
     * {@inheritDoc}
     */
    public RevocationStatus getCertificateStatus(X509Certificate certificate, X509Certificate certificateIssuer,
            PublicKey issuerPublicKey, Date concernedDate, String chainingMode,
            Collection supplementalStatusInformation, RevocationTrustProfile trustProfile, RevocationProfile rProfile,
            TransactionId tid) throws X509ExtensionException, StatusCheckingException {
        if (config_ == null) {
            throw new StatusCheckingException("Status checking not yet configured", null, getClass().getName() + ":10");
        }
        if (trustProfile == null) {
            throw new NullPointerException("Trust profile mustn't be null");
        }
        if (certificate == null) {
            throw new NullPointerException("Argument \"certificate\" must not be null.");
        } else if (concernedDate == null) {
            throw new NullPointerException("Argument \"concernedDate\" must not be null.");
        } else if (rProfile == null) {
            throw new NullPointerException("Profile mustn't be null");
        }
        
        CertificateStatus certificateStatus = null;
        
        try {
            certificateStatus = loadFromStore(concernedDate, chainingMode, certificate, certificateIssuer, trustProfile, rProfile, tid);
        } catch (RevocationStoreException e) {
            log_.info(tid, "Can't get OCSP revocation info ", e);
            certificateStatus = new Unknown(concernedDate, "ServiceUnavailable");
        }
        return certificateStatus; 
    }

    /**
     * Loads revocation information from OCSP server.
     * 
     * @param concernedDate
     *            the date, for which it is to be checked if the status of the certificate was as it is
     *            now provided
     * @param chainingMode
     *            chaining usage mode ( "chain" or "pkix)
     * @param certificate
     *            the certificate for which we're checking the status
     * @param issuer
     *            the certificate of the issuer of the certificate for which we're checking the status
     * @param trustProfile
     *            the RevocationTrustProfile that describes current trust relationships for the
     *            certificate status info
     * @param profile
     *            the RevocationProfile providing hash algorithm and maximum revocation age
     * @param tid
     *            the transactionId used fro logging
     * @return the status of the certificate
     * @throws StatusCheckingException
     *             if checking the status fails
     * @throws RevocationStoreException
     *             if loading failed
     * @throws X509ExtensionInitException
     *             if constructing AuthorityInfoAccess extension failed
     */
    protected CertificateStatus loadFromStore(Date concernedDate, String chainingMode,
            X509Certificate certificate, X509Certificate issuer, RevocationTrustProfile trustProfile,
            RevocationProfile profile, TransactionId tid) throws StatusCheckingException, RevocationStoreException,
            X509ExtensionInitException {
        Vector ocspURLs = new Vector(1);
        RevocationSource revocationSource = null;
        CertificateStatus certificateStatus = new Unknown(concernedDate,
                "Unspecified");
        Set distributionPoints = config_.getAlternativeDistributionPoints(certificate, issuer, concernedDate);
        if (distributionPoints != null) {
            Iterator iter = distributionPoints.iterator();
            while (iter.hasNext()) {
                DistributionPoint dp = (DistributionPoint) iter.next();
                if ("ocsp".equals(dp.getType())) {
                    String url = dp.getUri();
                    ocspURLs.add(url);
                    log_.debug(tid, "Found alternative OCSP url: " + url, null);
                }
            }
        }
        // No alternative configuredURL given -> lookup into certificate.
        if (ocspURLs.size() == 0) {
            AuthorityInfoAccess aia = (AuthorityInfoAccess) certificate.getExtension(AuthorityInfoAccess.oid);
            if (aia != null) {
                Enumeration e = aia.getAccessDescriptions();
                while (e.hasMoreElements()) {
                    AccessDescription ad = (AccessDescription) e.nextElement();
                    if (ad.getAccessMethod().equals(ObjectID.ocsp)) {
                        GeneralName gn = ad.getAccessLocation();
                        if (gn.getType() == GeneralName.uniformResourceIdentifier) {
                            ocspURLs.add((String) gn.getName());
                            log_.debug(tid, "Found OCSP URL:" + (String) gn.getName(), null);
                        }
                    }
                }
            }
        }
        if (ocspURLs.size() != 0) {
            Vector requestList = new Vector();
            ReqCert reqCert = createReqCert(certificate, issuer, profile.getOCSPRequestHashAlgorithm());
            Request request = new Request(reqCert);
            OCSPRequest ocspRequest = new OCSPRequest();
            boolean sentNonce = false;
            byte[] nonce = new byte[18];
            SecureRandom random = SecRandom.getDefault();
            byte[] nonceValue = new byte[16];
            random.nextBytes(nonceValue);
            // DER OCTET STRING header (tag 4, length 16) followed by the random value
            nonce[0] = 4;
            nonce[1] = 0x10;
            System.arraycopy(nonceValue, 0, nonce, 2, nonceValue.length);
            try {
                ocspRequest.setNonce(nonce);
                sentNonce = true;
            } catch (X509ExtensionException e) {
                log_.warn(tid, "Could not add nonce to OCSP request", e);
            }
            ocspRequest.setRequestList(new Request[] { request });
            requestList.add(ocspRequest);
            
            Iterator it = ocspURLs.iterator();
            while (it.hasNext() && revocationSource == null) {
                String url = (String) it.next();
                long age = profile.getMaxRevocationAge(url);
                revocationSource = revocationSourceStore_.getRevocationSource(url,
                        "ocsp", concernedDate, certificate.getNotAfter(), age, certificate,
                        requestList, tid);
                if (revocationSource != null) {
                    OCSPRevocationSource ocspRevocationSource = (OCSPRevocationSource) revocationSource;
                    if (isTrustedOCSP(reqCert, ocspRevocationSource, trustProfile, concernedDate, chainingMode,
                            nonce, sentNonce, tid)) {
                        log_.debug(tid, "OCSP responder is trusted", null);
                        certificateStatus = getCertificateStatus(reqCert, (BasicOCSPResponse)
                                ocspRevocationSource.getOCSPResponse().getResponse(), concernedDate, tid);
                        certificateStatus.setRevocationSources(Collections.singletonList(revocationSource));
                    } else {
                        log_.warn(tid, "OCSP response not trusted thus setting revocation status to unknown", null);
                        certificateStatus = new Unknown(concernedDate,
                                "Unspecified");
                    }
                } else {
                    log_.warn(tid, "Got null result form revocation source store", null);
                    certificateStatus = new Unknown(concernedDate,
                            "ServiceUnavailable");
                }
            }
        }
        return certificateStatus;
    }

    /**
     * Checks the relation between issuers and ocsp responser id an returns a list of possible issuers.
     * 
     * @param issuers
     *            the list of certificates of issuers
     * @param rid
     *            the responder ID included in the ocsp response
     * @return the list of certificates of possible issuers
     */
    protected List checkPossibleIssuers(X509Certificate[] issuers, ResponderID rid) {
        Vector possibleIssuers = new Vector();
        // 1. First, try to match the ResponderIDs.
        for (int i = 0; i < issuers.length; i++) {
            try {
                if (rid.isResponderIdFor(issuers[i])) {
                    possibleIssuers.add(issuers[i]);
                }
            } catch (NoSuchAlgorithmException e) {
                // candidate is skipped
            }
        }
        // 2. If that failed, compare the responderID string with the subject DNs.
        if (possibleIssuers.isEmpty() && rid.getName() != null) {
            String ridStr = ((Name) rid.getName()).getName();
            for (int i = 0; i < issuers.length; i++) {
                String subject = ((Name) issuers[i].getSubjectDN()).getName();
                if (ridStr.equals(subject)) {
                    possibleIssuers.add(issuers[i]);
                }
            }
        }
        return possibleIssuers;
    }

    protected boolean checkIssuersTrust(List issuers, OCSPRevocationSource ocspSource,
            RevocationTrustProfile trustProfile, Date concernedDate, TransactionId tid) {
        Iterator it = issuers.iterator();
        /*
         * now check if at least one possible issuer is trusted.
         */
        while(it.hasNext()) {
            X509Certificate issuer = (X509Certificate) it.next();
            if (isSignedBy(ocspSource.getBasicResponse(), issuer, tid)
                    && trustProfile.isIssuerTrustedOCSPResponder(issuer, concernedDate, tid).isCertificateTrusted()) {
                ocspSource.setIssuer(issuer);
                return true;
            }
        }    
        return false;
    }

    /**
     * If included in ocsp responder cert, checks the NoCheck extension to indicate that this
     * responder-certificate does`t need to be checked.
     * 
     * @param issuerCert
     *            the certificate of the ocsp responder
     * @param tid
     *            the transactionId used for logging
     * @return true if trust check should be skipped
     */
    protected boolean checkNoCheckExtension(X509Certificate issuerCert, TransactionId tid) {
        boolean noCheck = false;
        if (issuerCert != null) {
            try {
                V3Extension noCheckExt = issuerCert.getExtension(NoCheck.oid);
                if (noCheckExt != null) {
                    log_.info(tid, "\"NoCheck\" extension included in OCSP reponder certificate, "
                            + "thus does\'nt perform trust check", null);
                    noCheck = true;
                }
            } catch (X509ExtensionInitException e) {
                // the extension could not be parsed
                log_.debug(tid, "Unable to check if \"NoCheck\" extension is included in OCSP responder certificate",
                        null);
            }
        }
        return noCheck;
    }

    /**
     * Checks the trust of the OCSP responder certificate (have to correspond with concerned date)
     * uses chaining mode to check trust.
     * 
     * @param reqCert
     *            CertID of the requested certificate
     * @param ocspSource
     *            the OCSP revocation source
     * @param trustProfile
     *            the RevocationTrustProfile that describes current trust relationships for the
     *            certificate status info
     * @param concernedDate
     *            the date, for which it is to be checked if the status of the certificate was as it is
     *            now provided
     * @param chainingMode
     *            chaining usage mode ("chain" or "pkix)
     * @param nonce
     *            the nonce that was sent to OCSP responder
     * @param sentNonce
     *            if a nonce was sent or not
     * @param tid
     *            the transactionId used fro logging
     * @return true if specified OCSP responder is trusted, false otherwise
     * @throws StatusCheckingException
     *             if an unsupported chaining mode is specified
     */
    protected boolean isTrustedOCSP(ReqCert reqCert, OCSPRevocationSource ocspSource,
            RevocationTrustProfile trustProfile, Date concernedDate, String chainingMode, byte[] nonce,
            boolean sentNonce, TransactionId tid) throws StatusCheckingException {
        if (ocspSource == null) {
            throw new NullPointerException("OCSP Source must not be null");
        }
        // force download of OCSP response
        ocspSource.getOCSPResponse();
        BasicOCSPResponse basicResponse = ocspSource.getBasicResponse();
        if (basicResponse == null) {
            throw new NullPointerException("OCSP basic response must not be null");
        }

        Date date = null;
        log_.debug(tid, "Checking if OCSP responder is trusted", null);

        // check nonce
        try {
            byte[] respondedNonce = basicResponse.getNonce();
            if (respondedNonce != null) {
                if (!CryptoUtils.equalsBlock(nonce, respondedNonce)) {
                    log_.warn(tid, "Nonce value received from responder does not match sent nonce value", null);
                    return false;
                } else {
                    log_.debug(tid, "Nonce check OK", null);
                }
            } else if (sentNonce) {
                log_.warn(tid, "Nonce not returned in server response", null);
            }
        } catch (X509ExtensionInitException e) {
            log_.warn(tid, "Could not check nonce values", e);
        }

        X509Certificate issuer = ocspSource.getIssuer();
        if ("pkix".equalsIgnoreCase(chainingMode)) {
            date = ocspSource.getDownloadTime();
            if (date == null) {
                date = concernedDate;
                log_.debug(tid, new StringBuilder().append("Chaining mode is \"").append(chainingMode).append(
                        "\", but no OCSP download time").append(" available. Using original date (").append(date)
                        .append(") for checking OCSP issuer trust.").toString(), null);
            } else {
                log_.debug(tid, "Chaining mode is \"" + chainingMode + "\", using OCSP download time (" + date
                        + ") for checking OCSP issuer trust.", null);
            }
        } else if ("chain".equalsIgnoreCase(chainingMode)) {
            date = getOCSPDate(reqCert, basicResponse, "\"" + chainingMode + "\"", tid);
        } else {
            String errorMSG = "Chaining mode" + chainingMode + "not supported.";
            log_.error(tid, errorMSG, null);
            throw new StatusCheckingException(errorMSG, null, getClass().getName() + ":13");
        }

        if (date == null) {
            date = concernedDate;
            log_.debug(tid, "No date information available from OCSP source, using original date ("
                    + concernedDate + ") for checking OCSP issuer trust.", null);
        }

        if (issuer != null) {
            if (!isSignedBy(basicResponse, issuer, tid)) {
                return false;
            } else if (checkNoCheckExtension(issuer, tid)) {
                return true;
            } else {
                return trustProfile.isIssuerTrustedOCSPResponder(issuer, date, tid).isCertificateTrusted();
            }
        }

        // build list of possible issuers of ocsp responder cert
        // these are either within the ocsp responsers own cert list or may be fetched from store
        ResponderID rid = basicResponse.getResponderID();
        if (basicResponse.containsCertificates()) {
            X509Certificate[] issuers = basicResponse.getCertificates();
            log_.debug(tid, issuers.length + " ocsp issuer candidate(s) included in response", null);
            List ocspIssuers = checkPossibleIssuers(issuers, rid);
            if (ocspIssuers.size() > 0)
                return checkIssuersTrust(ocspIssuers, ocspSource, trustProfile, date, tid);
        } 
        log_.debug(tid, "Trying to get ocsp issuer certificate from store", null);

        X509Certificate[] issuers = trustProfile.getIssuerCertificate(rid.getName(), null, date, tid);
        log_.debug(tid, "Found " + issuers.length + " ocsp issuer candidate(s)", null);
        List ocspIssuers = Arrays.asList(issuers);
        return checkIssuersTrust(ocspIssuers, ocspSource, trustProfile, date, tid);
    }

    private boolean isSignedBy(BasicOCSPResponse response, X509Certificate signer, TransactionId tid) {
        try {
            response.verify(signer.getPublicKey());
            return true;
        } catch (Exception e) {
            log_.warn(tid, "OCSP response signature could not be verified with responder certificate", e);
            return false;
        }
    }

    /**
     * Returns the producedAt value of the BasicOCSPResponse. If there is no producedAt date, it uses
     * the thisUpdate date of the SingleResponse
     * @param reqCert the certificate request
     * @param basicOCSPResponse the OCSP response
     * @param chainingModeMsg the chaining mode text used for logging
     * @param tid the transactionId used for logging
     * @return the date as stated above
     */
    private Date getOCSPDate(ReqCert reqCert, BasicOCSPResponse basicOCSPResponse, String chainingModeMsg, TransactionId tid) {
        Date date;
        String dateType;
        date = basicOCSPResponse.getProducedAt();
        dateType = "producedAt";
        if (date == null) {
            try {
                SingleResponse singleResp = basicOCSPResponse.getSingleResponse(reqCert);
                date = singleResp.getThisUpdate();
                dateType = "thisUpdate";
            } catch (OCSPException e) {
            }
        }
        log_.debug(tid, "Chaining mode is " + chainingModeMsg + ", using OCSP " + dateType + " (" + date
                + ") for checking OCSP issuer trust.", null);
        return date;
    }

}
