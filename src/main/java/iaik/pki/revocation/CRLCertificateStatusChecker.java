/*
 * Works out a certificate's revocation status from CRLs. getCertificateStatus first builds a table
 * that maps each reason-flag bit to one distribution point, taking configured alternative points
 * before those in the certificate's CRLDistributionPoints extension. It loads each point's CRL
 * through revocationSourceStore_ in loadFromStore and accepts it only if isTrustedCrl passes:
 * issuer-name and indirect-CRL rules first, then validate, which verifies the signature and asks
 * the trust profile. An accepted CRL is searched for the certificate by the four-argument
 * getCertificateStatus. config_ must be set before any call, because both the public method and
 * the table builder read it.
 */
package iaik.pki.revocation;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.revocation.CRLRevocationSource;
import iaik.pki.store.revocation.RevocationSource;
import iaik.pki.store.revocation.RevocationStoreException;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.RevokedCertificate;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.ReasonCode;

import java.security.PublicKey;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for checking certificates against CRLs.
 *
 * This class supports:
 * -) CRLs
 * -) CRL Partitioning
 * -) indirect CRLs
 */

public class CRLCertificateStatusChecker extends AbstractCertificateStatusChecker implements CertificateStatusChecker {

    /**
     * The eight flag values 2 to 256, which are every reason bit except value 1.
     * getCertificateStatus clones this set and removes each reason covered by a trusted CRL. Any
     * value left over means the partitioned CRLs did not cover all reasons, and the result becomes
     * Unknown.
     */
    protected static final HashSet ALL_SPECIFIED_REASONS = new HashSet(Arrays.asList(new Integer[] {new Integer(1 << 1), // 2
        new Integer(1 << 2), // 4
        new Integer(1 << 3), // 8
        new Integer(1 << 4), // 16
        new Integer(1 << 5), // 32
        new Integer(1 << 6), // 64
        new Integer(1 << 7), // 128
        new Integer(1 << 8)})); // 256

