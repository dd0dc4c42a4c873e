package iaik.server.modules.cmssign;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.asn1.structures.Attributes;
import iaik.cms.ContentInfoOutputStream;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedDataOutputStream;
import iaik.cms.SignerInfo;
import iaik.cms.attributes.CMSContentType;
import iaik.cms.attributes.SigningTime;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModule;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.ESSCertIDv2;
import iaik.smime.ess.SigningCertificate;
import iaik.smime.ess.SigningCertificateV2;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * Builds a SignedData with one signer and returns the stream the caller writes the content to.
 */
class CMSSignatureImpl implements CMSSignature
{
  /**
   * Name of the system property to disable the signer certificate check.
   */
  public final static String DISABLE_SIGNER_CERT_CHECK_PROPERTY = "iaik.server.modules.cmssign.DisableSignerCertificateCheck";

  private Log log_;
  
  private TransactionId transactionId_;
  
  private CMSSignatureCreationProfile profile_;

  private KeyEntryID keyID_;
  
  private List certificateChain_;

  private List properties_;
  
  private CryptoModule cryptoModule_;
  
  private KeyModule keyModule_;

  private AlgorithmID hashAlgorithm_;
  private AlgorithmID signatureAlgorithm_;

  /**
   * Fixed at construction; a null argument means construction time, not the time getSignature
   * runs.
   */
  private Date signingTime_;

  CMSSignatureImpl(Log log, TransactionId transactionId, CMSSignatureCreationProfile profile, KeyEntryID keyID, CryptoModule cryptoModule, KeyModule keyModule, 
      List certificateChain, List properties, AlgorithmID hashAlgorithm, AlgorithmID signatureAlgorithm, Date signingTime) 
    throws CMSSignatureCreationException
  {
    log_ = log;
    transactionId_ = transactionId;
    profile_ = profile;
    keyID_ = keyID;
    cryptoModule_ = cryptoModule;
    keyModule_ = keyModule;
    certificateChain_ = certificateChain;
    properties_ = properties;
    hashAlgorithm_ = hashAlgorithm;
    signatureAlgorithm_ = signatureAlgorithm;
    
    // set signing time 
    signingTime_ = (signingTime == null) ? new Date() : signingTime;
  }
  
  public OutputStream getSignature(OutputStream os, boolean base64) 
    throws CMSSignatureCreationException
  {
    return getSignature(os, base64, null);
  }
  
  public OutputStream getSignature(OutputStream os, byte[] base64LineBreakChars)  
    throws CMSSignatureCreationException
  {
    // This overload always produces base64 output.
    return getSignature(os, true, base64LineBreakChars);
  }
  
  /**
   * 
   * @param os
   * @param base64
   * @param base64LineBreakChars
   * @return OutputStream
   * @throws CMSSignatureCreationException
   */
  private OutputStream getSignature(OutputStream os, boolean base64, byte[] base64LineBreakChars) 
    throws CMSSignatureCreationException
  {
        // setup the security provider
        CMSSigSecurityProvider cmsSecurityProvider = new CMSSigSecurityProvider(cryptoModule_, keyModule_, keyID_);
        
        // setup the stream. Wrap into a buffered stream unless it is already buffered or in memory.
        if (!(os instanceof ByteArrayOutputStream) && !(os instanceof BufferedOutputStream))
        { os = new BufferedOutputStream(os); }
        // if signature should be generated in base64 encoding than base64-output-stream has to be on top of the stream
        if (base64)
        {
          // The base64 layer sits below the DER writer and above the buffered stream, so encoded
          // bytes are what get buffered.
          log_.debug(transactionId_, "SignedData will be base64 encoded", null);
          os = new Base64Output(os, base64LineBreakChars);
        }
        
        // the outer content type is always signedData
        ContentInfoOutputStream contentInfoStream = new ContentInfoOutputStream(ObjectID.cms_signedData, os);
        // Only for base64 does closing the outer stream also close the Base64Output below it;
        // otherwise the caller's stream is left open.
        contentInfoStream.setPassThroughClose(base64);
         
        // create SignedDataOutputStream
        boolean includeData = profile_.includeData();
        log_.debug(transactionId_, "Data will be "+((includeData) ? "" : "not ")+"included", null);
        // 1: data included (implicit), 2: detached (explicit)
        int mode = (includeData) ? 1 : 2;
        // The inner content type is always data, which must match the ContentType attribute built
        // in createSignedAttributes.
        SignedDataOutputStream sdos = new SignedDataOutput(contentInfoStream, ObjectID.cms_data, 
                                                           mode,
                                                           cmsSecurityProvider,
                                                           log_, transactionId_);
        
        // first add certificates
        Certificate[] certs = (Certificate[])certificateChain_.toArray(new Certificate[0]);
        X509Certificate[] x509Certs = null;
        try
        {
          x509Certs = Util.convertCertificateChain(certs);
        }
        catch(CertificateException e)
        {
          String message = "Cannot convert certificates: " + e.getMessage();
          log_.error(transactionId_, message, null);
          // The suffixes ":1" to ":3" tell the three failure points apart.
          throw new CMSSignatureCreationException(message, e, getClass().getName() + ":1");
        }
        // Entry 0 must be the signer certificate; an empty chain is not rejected and makes the
        // index below throw ArrayIndexOutOfBoundsException.
        sdos.addCertificates(x509Certs);

        // create Signer info from the first certificate in the cert-path (which is the signer cert)
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(x509Certs[0]);
        
        // set signer info
        log_.debug(transactionId_, "Creating SignerInfo", null);
        // No private key is passed; signing goes through the security provider set next, which
        // holds the key ID.
        SignerInfo si = new SignerInfo(issuer, this.hashAlgorithm_, this.signatureAlgorithm_, null);
        si.setSecurityProvider(cmsSecurityProvider);

        log_.debug(transactionId_, "Creating signed attributes", null);
        try
        {
          Attributes attributes = createSignedAttributes(x509Certs, this.signingTime_, this.profile_.getMimeType(), 
                                                         this.hashAlgorithm_, this.profile_.isSecurityLayerConform(), cmsSecurityProvider);
          // Any failure here becomes CMSSignedAttributeCreationException so callers can tell
          // attribute errors from other creation errors.
          si.setSignedAttributes(attributes.toArray());
        }
        catch(Exception e)
        {
          String message = "Error setting signed attributes: " + e.getMessage();
          log_.error(transactionId_, message, e);
          throw new CMSSignedAttributeCreationException(message, e, getClass().getName() + ":2");
        }

        // add to sdos
        try
        {
          log_.debug(transactionId_, "Adding SignerInfo", null);
          sdos.addSignerInfo(si);
        }
        catch(Exception e)
        {
          String message = "Error adding SignerInfo: " + e.getMessage();
          log_.error(transactionId_, message, e);
          throw new CMSSignatureCreationException(message, e, getClass().getName() + ":3");
        }

        // Content must be written to this stream; with the buffering above, output reaches the
        // caller's stream only once flushed or closed.
        return sdos;
  }
  
