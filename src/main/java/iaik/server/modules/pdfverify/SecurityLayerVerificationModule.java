package iaik.server.modules.pdfverify;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSSignatureException;
import iaik.cms.SignerInfo;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pdf.cmscades.CadesSignature;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureDetails;
import iaik.pdf.signature.PdfSignatureEngine;
import iaik.pdf.signature.PdfSignatureException;
import iaik.pdf.signature.PdfSignatureInstance;
import iaik.server.cmspdfverify.BasicSignatureVerificationResult;
import iaik.server.cmspdfverify.CMSVerifyUtils;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Verifies the signatures of one PDF document. Call init() first, then verifySignature or
 * verifyPAdESSignature, then closeModule() to release the document. Only ApprovalSignature entries
 * produce results. Document timestamps are only collected as input for extended validation.
 */
class SecurityLayerVerificationModule implements PDFSignatureVerificationModule {
	/** boolean which turns to true after init() has sucessfully finished */
	private boolean initiated_;

	/** the Logger */
	private Log log_;

	/** The id of the current transaction */
	private TransactionId transactionId_;

	/** The pdfSignatureInstance */
	private PdfSignatureInstance signatureInstance_;

	/** map which maps digest and signature algorithm to a normalized name */
	private static Hashtable /* <List<AlgorithmID>, String> */algorithmNamesMap_ = CMSVerifyUtils.getAlgorithmNamesMap();

	/** profile which is used to parameterize the verification operation */
	private PDFSignatureVerificationProfile profile_;

	/**
	 * Sets the logger that is used for log output.
	 * 
	 * @param log
	 *            the logger to set
	 */
	public void setLog(Log log) {
		log_ = log;
	}

	/**
	 * returns the logger instance.
	 * 
	 * @return the logger instance
	 */
	public Log getLog() {
		return log_;
	}