    /**
     * Returns Unknown, Valid or a status taken from a CRL, with the CRL sources that were used
     * attached. chainingMode must be "pkix" or "chain", otherwise isTrustedCrl throws. A point
     * stored under flag value 1 is decided on its own; otherwise the partitioned points are
     * combined.
     */
    public RevocationStatus getCertificateStatus(X509Certificate certificate, X509Certificate issuerCertificate,
        PublicKey issuerKey, Date concernedDate, String chainingMode, Collection supplementalStatusInformaion,
        RevocationTrustProfile trustProfile, RevocationProfile rProfile, TransactionId tid)
        throws X509ExtensionException, StatusCheckingException {
        // This check must run before the table is built, because
        // createReasonCodeToDistributionPointMap dereferences config_ without testing it.
        if (config_ == null) {
            throw new StatusCheckingException("Status checking not yet configured", null, getClass()
                .getName() + ":1");
        }
        if (trustProfile == null) {
            throw new NullPointerException("Trust profile mustn't be null");
        }
        if (certificate == null) {
            throw new NullPointerException("Argument \"certificate\" must not be null.");
        }
        if (concernedDate == null) {
            throw new NullPointerException("Argument \"concernedDate\" must not be null.");
        }
        if (rProfile == null) {
            throw new NullPointerException("Profile mustn't be null");
        }

        CertificateStatus certificateStatus = null;

        // Keys are single-bit Integers. For each bit the first point registered wins, so
        // configured alternative points take precedence over the certificate's own points.
        Map reasonCodeToDistributionPointTable = createReasonCodeToDistributionPointMap(certificate, issuerCertificate,
            concernedDate, tid);

        Set reasonCodes = reasonCodeToDistributionPointTable.keySet();

        // check whether a distribution point for the unspecified reason flag is available
        Integer reasonCodeUnspecified = new Integer(1);
        // When a point is registered under flag value 1, its single CRL alone decides the status.
        // Any other keys in the table are then ignored.
        MyCRLDistributionPointExtension currentDistributionPoint = (MyCRLDistributionPointExtension) reasonCodeToDistributionPointTable
            .get(reasonCodeUnspecified);
        if (currentDistributionPoint != null)
        {
            RevocationSource rs = null;
            try {
                // Store problems lead to Unknown "ServiceUnavailable". If the store throws, rs
                // stays null and the branch below assigns the same status again. A
                // StatusCheckingException from loadFromStore is not caught and propagates.
                rs = this.loadFromStore(currentDistributionPoint, concernedDate, certificate, issuerCertificate,
                    supplementalStatusInformaion, rProfile, tid);
            } catch (RevocationStoreException e) {
                // we cannot ignore this
                log_.warn(tid, "Can't get revocation info " + currentDistributionPoint, e);
                certificateStatus = new Unknown(concernedDate, "ServiceUnavailable");
            }
            if (rs == null) {
                // we cannot ignore this
                log_.warn(tid, "Cannot get CRL from " + currentDistributionPoint, null);
                certificateStatus = new Unknown(concernedDate, "ServiceUnavailable");

            } else {
                // loadFromStore already rejects sources that are not of type "crl". This guard
                // keeps the cast below from failing with a ClassCastException.
                if (!rs.getType().equals("crl")) {
                    log_.error(tid, "Internal error, got wrong revocation source type", null);
                    throw new StatusCheckingException("Internal error, got wrong revocation source type", null,
                        getClass().getName() + ":3");
                }

                CRLRevocationSource crlRS = (CRLRevocationSource) rs;

                // An untrusted CRL yields Unknown "Unspecified" rather than Valid, because no
                // other CRL is consulted on this path.
                if (isTrustedCrl(crlRS, currentDistributionPoint, certificate, trustProfile, concernedDate,
                    chainingMode, tid)) {
                    certificateStatus = getCertificateStatus(certificate, crlRS.getCRL(), concernedDate, tid);
                    certificateStatus.setRevocationSources(Collections.singletonList(rs));
                } else {
                    log_.warn(tid, "CRL not trusted thus setting revocation status to unknown", null);
                    certificateStatus = new Unknown(concernedDate, "Unspecified");
                }
            }
            // Returns here, so the partition loop below never runs for a certificate that has a
            // point under flag value 1.
            return certificateStatus;
        }

        // Cloned because the loop removes entries, and changing the shared static set would break
        // later checks.
        Set allCodes = (Set) CRLCertificateStatusChecker.ALL_SPECIFIED_REASONS.clone();

        Iterator reasonCodesIterator = reasonCodes.iterator();

        CertificateStatus tempCertificateStatus = null;
        List tempRevocationSources = new ArrayList();
        // The key order of a Hashtable is not fixed, so CRLs are consulted in no defined order. An
        // Invalid result ends the loop as soon as it is met.
        while (reasonCodesIterator.hasNext()) {
            Integer currentReasonCode = (Integer) reasonCodesIterator.next();
            currentDistributionPoint = (MyCRLDistributionPointExtension) reasonCodeToDistributionPointTable
                .get(currentReasonCode);

            RevocationSource rs = null;
            try {
                // Unlike the single-point path, a store exception here aborts the whole check
                // instead of producing Unknown.
                rs = this.loadFromStore(currentDistributionPoint, concernedDate, certificate, issuerCertificate,
                    supplementalStatusInformaion, rProfile, tid);
            } catch (RevocationStoreException e) {
                // we cannot ignore this
                throw new StatusCheckingException("Can't get revocation info", e, getClass()
                    .getName() + ":4");
            }
            if (rs != null) {
                if (!rs.getType().equals("crl")) {
                    log_.error(tid, "Internal error, got wrong revocation source type", null);
                    throw new StatusCheckingException(
                        "Internal error, got wrong revocation source type", null, getClass().getName()
                            + ":5");
                }
                CRLRevocationSource crlRS = (CRLRevocationSource) rs;
                if (isTrustedCrl(crlRS, currentDistributionPoint, certificate, trustProfile, concernedDate,
                    chainingMode, tid)) {
                    // Only trusted CRLs are collected. The same list instance is attached to
                    // whatever status is finally returned.
                    tempRevocationSources.add(rs);
                    // A reason counts as covered only when its CRL was loaded and trusted. An
                    // untrusted or missing CRL leaves the value in allCodes, which forces Unknown
                    // "Unspecified" after the loop.
                    allCodes.remove(currentReasonCode);

                    CertificateStatus singleCertificateStatus = this.getCertificateStatus(certificate,
                        crlRS.getCRL(), concernedDate, tid);

                    String statusCode = singleCertificateStatus.getStatusCode();

                    // A status code of "Invalid" is decisive. It is returned at once with the
                    // sources gathered so far, and the remaining partitions are not checked.
                    if (statusCode.equals("Invalid")) {
                        certificateStatus = singleCertificateStatus;
                        certificateStatus.setRevocationSources(tempRevocationSources);
                        return certificateStatus;
                    }
                    // The most recent Unknown is kept as a fallback. CertificateOnHold is also
                    // stored in certificateStatus so that it outranks a plain Unknown at the end.
                    if (statusCode.equals("Unknown")) {
                        tempCertificateStatus = singleCertificateStatus;
                        if (((Unknown) tempCertificateStatus).getUnknownReason().equals(
                            "CertificateOnHold")) {
                            certificateStatus = singleCertificateStatus;
                            // continue since we might find the cert on another CRL
                        }
                    }
                } else {
                    log_.warn(tid, "CRL not trusted, thus ignoring", null);
                }
            } else {
                log_.warn(tid, "Cannot get CRL from " + currentDistributionPoint, null);
                certificateStatus = new Unknown(concernedDate, "ServiceUnavailable");
            }
        }

        // Precedence at the end runs as follows. Incomplete coverage gives Unknown "Unspecified".
        // Otherwise an already assigned status such as on-hold is kept, then the last Unknown,
        // then Valid. Example: a table holding only keys 2 and 4 leaves six values in allCodes, so
        // the result is Unknown.
        if (!allCodes.isEmpty()) {
            log_
                .warn(tid, "Distribution points not for all revocation reasons configured",
                    null);
            certificateStatus = new Unknown(concernedDate, "Unspecified");
        } else if (certificateStatus == null) {
            if (tempCertificateStatus == null) {
                certificateStatus = new Valid(concernedDate);
            } else {
                certificateStatus = tempCertificateStatus;
            }
        }
        // The list is empty when no CRL was trusted. It replaces any sources the chosen status
        // carried before.
        certificateStatus.setRevocationSources(tempRevocationSources);
        return certificateStatus;
    }