  /**
   * creates the attributes which will be included in the CMS signature
   * @param certChain the certificate chain
   * @param signingDate the signing date
   * @param mimeType the mime type of the signed data, may be null
   * @param hashAlgorithm the hash algorithm used for the ESS signing certificate attribute
   * @param isSecurityLayerConform if true, an ESS SigningCertificate attribute (for SHA-1) or a
   * SigningCertificateV2 attribute (for other hash algorithms) and, if given, a MimeType attribute are included.
   * @param securityProvider the SecurityProvider object, may not be null.
   * @return an Attributes object with the corresponding attributes 
   * @throws CodingException if the attributes can't be DER encoded.
   * @throws NoSuchAlgorithmException if ESS SigningCertificate or SigningCertificateV2 attribute can't be created.
   * @throws CertificateException if ESS SigningCertificate or SigningCertificateV2 attribute can't be created.
   */
  private Attributes createSignedAttributes(X509Certificate[] certChain, Date signingDate, String mimeType,
    AlgorithmID hashAlgorithm, boolean isSecurityLayerConform, SecurityProvider securityProvider) 
    throws CodingException, NoSuchAlgorithmException, CertificateException
  {
    // Read once so debug strings are not built when debug logging is off.
    boolean logDebug = log_.isDebugEnabled();
    Attributes attributes = new Attributes();
    if (logDebug) log_.debug(transactionId_, "Creating ContentType attribute", null);
    // Must equal the content type given to the SignedDataOutput.
    ObjectID contentType = ObjectID.cms_data;
    CMSContentType cmsContentType = new CMSContentType(contentType);
    attributes.addAttribute(new Attribute(cmsContentType));
    if (logDebug) log_.debug(transactionId_, "Creating SigningTime attribute: " + signingDate, null);
    SigningTime signingTime = new SigningTime(signingDate);
    attributes.addAttribute(new Attribute(signingTime));
    
    if (isSecurityLayerConform)
    {
      
      AttributeValue signingCertificateAttr;
  
      // SHA-1 gets the v1 SigningCertificate; every other hash algorithm gets
      // SigningCertificateV2, which names the algorithm.
      if (!AlgorithmID.sha1.equals(hashAlgorithm))
      {
        // add ESS SigningCertificateV2 attribute
        if (logDebug) log_.debug(transactionId_, "Creating SigningCertificateV2 attribute (hash algorithm: " + hashAlgorithm.getName() + ")", null);
        // Only the signer certificate is referenced, not the rest of the chain.
        ESSCertIDv2[] certIDs = { new ESSCertIDv2(hashAlgorithm, certChain[0], true, securityProvider) };
        signingCertificateAttr = new SigningCertificateV2(certIDs);
      }
      else
      {
        // add ESS SigningCertificate attribute
        if (logDebug) log_.debug(transactionId_, "Creating SigningCertificate attribute", null);
        ESSCertID[] certIDs = { new ESSCertID(certChain[0], true, securityProvider) };
        signingCertificateAttr = new SigningCertificate(certIDs);
      }
  
      attributes.addAttribute(new Attribute(signingCertificateAttr));
  
      // A MimeType attribute is added only for security layer conform signatures with a non-null
      // mime type.
      if (mimeType != null)
      { // add the mime type
        if (logDebug) log_.debug(transactionId_, "Creating MimeType attribute with mime type: " + mimeType, null);
        MimeType mimeTypeAttr = new MimeType(mimeType);
        attributes.addAttribute(new Attribute(mimeTypeAttr));
      }
    }

    return attributes;
  }
}