	/**
	 * This method stores a copy of the document in a temp file and initializes
	 * the signature instance with that file.
	 * 
	 * @param pdfDocument
	 *            An InputStream of the PDF document
	 * @param transactionId
	 *            The transaction ID of the current SP session
	 * @throws InitException
	 *             If the module is not able to use the input stream
	 */
	private void initWithFile(InputStream pdfDocument,
			TransactionId transactionId) throws InitException {
		// The system property "moa.sp.server.tmp.directory" must name an existing directory. If it
		// does not, InitException is thrown before any file is created. This method leaves
		// profile_ unchanged.
		String message;

		// get the directory for tmp files
		String tmpDir = System.getProperty("moa.sp.server.tmp.directory");
		if (tmpDir == null) {
			message = "No tmp file specified";
			log_.warn(transactionId, message, null);
			throw new InitException(message, null, getClass().getName());
		}

		File targetDirectory = new File(tmpDir);
		if (!targetDirectory.isDirectory()) {
			message = "Not a directory";
			log_.warn(transactionId, message, null);
			throw new InitException("Not a directory", null, getClass()
					.getName());
		}

		// read the PDF document into an File
		try {
			// create a new tmp file
			File pdfSig = File.createTempFile("pdf", ".pdf", targetDirectory);
			// The temp file is deleted only when the JVM exits, not by closeModule().
			pdfSig.deleteOnExit();

			// read pdfDocument to the tmp file
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(pdfSig));
			// The whole document is held in memory before it is written, so memory use grows with
			// document size.
			byte[] buffer = Util.readStream(pdfDocument);
			bos.write(buffer);
			bos.close();

			// create the signature instance to verify the signatures
			PdfSignatureInstance signatureInstance = PdfSignatureEngine.getInstance();

			signatureInstance.initVerify(pdfSig.getAbsolutePath(), null);
			signatureInstance_ = signatureInstance;

			// Both fields are set only after initVerify succeeded. A failing call leaves the
			// earlier state unchanged.
			transactionId_ = transactionId;
			initiated_ = true;

		} catch (IOException e) {
			message = "Error while initiating PDF instance";
			log_.warn(transactionId, message, null);
			throw new InitException(message, e, getClass().getName());
		}
	}

	/**
	 * This method initializes the PDF Signature Verification Module to enable
	 * it to verify the signatures of the PDF document. The PDF document is read
	 * out of the provided InputStream.
	 * 
	 * @param pdfDocument
	 *            A copy of the data.
	 * @param profile
	 *            The profiles describing the desired security levels for PAdES
	 *            signatures validation.
	 * @param transactionId
	 *            The transaction ID belonging to the current session
	 * @throws PDFIOException
	 *             If the PDF document can not be read from the quest itself
	 */
	public void init(InputStream pdfDocument,
			PDFSignatureVerificationProfile profile,
			TransactionId transactionId) throws PDFIOException {

		// Verification reads the target level and the certificate validation profile from the
		// profile, so it is rejected here before any parsing starts.
		if (profile == null) {
			String message = "No profile provided";
			log_.warn(transactionId, message, null);
			throw new InitException("No profile provided", null, getClass()
					.getName());
		}
		
		try {

			// create the signature instance to verifiy the signatures
			PdfSignatureInstance signatureInstance = PdfSignatureEngine.getInstance();

			signatureInstance.initVerify(pdfDocument,
					null);
			signatureInstance_ = signatureInstance;

		} catch (IOException e) {
			String message = "Error while initiating PDF instance";
			log_.warn(transactionId, message, null);
			throw new InitException(message, e, getClass().getName());
		}

		// These are set only after initVerify succeeded. On failure the earlier state stays in
		// place.
		transactionId_ = transactionId;
		initiated_ = true;
		profile_ = profile;
	}

	/**
	 * Verifies the PDF signatures. This also contains certificate validation.
	 * 
	 * @param providedValidationTime
	 *            If this parameter is <code>null</code>, the signing time of
	 *            the signature (or the current time, if there is none) is used
	 *            for certificate validation. Otherwise this time is used
	 *            instead.
	 * @param extendedSignatureValidation
	 *            If this parameter is set to true the extended validation for
	 *            the CAdES signatures is performed additionally.
	 * @return Returns {@link PDFSignatureVerificationResult} unless
	 *         <code>extendedSignatureValidation</code> is set to
	 *         <code>true</code>. Then {@link ExtendedPDFSignatureVerificationResult}
	 *         is returned.
	 * @throws PDFIOException
	 *             If the PDF document can not be read from the quest itself
	 * @throws PDFSignatureVerificationException
	 *             If the PDF document can be read, but is no PDF document OR If
	 *             the signature algorithm is unkown OR If the Signing
	 *             Certificate is unknown OR If the Digest Algorithm is unknown
	 *             OR If the signature is not a PDF signature
	 */
	// TODO what happens if there are no signatures at all? The PDF
	// Signature can be read but there are no signatures!
	private List /* <Extended>PDFSignatureVerificationResult> */internVerifySignature(
			Date providedValidationTime, boolean extendedSignatureValidation)
			throws PDFIOException, PDFSignatureVerificationException {

		// signatureInstance_ and profile_ are only usable after a successful init().
		if (!initiated_) {
			String message = "Module is not intialized. Call init() before verfiy!";
			log_.warn(transactionId_, message, null);
			throw new InitException(message, null, getClass().getName() + ":1");
		}

		// get the signatures of the PDF document from the signature instance
		PdfSignatureDetails[] signatures = null;
		try {
			signatures = signatureInstance_.getSignatures();
		} catch (PdfSignatureException e) {
			String message = "Unexpected Error";
			log_.warn(transactionId_, message, null);
			throw new InitException(message, null, getClass().getName() + ":2");
		} catch (IOException e) {
			String message = "The document can't be read";
			log_.warn(transactionId_, message, null);
			throw new PDFIOException(message, e, getClass().getName() + ":3");
		}

		// The list may end up shorter than the signature count, because document timestamps and
		// other non-approval entries add nothing. A document without signatures yields an empty
		// list.
		List retVal = new ArrayList(signatures.length);

		List documentTimeStamps = null;
		// Timestamps are gathered in a separate first pass. This way every approval signature's
		// extended validation sees all of them, including timestamps that come later in the array.
		if (extendedSignatureValidation) {
			documentTimeStamps = new ArrayList();
			for (int i = 0; i < signatures.length; i++) {
				PdfSignatureDetails currentSignature = signatures[i];
				if (currentSignature instanceof DocumentTimestamp) {
					documentTimeStamps.add(currentSignature);
				}
			}
		}

		/* process signatures */
		for (int i = 0; i < signatures.length; i++) {
			PdfSignatureDetails currentSignature = signatures[i];

			if (currentSignature instanceof ApprovalSignature) {
				ApprovalSignature appSig = (ApprovalSignature) currentSignature;
				CadesSignature cadesSig = null;
				// The result is created before parsing so that every error path can attach its
				// message to it via buildErrorResult.
				PDFSignatureVerificationResult result = new DefaultPDFSignatureVerificationResult();

				// Each failure below adds exactly one error result and continues with the next
				// signature, so one broken signature never aborts the others.
				try {
					cadesSig = appSig.getCMSSignature();
				} catch (IOException e) {
					String message = "The document can't be read";
					log_.warn(transactionId_, message, null);
					buildErrorResult(extendedSignatureValidation, retVal,
							message, result);
					continue;
				} catch (PdfSignatureException e) {
					String message = "The CMS signature could not be parsed!";
					log_.warn(transactionId_, message, null);
					buildErrorResult(extendedSignatureValidation, retVal,
							message, result);
					continue;
				}
				// Only the first SignerInfo is examined. Any further signers in the CMS structure
				// are ignored.
				SignerInfo signerInfo = cadesSig.getSignedDataObject()
						.getSignerInfos()[0];
				AlgorithmID digestAlgoritm = signerInfo.getDigestAlgorithm();
				AlgorithmID signatureAlgoritm = signerInfo
						.getSignatureAlgorithm();

				// transform the algorithms of the signature into a normalized
				// format.
				List /* <AlgorithmID> */digstSignatureAlgorithmPair = new ArrayList(2);
				// Order matters: keys are lists, and List equality is order-sensitive. [digestId,
				// sigId] never matches [sigId, digestId].
				digstSignatureAlgorithmPair.add(digestAlgoritm);
				digstSignatureAlgorithmPair.add(signatureAlgoritm);
				String normAlgName = (String) algorithmNamesMap_
						.get(digstSignatureAlgorithmPair);

				// For an unknown combination the signature value and the certificate are not
				// checked at all.
				if (normAlgName == null) {
					// TODO maybe check if the algo combination is complete none
					// of both algos is supported
					String message = "Algorithm is unsupported: "
							+ digestAlgoritm + " with " + signatureAlgoritm;
					log_.warn(transactionId_, message, null);
					buildErrorResult(extendedSignatureValidation, retVal,
							message, result);
					continue;
				} else
					result.setSignatureAlgorithmName(normAlgName);

				// get the signing certificate and verify it
				X509Certificate signerCert = null;
				try {
					signerCert = appSig.getSignerCertificate();

				} catch (CmsCadesException e) {
					String message = "No signing certificate in the signature!";
					log_.warn(transactionId_, message, null);
					buildErrorResult(extendedSignatureValidation, retVal,
							message, result);
					continue;
				} catch (PdfSignatureException e) {
					String message = "The CMS signature could not be parsed!";
					log_.warn(transactionId_, message, null);
					buildErrorResult(extendedSignatureValidation, retVal,
							message, result);
					continue;
				}

				/* verify the signature value */
				Integer sigValueCode = BasicSignatureVerificationResult.CODE_SIGNATURE_VALID;
				try {
					appSig.verifySignatureValue();
				} catch (CmsCadesException e) {
					sigValueCode = BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID;
				} catch (CMSSignatureException e) {
					sigValueCode = BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID;
				} catch (PdfSignatureException e) {
					sigValueCode = BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID;
				}

				result.setSignatureValueVerificationCode(sigValueCode);

				/* check the signing time */
				Date validationTime;
				// A given validation time takes precedence. Without one, the signature's signing
				// time is used, or the current time if the signature carries none.
				if (providedValidationTime == null) {
					try {
						validationTime = appSig.getSigningTime().getTime();
					} catch (NullPointerException e) {
						// TODO The ApprovedSignature doesn't always have a
						// signing time!
						// If there is no signing time use the current time.
						// Perhaps this is the best solution?
						validationTime = new Date();
					}
				} else {
					validationTime = providedValidationTime;
				}

				// This stores the time actually used for validation, which is the provided time
				// whenever one was given.
				result.setSigningTime(validationTime);

				/* check the certificate validation */
				X509Certificate[] additionalCertificates = null;
				try {
					additionalCertificates = appSig
							.getCertificateChain(cadesSig);
				} catch (CmsCadesException e) {
					String message = "No certificate chain in the signature!";
					log_.warn(transactionId_, message, null);
					buildErrorResult(extendedSignatureValidation, retVal,
							message, result);
					continue;
				} catch (PdfSignatureException e) {
					String message = "The CMS signature could not be parsed!";
					log_.warn(transactionId_, message, null);
					buildErrorResult(extendedSignatureValidation, retVal,
							message, result);
					continue;
				}

				// In extended mode the basic certificate check runs only if the extended validator
				// left no certificate validation result.
				if (extendedSignatureValidation) {
					ExtendedPDFSignatureVerificationResult newResult = new ExtendedPDFSignatureVerificationResultImplementation(
							result);

					// The validator receives the already computed signature value code and all
					// document timestamps of the document.
					ExtendedSignatureValidator.validateSignature(appSig,
							cadesSig, signerCert, validationTime, profile_
									.getTargetLevel(), profile_
									.getCertificateValidationProfile(),
							documentTimeStamps, newResult, log_,
							transactionId_, sigValueCode);

					retVal.add(newResult);
					if (newResult.getPDFSignatureVerificationResult()
							.getCertificateValidationResult() == null) {
						result
								.setCertificateValidationResult(CMSVerifyUtils
										.verifyCertificate(signerCert,
												additionalCertificates,
												validationTime, profile_
														.getCertificateValidationProfile(),
												log_, transactionId_));
					}
				} else {
					CertificateValidationResult certValResult = CMSVerifyUtils
							.verifyCertificate(signerCert,
									additionalCertificates, validationTime,
									profile_
											.getCertificateValidationProfile(),
									log_, transactionId_);

					result.setCertificateValidationResult(certValResult);
					retVal.add(result);
				}
			}
		}

		return retVal;
	}

	/**
	 * this method build the Exception result if some of the steps are
	 * unsuccessful.
	 * 
	 * @param extendedValidation
	 *            whether an extended result has to be built
	 * @param retVal
	 *            the list the error result is added to
	 * @param message
	 *            the error message
	 * @param result
	 *            the result to mark as erroneous
	 */
	private void buildErrorResult(boolean extendedValidation, List retVal,
			String message, PDFSignatureVerificationResult result) {
		// Always adds exactly one entry to retVal. In extended mode the entry is a wrapper whose
		// report has ERROR status and substatus, so extended callers get extended results for
		// failures too.
		result.setError(message);
		if (extendedValidation) {
			ExtendedPDFSignatureVerificationResultImplementation newResult = new ExtendedPDFSignatureVerificationResultImplementation(
					result);
			ValidationReport extendedError = new ValidationReport(
					"error while handling the signature");
			extendedError.setStatus(SVAConstants.Status.ERROR);
			extendedError.setSubStatus(SVAConstants.SubStatus.ERROR);
			newResult.setSigValReport(extendedError);
			retVal.add(newResult);
		} else {
			retVal.add(result);
		}

	}

	/**
	 * This method closes the document and frees resources used during
	 * verification. This method should be called after a verification result is
	 * received.
	 */
	public void closeModule() {
		// Does nothing if init() never created a signature instance.
		if (signatureInstance_ != null)
			signatureInstance_.closeDocument();
	}

	/**
	 * Verifies the PDF signatures. This also contains certificate validation.
	 * 
	 * @param validationTime
	 *            If this parameter is <code>null</code>, the signing time of
	 *            the signature (or the current time, if there is none) is used
	 *            for certificate validation. Otherwise this time is used
	 *            instead.
	 * @return Returns a list of {@link PDFSignatureVerificationResult}.
	 * @throws PDFIOException
	 *             If the PDF document can not be read from the quest itself
	 * @throws PDFSignatureVerificationException
	 *             If the PDF document can be read, but is no PDF document OR If
	 *             the signature algorithm is unkown OR If the Signing
	 *             Certificate is unknown OR If the Digest Algorithm is unknown
	 *             OR If the signature is not a PDF signature
	 */
	public List verifySignature(Date validationTime)
			throws PDFSignatureVerificationException {
		// Returns plain results, with certificate validation only.
		return internVerifySignature(validationTime, false);
	}

	/**
	 * Verifies the PDF signatures. This also contains certificate validation.
	 * Extended validation is performed
	 * 
	 * @param validationTime
	 *            If this parameter is <code>null</code>, the signing time of
	 *            the signature (or the current time, if there is none) is used
	 *            for certificate validation. Otherwise this time is used
	 *            instead.
	 * @return Returns a list of {@link ExtendedPDFSignatureVerificationResult}.
	 * @throws PDFIOException
	 *             If the PDF document can not be read from the quest itself
	 * @throws PDFSignatureVerificationException
	 *             If the PDF document can be read, but is no PDF document OR If
	 *             the signature algorithm is unkown OR If the Signing
	 *             Certificate is unknown OR If the Digest Algorithm is unknown
	 *             OR If the signature is not a PDF signature
	 */
	public List verifyPAdESSignature(Date validationTime)
			throws PDFSignatureVerificationException {
		// Every list element is an ExtendedPDFSignatureVerificationResult, including those for
		// signatures that failed.
		return internVerifySignature(validationTime, true);
	}

}