    // returns null if the distribution point is missing or has no URL, or if the store has no result
    protected RevocationSource loadFromStore(MyCRLDistributionPointExtension distributionPoint,
        Date concernedDate, X509Certificate certificate, X509Certificate issuer,
        Collection supplementalStatusInformation, RevocationProfile profile, TransactionId tid)
        throws StatusCheckingException, RevocationStoreException {
        if (distributionPoint != null) {
            String url = distributionPoint.getUrl();
            if (url == null) {
                log_.warn(tid, "Distribution point " + distributionPoint
                    + " does not contain a URL", null);
                return null;
            }

            // The maximum revocation age is looked up per URL in the revocation profile. It is
            // passed to the store together with concernedDate and the certificate's notAfter.
            long age = profile.getMaxRevocationAge(url);

            RevocationSource rs = revocationSourceStore_.getRevocationSource(url, "crl",
                concernedDate, certificate.getNotAfter(), age, certificate, supplementalStatusInformation, tid);

            if (rs == null) {
                log_.warn(tid, "Got null result form revocation source store", null);
                return null;
            } else if (!rs.getType().equals("crl")) {
                throw new StatusCheckingException(
                    "Got invalid revocation source type from store", null, getClass().getName()
                        + ":10");
            }
            return rs;
        }
        log_.warn(tid, "Null distribution point", null);
        return null;
    }

    /**
     * Tests the nine bits from 1 to 256 and registers dp under the value of each set bit. A key
     * that is already present is left alone, so the first point added for a reason wins. Example:
     * flags 0x06 register dp under keys 2 and 4. Bits above 0x100 are ignored.
     */
    protected void addToReasonCodeMap(MyCRLDistributionPointExtension dp, Hashtable map) {
        int reasonFlags = dp.getReasonFlags();
        if ((reasonFlags & 1) != 0) {
            Integer key = new Integer(1);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }
        if ((reasonFlags & 2) != 0) {
            Integer key = new Integer(2);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

        if ((reasonFlags & 4) != 0) {
            Integer key = new Integer(4);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

        if ((reasonFlags & 8) != 0) {
            Integer key = new Integer(8);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

        if ((reasonFlags & 0x10) != 0) {
            Integer key = new Integer(16);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

        if ((reasonFlags & 0x20) != 0) {
            Integer key = new Integer(32);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

        if ((reasonFlags & 0x40) != 0) {
            Integer key = new Integer(64);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

        if ((reasonFlags & 0x80) != 0) {
            Integer key = new Integer(128);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

        if ((reasonFlags & 0x100) != 0) {
            Integer key = new Integer(256);
            if (!map.containsKey(key)) {
                map.put(key, dp); // add if not already there
            }
        }

    }

    /**
     * Creates a hashtable with information about CRL distributionpoints.
     * @param certificate the Certificate
     * @param issuer the issuer of the Certificate
     * @param date the date used to look up alternative distribution points
     * @param tid the transaction id used for logging
     * @return a Hashtable with Integer keys for each (RevocationReason)
     *         DistributionPoint combination (the hashtable contains MyCRL-
     *         DistributionPointExtension values)
     * @throws X509ExtensionInitException if something is wrong with the
     *         certificates extensions
     * @throws StatusCheckingException if the distribution points cannot be determined
     */
    protected Map createReasonCodeToDistributionPointMap(X509Certificate certificate, X509Certificate issuer,
        Date date, TransactionId tid) throws X509ExtensionInitException, StatusCheckingException {
        if (certificate == null) {
            throw new NullPointerException("Argument \"certificate\" must not be null.");
        }

        // Alternative points are added before the certificate's extension, so they take precedence
        // for every reason they cover. A null result is treated as an empty set.
        Set alternativeDistributionPoints = config_.getAlternativeDistributionPoints(certificate, issuer,
            date);

        if (alternativeDistributionPoints == null) {
            alternativeDistributionPoints = Collections.EMPTY_SET;
        }

        Hashtable reasonCodeToDistributionPointTable = new Hashtable(8);

        if (!alternativeDistributionPoints.isEmpty()) {
            Iterator iter = alternativeDistributionPoints.iterator();
            while (iter.hasNext()) {
                DistributionPoint dp = (DistributionPoint) iter.next();
                // Only points of type "crl" are used. Other types are skipped without a log entry.
                if (dp.getType().equals("crl")) {
                    CRLDistributionPoint crlp = (CRLDistributionPoint) dp;
                    String urlString = crlp.getUri();
                    if (urlString == null) {
                        log_
                            .warn(tid, "alternative distribution point url for certificate "
                                + certificate + " is null, thus ignoring", null);
                    } else {
                        // Built from the configured URI, issuer name and reason codes. The point
                        // then enters the table through the same bit rules as extension points.
                        MyCRLDistributionPointExtension ext = new MyCRLDistributionPointExtension(
                            urlString, crlp.getIssuerName(), crlp.getReasonCodes(), tid);

                        this.addToReasonCodeMap(ext, reasonCodeToDistributionPointTable);
                        log_.debug(tid, "Using new alternative distribution point " + ext, null);
                    }
                }
            }
        }

        CRLDistributionPoints crlDistributionPoints = (CRLDistributionPoints) certificate
            .getExtension(CRLDistributionPoints.oid);

        iaik.asn1.structures.DistributionPoint distributionPoint = null;
        // With no extension and no alternative points the table is empty. The caller's loop then
        // covers no reason and returns Unknown "Unspecified".
        if (crlDistributionPoints != null) {
            Enumeration enumeratedDistributionPoints = crlDistributionPoints.getDistributionPoints();
            while (enumeratedDistributionPoints.hasMoreElements()) {
                distributionPoint = (iaik.asn1.structures.DistributionPoint) enumeratedDistributionPoints
                    .nextElement();

                // A point that cannot be converted is logged and skipped, and the remaining points
                // are still processed.
                try {
                    MyCRLDistributionPointExtension dp = new MyCRLDistributionPointExtension(
                        distributionPoint, tid);
                    this.addToReasonCodeMap(dp, reasonCodeToDistributionPointTable);
                } catch (StatusCheckingException stx) {
                    log_.error(tid, "Can handle this crl distribution point", stx);
                }

            }

        }
        return reasonCodeToDistributionPointTable;
    }

    /**
     * checks the certificate against the CRL.
     * @param certificate the certificate whose status is checked
     * @param crl the crl against which the status is checked
     * @param concernedDate the date for which the status is evaluated
     * @param tid the transaction id used for logging
     * @return the certificate status
     */
    protected CertificateStatus getCertificateStatus(X509Certificate certificate, X509CRL crl,
        Date concernedDate, TransactionId tid) {
        CertificateStatus certificateStatus = null;
        try {
            RevokedCertificate revokedCertificateEntry = crl.containsCertificate(certificate); // returns null if certificate was not revoked

            if (revokedCertificateEntry != null) // Certificate is on crl
            {
                log_.debug(tid, "certificate on crl", null);
                ReasonCode revocationReason = (ReasonCode) revokedCertificateEntry
                    .getExtension(ReasonCode.oid);
                Date revocationDate = revokedCertificateEntry.getRevocationDate();

                // A revocation dated after concernedDate does not count. Example: revoked on the
                // 10th and checked for the 5th gives Valid. A revocation date equal to
                // concernedDate is not after it, so the certificate is treated as revoked.
                if (revocationDate.after(concernedDate)) {
                    String reason = "no reason code included";
                    if (revocationReason != null) {
                        int reasonCode = revocationReason.getReasonCode();
                        // The range check keeps an out-of-range code from indexing past ALL_ARRAY.
                        // The reason text is used only for logging.
                        if ((reasonCode < 0)
                            || (reasonCode >= RevocationStatusRevoked.ALL_ARRAY.length)) {
                            reason = "unexpected reason code " + reasonCode;
                        } else {
                            reason = RevocationStatusRevoked.ALL_ARRAY[reasonCode];
                        }

                    }

                    log_.info(tid, "certificate revoked at " + revocationDate + " (reason: "
                        + reason + "), but valid at " + concernedDate, null);

                    certificateStatus = new Valid(concernedDate);
                } else {
                    if (revocationReason != null) {
                        int reasonCode = revocationReason.getReasonCode();
                        log_.debug(tid, "certificate revoked, reason code " + reasonCode, null);
                        // Code 6 (on hold) gives Unknown "CertificateOnHold", which lets the
                        // partition loop keep searching other CRLs. Code 8 is rejected with
                        // ServiceError. Every other code, or a missing reason extension (as 0),
                        // gives Revoked with the revocation date.
                        if (reasonCode == 6) {
                            certificateStatus = new Unknown(concernedDate, "CertificateOnHold");
                        } else if (reasonCode == 8) {
                            log_.error(tid, "got unexpected removeFromCRL reason code, "
                                + "setting status to unknown",null);
                            certificateStatus = new Unknown(concernedDate, "ServiceError");
                        } else {
                            // allow reason codes for revoked certs.
                            certificateStatus = new Revoked(concernedDate, reasonCode, revocationDate);
                        }
                    } else {
                        // allow no reason code for revoked certs.
                        certificateStatus = new Revoked(concernedDate, 0, revocationDate);
                    }
                }
            } else // certificate not on crl
            {
                log_.debug(tid, "certificate not on crl", null);
                certificateStatus = new Valid(concernedDate);
            }
        } catch (X509ExtensionInitException ex) {
            // An unreadable CRL entry extension is turned into Unknown "ServiceError" instead of
            // propagating, so the caller still receives a status.
            log_.error(tid, "Failed investigating the CRL.", ex);
            certificateStatus = new Unknown(concernedDate, "ServiceError");
        }
        return certificateStatus;
    }

    /**
     * Returns whether the CRL may be used for this certificate. Name rules for direct and indirect
     * CRLs come first, then validate checks the signature and the issuer's trust at the date
     * chosen from chainingMode.
     */
    protected boolean isTrustedCrl(CRLRevocationSource crlSource, MyCRLDistributionPointExtension crlDistributionPoint,
        X509Certificate certificate, RevocationTrustProfile trustProfile, Date concernedDate,
        String chainingMode, TransactionId tid) throws StatusCheckingException {
        boolean isTrusted = false;

        X509CRL crl = crlSource.getCRL();

        Name crlIssuer = (Name) crl.getIssuerDN();
        Name certificateIssuer = (Name) certificate.getIssuerDN();

        Date date = null;
        String dateType = "download time";

        // Check for chaining mode
        if (chainingMode.equals("pkix")) {
            // In "pkix" mode the issuer's trust is judged at the CRL's download time. In "chain"
            // mode it is judged at the CRL's thisUpdate.
            date = crlSource.getDownloadTime();
        } else if (chainingMode.equals("chain")) {
            dateType = "thisUpdate";
            date = crl.getThisUpdate();
        } else {
            // Unknown mode: Throw error.
            String errorMSG = "Chaining mode" + chainingMode + "not supported.";
            log_.error(tid, errorMSG, null);
            throw new StatusCheckingException(errorMSG, null, getClass().getName() + ":11");
        }

        // When the chosen time is unavailable, trust is judged at concernedDate instead.
        if (date == null) {
            // Either pkix-mode, but no downloadTime available or chain-mode, but no
            // thisUpdate available
            date = concernedDate;
            log_.debug(tid, "Chaining mode is \"" + chainingMode + "\", but no CRL "
                + dateType + " available. Using original date (" + date + ") "
                + "for checking CRL issuer trust.", null);
        } else {
            // Chaining mode is valid and the date is available.
            log_.debug(tid, "Chaining mode is \"" + chainingMode + "\", using CRL "
                + dateType + " (" + date + ") for checking CRL issuer trust.", null);
        }

        // Version 1 CRLs skip every name and indirect-CRL check and go straight to signature and
        // trust validation.
        if (crl.getVersion() == 1) {
            // Check issuer of version 1 CRL:
            // version 1 CRLs do not have a (critical) issuingDistributionPoint
            // extension,
            // so we can assume, that the cRLIssuer is set to the same name as in
            // the certificate.
            log_.info(tid, "Version 1 CRL, do not perform checks", null);
            return this.validate(trustProfile, date, crlSource, tid);
        }

        try {
            // Issuer names are compared as RFC 2253 strings. Equal strings mean a direct CRL, and
            // the code falls through to validate.
            String crlIssuerNormalized = crlIssuer.getRFC2253String();
            String certificateIssuerNormalized = certificateIssuer.getRFC2253String();
            if (!crlIssuerNormalized.equals(certificateIssuerNormalized)) {

                // indirect CRLs can have different DNs:
                // in this case the issuingDistributionPoint extension should be
                // set
                IssuingDistributionPoint issuingDistributionPoint = (IssuingDistributionPoint) crl
                    .getExtension(IssuingDistributionPoint.oid);

                // A differing issuer is accepted only when the CRL carries an
                // issuingDistributionPoint marked indirect. For points taken from the certificate,
                // the point's crlIssuer must also be present and equal to the CRL issuer string.
                // Alternative points are exempt from that last comparison.
                if (issuingDistributionPoint != null) {
                    if (!issuingDistributionPoint.getIndirectCRL()) {
                        log_.warn(tid, "CRL should be marked as indirect CRL, thus rejecting",
                                null);
                        return false;
                    } else if (crlDistributionPoint.getIsAlternativeDistributionPoint()) {
                        log_.debug(tid, "Alternative distribution point, "
                            + "thus not checking requirements for indirect CRLs", null);
                    } else {
                        String distributionPointCRLIssuerNameRFC2253 = crlDistributionPoint
                            .getIssuerRFC2253Name();

                        if (distributionPointCRLIssuerNameRFC2253 == null) {
                            // if indirect CRL
                            log_
                                .warn(tid, "Indirect CRLs must have the crlIssuer set",
                                    null);
                            return false;
                        }
                        if (!distributionPointCRLIssuerNameRFC2253.equals(crlIssuerNormalized)) {
                            // the crlIssuer set at the distribution issuer point does not
                            // match the crlIssuer set in the CRL
                            log_.warn(tid,
                                "CRL issuer DN and distributionpoint issuer DN don't match",
                                null);
                            return false;
                        }
                    }
                } else {
                    // Without the extension the mismatch is logged and the CRL is rejected.
                    log_.warn(tid, "CRL is an indirect CRL, but \"issuingDistributionPoint\" extension"
                        + " not present", null);
                    return false;
                }
            }
        } catch (RFC2253NameParserException ex) {
            // Name-parsing and extension failures are reported as StatusCheckingException rather
            // than as an untrusted CRL.
            log_.error(tid, "Error checking CRL.", ex);
            throw new StatusCheckingException("CRL error", ex, getClass().getName() + ":8");
        } catch (X509ExtensionInitException ex) {
            log_.error(tid, "Error checking CRL.", ex);
            throw new StatusCheckingException("CRL error", ex, getClass().getName() + ":9");
        }

        return this.validate(trustProfile, date, crlSource, tid);

    }

    /**
     * Finds the certificate that signed the CRL and checks whether it may issue CRLs at date. An
     * issuer already cached on crlSource skips the search. Only the trust profile is asked for
     * that cached issuer.
     */
    protected boolean validate(RevocationTrustProfile trustProfile, Date date,
        CRLRevocationSource crlSource, TransactionId tid) throws StatusCheckingException {
        // First we have to find out which authority signed the crl by searching
        // for the matching certificate
        // with the distinguished name the crl has as issuer name.

        if (crlSource == null) {
            throw new NullPointerException("crlSource must not be null");
        }

        X509CRL crl = crlSource.getCRL();
        X509Certificate issuer = crlSource.getIssuer();
        if (crl == null) {
            throw new StatusCheckingException("Crl not yet read", null, getClass().getName()
                + ":10");
        } else if (issuer != null) // issuer already known, only check its trust
        {
            return trustProfile.isIssuerTrustedToIssueCRL(issuer, date, tid)
                .isCertificateTrusted();
        }

        AuthorityKeyIdentifier aki = null;
        try {
            // The authority key identifier is optional. If it cannot be read, it is logged and
            // null is passed to the candidate search.
            aki = (AuthorityKeyIdentifier) crl.getExtension(AuthorityKeyIdentifier.oid);
        } catch (X509ExtensionInitException e) {
            log_.info(tid, "Can't get authority key identifier", e);
        }

        // Candidates are certificates matching the CRL issuer DN and, where given, the key
        // identifier. With no candidates, issuer stays null and the method returns false.
        X509Certificate[] issuers = trustProfile.getIssuerCertificate((Name) crl.getIssuerDN(),
            aki, date, tid);

        log_.debug(tid, "Found " + issuers.length+" crl issuer candidate(s)", null);

        // For each issuer candidate, verify the crl with its public key and check
        // whether it is trusted to issue CRLs. If the public key does not include
        // its domain parameters, the trust check is performed first and the public
        // key returned by the trust profile is used for verification.

        boolean trustChecked = false;
        boolean trusted = false;

        int issuerCount = issuers.length;

        // Checking all issuers (certificates with same DN as CRL Issuer DN) if the
        // CRL really was signed by them.
        for (int i = 0; i < issuerCount; i++) {
            issuer = issuers[i];
            log_.debug(tid, "Checking issuer candidate number " + (i + 1) + ": " + issuer.getSubjectDN()
                + ", " + issuer.getSerialNumber(), null);

            try {
                PublicKey pk = issuer.getPublicKey();
                // When the key lacks domain parameters, trust is checked first, and the key
                // returned by the trust profile is used for verification. An untrusted or null
                // result leaves no key, and the candidate is skipped.
                if (!checkParams(pk)) {
                    log_.debug(tid,
                        "Domain parameters are not included, performing trust check first", null);
                    TrustResult result = trustProfile
                        .isIssuerTrustedToIssueCRL(issuer, date, tid);
                    trustChecked = true;
                    if (result == null) {
                        log_.warn(tid, "Unexpected null result from trust profile", null);
                        pk = null;
                    } else if (result.isCertificateTrusted()) {
                        pk = result.getPublicKey();
                    } else {
                        pk = null;
                    }
                } else {
                    // Reset for each candidate so that trust confirmed for an earlier candidate is
                    // not carried over.
                    trustChecked = false;
                }

                if (pk != null) {
                    try {
                        // A SignatureException clears issuer and moves on to the next candidate.
                        // Any other exception is caught below, logged, and the loop continues.
                        crl.verify(pk);
                    } catch (SignatureException e) {
                        // the signature was from another certificate which fits
                        // searched dn (otherwise (...).getPublicKey() would have thrown an
                        // exception)
                        issuer = null;
                        log_.debug(tid, "Signature invalid", e);
                    }
                    if (issuer != null) { // signature is valid
                        // Trust was already confirmed before verification, so the issuer is cached
                        // and accepted without asking the trust profile again.
                        if (trustChecked) {
                            // trust has already been confirmed for this issuer
                            crlSource.setIssuer(issuer);
                            trusted = true;
                            break;
                        }
                        TrustResult result = trustProfile
                            .isIssuerTrustedToIssueCRL(issuer, date, tid);
                        if (result != null) {
                            if (result.isCertificateTrusted()) {
                                crlSource.setIssuer(issuer);
                                trusted = true;
                                break;
                            } else if (i == issuerCount - 1) { // signature is valid but issuer isn't trusted 
                                crlSource.setIssuer(issuer);
                                break;
                            }
                        } else {
                            log_.warn(tid, "Unexpected null result from trust profile",null);
                            if (i == issuerCount - 1) { // signature is valid but trust is unknown
                                crlSource.setIssuer(issuer);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log_.warn(tid, "Cannot verify signature", e);
            }

            log_.debug(tid, "Issuer candidate number " + (i + 1) + " "
                + "(" + issuers[i].getSubjectDN() + ", " + issuers[i].getSerialNumber()
                + ") not accepted as CRL issuer.", null);
        }

        // trusted becomes true only after a break on a trusted candidate. Every other way out of
        // the loop returns false.
        if (issuer == null) {
            log_.warn(tid, "CRL issuer certificate not found", null);
            return false;
        }

        return trusted;
    }

}
