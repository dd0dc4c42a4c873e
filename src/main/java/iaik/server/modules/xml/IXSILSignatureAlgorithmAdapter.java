package iaik.server.modules.xml;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.io.utils.Util;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILIllegalArgumentException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.logging.TransactionId;
import iaik.server.modules.algorithms.SignatureAlgorithms;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.InputStreamVerifyEngine;
import iaik.server.modules.keys.AlgorithmUnavailableException;
import iaik.server.modules.keys.InputStreamSignEngine;
import iaik.server.modules.keys.InvalidKeyException;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.keys.KeyModule;
import iaik.server.modules.keys.UnknownKeyException;
import iaik.servertools.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is an adapter for the IXSILSignatureAlgorithm. It takes an URI of
 * an XMLDSIG signature algorithm and uses a key module or a crypto module to
 * compute or verify the signature.
 */
public class IXSILSignatureAlgorithmAdapter extends SignatureAlgorithm {

  /** The algorithm URI for "Rivest-Sharmir-Adleman-SHA1" signatures. */
  public static final String ALGORITHM_URI_RSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-MD5" signatures. */
  public static final String ALGORITHM_URI_RSA_MD5 = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-MD2" signatures. */
  public static final String ALGORITHM_URI_RSA_MD2 = "http://www.w3.org/2001/04/xmldsig-more#rsa-md2";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-SHA256" signatures. */
  public static final String ALGORITHM_URI_RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-SHA384" signatures. */
  public static final String ALGORITHM_URI_RSA_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-SHA512" signatures. */
  public static final String ALGORITHM_URI_RSA_SHA512 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";

  /** The algorithm URI for "digital signature algorithm" signatures. */
  public static final String ALGORITHM_URI_DSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-RIPEMD128" signatures. */
  public static final String ALGORITHM_URI_RSA_RIPEMD128 = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd128";

  /** The older algorithm URI for "Rivest-Sharmir-Adleman-RIPEMD160" signatures. */
  public static final String ALGORITHM_URI_RSA_RIPEMD160_OLD = "http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-RIPEMD160" signatures. */
  public static final String ALGORITHM_URI_RSA_RIPEMD160 = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";

  /** The algorithm URI for "Rivest-Sharmir-Adleman-WHIRLPOOL" signatures. */
  public static final String ALGORITHM_URI_RSA_WHIRLPOOL = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";

  /** The algorithm URI for Elliptic Curve Digital Signature Algorithm (ECDSA) signatures with SHA1. */
  public static final String ALGORITHM_URI_ECDSA_SHA1 = "http://www.buergerkarte.at/namespaces/ecdsa/20020630#ecdsa-sha1";
  
  /** The XMLDSIG algorithm URI for Elliptic Curve Digital Signature Algorithm (ECDSA) signatures with SHA1. */
  public static final String ALGORITHM_URI_XMLDSIG_ECDSA_SHA1 
  	= "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";

  /** XMLDSIG algorithm URI: ECDSA SHA224 */
  public static final String ALGORITHM_URI_ECDSA_SHA224 
    = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224";

  /** XMLDSIG algorithm URI: ECDSA SHA256 */
  public static final String ALGORITHM_URI_ECDSA_SHA256 
    = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";

  /** XMLDSIG algorithm URI: ECDSA SHA384 */
  public static final String ALGORITHM_URI_ECDSA_SHA384 
    = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";

  /** XMLDSIG algorithm URI: ECDSA SHA512 */
  public static final String ALGORITHM_URI_ECDSA_SHA512 
    = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";

  /** XMLDSIG algorithm URI: ECDSA RIPEMD160 */
  public static final String ALGORITHM_URI_ECDSA_RIPEMD160 
    = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160";

  /** XMLDSIG algorithm URI: ECDSA Whirlpool */
  public static final String ALGORITHM_URI_ECDSA_WHIRLPOOL
    = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool";


  /** A map containing signature algorithm URI to name mappings. */
  protected static Map ixsilAlgorithmNamesMap_ = new Hashtable(19);

  /** A map containing signature algorithm name to URI mappings. */
  protected static Map ixsilAlgorithmURIMap_;

  static {
    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_SHA1, "SHA1withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_MD5, "MD5withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_MD2, "MD2withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_SHA256, "SHA256withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_SHA384, "SHA384withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_SHA512, "SHA512withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_DSA_SHA1, "SHA1withDSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_RIPEMD128, "RIPEMD128withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_RIPEMD160_OLD, "RIPEMD160withRSAOld");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_RIPEMD160, "RIPEMD160withRSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_RSA_WHIRLPOOL, "WHIRLPOOLwithRSA");
 
    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_ECDSA_SHA1, "ECDSA_X962_C2TNB191V1");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_XMLDSIG_ECDSA_SHA1, 
                                "SHA1withECDSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_ECDSA_SHA224, "SHA224withECDSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_ECDSA_SHA256, "SHA256withECDSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_ECDSA_SHA384, "SHA384withECDSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_ECDSA_SHA512, "SHA512withECDSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_ECDSA_RIPEMD160, "RIPEMD160withECDSA");

    ixsilAlgorithmNamesMap_.put(ALGORITHM_URI_ECDSA_WHIRLPOOL, "WHIRLPOOLwithECDSA");
 
    ixsilAlgorithmURIMap_ = CollectionUtils.invert(ixsilAlgorithmNamesMap_);
  }

  /**
   * Returns the name of the algorithm associated with the given URI.
   * 
   * @param signatureAlgorithmURI
   *          an URI denoting a signature algorithm.
   * @return the name of the signature algorithm.
   */
  public static String getAlgorithmName(final String signatureAlgorithmURI) {

    return (String) ixsilAlgorithmNamesMap_.get(signatureAlgorithmURI);
  }

  /**
   * Returns an URIString for the given signature algorithm name.
   * 
   * @param signatureAlgorithmName
   *          the name of a signature algorithm.
   * @return an URI denoting that algorithm.
   */
  public static String getAlgorithmURI(final String signatureAlgorithmName) {

    return (String) ixsilAlgorithmURIMap_.get(signatureAlgorithmName);
  }
  
  /** converts (EC)DSA signature raw data to ASN.1 encoded sequence */
  public static byte[] RStoASN1(byte[] rs) throws AlgorithmException {
      SEQUENCE rsASN = new SEQUENCE();
      int factorLength = rs.length / 2;
      byte[] rawR = new byte[factorLength];
      byte[] rawS = new byte[factorLength];
      System.arraycopy(rs, 0, rawR, 0, factorLength);
      System.arraycopy(rs, factorLength, rawS, 0, factorLength);
      BigInteger r = new BigInteger(1, rawR);
      BigInteger s = new BigInteger(1, rawS);
      rsASN.addComponent(new INTEGER(r));
      rsASN.addComponent(new INTEGER(s));
      try {
          byte[] rsByte = new ASN1(rsASN).toByteArray();
          return rsByte;
      }
      catch (CodingException e) {
          throw new AlgorithmException(new SignatureException("Error encoding r and s: " + e.toString()));
      }
  }

  /** converts (EC)DSA signature from ASN.1 encoded sequence to raw data */
  public static byte[] ASN1toRS(byte[] sigBytes) throws AlgorithmException {
      try {
          ASN1 rsASN = new ASN1(sigBytes);
          if (!rsASN.toASN1Object().isA(ASN.SEQUENCE)) {
              throw new SignatureException("Error decoding r and s. The ASN.1 object is no SEQUENCE.");
          }

          if (rsASN.countComponents() != 2) { // it must be a sequence of two integers
              throw new SignatureException("Error decoding r and s. The number of components is not 2.");
          }
          ASN1Object rASN = rsASN.getComponentAt(0);
          ASN1Object sASN = rsASN.getComponentAt(1);
          BigInteger r = (BigInteger) rASN.getValue();
          BigInteger s = (BigInteger) sASN.getValue();
          byte[] rawR = unsignedBigIntergerToByteArray(r);
          byte[] rawS = unsignedBigIntergerToByteArray(s);

          int actualLengthRS = Math.max(rawR.length, rawS.length);
          byte[] rs = new byte[2 * actualLengthRS];
          System.arraycopy(rawR, 0, rs, actualLengthRS - rawR.length, rawR.length);
          System.arraycopy(rawS, 0, rs, 2 * actualLengthRS - rawS.length, rawS.length);

          return rs;
      }
      catch (Exception e) {
          throw new AlgorithmException(new SignatureException("Error decoding r and s: " + e.toString()));
      }
  }
  
  public static byte[] unsignedBigIntergerToByteArray(BigInteger bigInteger) {
	  if (bigInteger == null) {
		  return null;
	  }
	  byte[] unsignedIntegerBytes;
	  byte[] integerBytes = bigInteger.toByteArray();
	  if (integerBytes.length > 0 && integerBytes[0] == 0) { //cut off sign byte
		  unsignedIntegerBytes = new byte[integerBytes.length - 1];
		  for (int i = 0; i < unsignedIntegerBytes.length; i++) {
			  unsignedIntegerBytes[i] = integerBytes[i + 1];
		  }
		  return unsignedIntegerBytes; 
	  }
	  unsignedIntegerBytes = integerBytes;
	  return unsignedIntegerBytes;
	  
  }

  /** The URI denoting the signature algorithm used by this adapter. */
  protected String uriString_;

  /** The name of the signature algorithm used by this adapter. */
  protected String algorithmName_;

  /** The key with which a signature is to be verified. */
  protected PublicKey verificationKey_;

  /** The transaction ID to use. */
  protected TransactionId transactionId_;

  /** The ID of an keyEntry used by KeyModule. */
  protected KeyEntryID signatureKeyId_;

  protected KeyModule keyModule_;

  /**
   * Creates a new instance of a Signature Algorithm denoted by an URI.
   * 
   * @param algorithmURI
   *          an URI denoting an signature algorithm.
   * @throws AlgorithmException
   *           if an unsupported algorithm is specified.
   */
  public IXSILSignatureAlgorithmAdapter(final String algorithmURI) throws AlgorithmException {

    if (algorithmURI == null) {
      throw new NullPointerException("Argument \"algorithmURI\" must not be null.");
    }

    String algorithmName = IXSILSignatureAlgorithmAdapter.getAlgorithmName(algorithmURI);

    if (algorithmName == null) {
      Object[] params = { algorithmURI.toString() };
      throw new AlgorithmException("Algorithm.00", params);
    }

    setURI(algorithmURI);
    setAlgorithmName(algorithmName);
    
  }

  /**
   * This method sets the key to be used by the signature operation. This is the
   * verification key.
   * 
   * @param verificationKey
   *          the verification key.
   */
  public void setVerificationKey(PublicKey verificationKey) {
    verificationKey_ = verificationKey;
  }

  public PublicKey getVerificationKey() {
    return verificationKey_;
  }

  /**
   * Set the name of the signature algorithm to be used by this adapter.
   * 
   * @param algorithmName
   *          the name of the signature algorithm to be used by this adapter.
   */
  public void setAlgorithmName(String algorithmName) {
    algorithmName_ = algorithmName;
  }

  /**
   * Get the name of the signature algorithm used by this adapter.
   * 
   * @return the name of the signature algorithm used by this adapter.
   */
  public String getAlgorithmName() {
    return algorithmName_;
  }

  /**
   * Sets the transaction ID to use.
   * 
   * @param transactionId
   *          the transaction ID to use.
   */
  public void setTransactionId(TransactionId transactionId) {
    transactionId_ = transactionId;
  }

  /**
   * Returns the transaction ID to use.
   * 
   * @return the transaction ID to use.
   */
  public TransactionId getTransactionId() {
    return transactionId_;
  }

  /**
   * Set the KeyModule to use with this signature algorithm.
   * 
   * @param keyModule
   *          the KeyModule to use. An AlgorithmException is thrown if keyModule
   *          is null.
   * @throws AlgorithmException
   */
  public void setKeyModule(KeyModule keyModule) throws AlgorithmException {
    if (!(keyModule instanceof KeyModule)) {
      throw new AlgorithmException("Key module must be provided! Algorithm.21");
    }

    keyModule_ = keyModule;
  }

  public KeyModule getKeyModule() {
    return keyModule_;
  }

  /**
   * Sets the id of the keyEntry used by KeyModule. May not be null!
   * 
   * @param keyId
   * @throws AlgorithmException
   */
  public void setKeyId(KeyEntryID keyId) throws AlgorithmException {
    if (keyId == null) {
      throw new AlgorithmException("Key id must be provided! Algorithm.21");
    }

    signatureKeyId_ = keyId;
  }

  public KeyEntryID getKeyId() {
    return signatureKeyId_;
  }

  /**
   * Returns the URI denoting the algorithm of this adapter.
   * 
   * @return an URI denoting the algorithm of this adapter.
   */
  public URI getURI() {
    return uri_;
  }

  /**
   * Sets the URI of the algorithm of this adapter.
   * 
   * @param uri
   *          the URI of this algorithm.
   */
  public void setURI(URI uri) {
    if (uri != null) {
      uri_ = uri;
      uriString_ = uri.toString();
    }
  }

  /**
   * Sets the URI of the algorithm of this adapter.
   * 
   * @param algorithmURI
   *          an URI denoting the algorithm.
   */
  public void setURI(String algorithmURI) {

    if (algorithmURI == null) {
      throw new NullPointerException("Argument \"algorithmURI\" must not be null.");
    }

    uriString_ = algorithmURI;

    try {
      uri_ = new URI(algorithmURI);
    } catch (URIException ex) {
      // malformed URI: leave it unset
      uri_ = null;
    }
  }

  /*
   * The signature algorithms have no parameters.
   */
  public void setParameters(final Element algorithmElement) {

    // no parameters allowed
  }

  /**
   * Produces a DOM-Element representing this algorithm.
   * 
   * @param signatureDOMDoc
   *          a DOM document in which this Element is to be created.
   * @return a DOM-Element representing this algorithm.
   * @throws AlgorithmException
   *           if anything goes wrong converting to a DOM-Element.
   * @see iaik.ixsil.algorithms.Algorithm#toElement(Document)
   */
  public Element toElement(final Document signatureDOMDoc) throws AlgorithmException {

    if (signatureDOMDoc == null) {
      Object[] params = { "signatureDOMDoc" };
      throw new IXSILIllegalArgumentException("IXSILIllegalArgument.01", params);
    }

    if (uri_ == null) {
      throw new AlgorithmException("Algorithm.20");
    }

    Element algorithmDOMElem = signatureDOMDoc.createElementNS(
                                                               "http://www.w3.org/2000/09/xmldsig#",
                                                               IXSILInit
                                                                   .getInitProperty("namespacePrefix.XMLSignature")
                                                                   + "SignatureMethod");

    algorithmDOMElem.setAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Algorithm",
                                    uriString_);

    return algorithmDOMElem;
  }


  /**
   * Uses the key module to sign the content of the input stream and returns the
   * result as stream.
   * 
   * @return the result of the signature process as a stream.
   * @throws AlgorithmException
   *           if anything goes wrong.
   */
  public InputStream sign() throws AlgorithmException {
    
    try {
      
      Set algs = keyModule_.getSupportedSignatureAlgorithms(signatureKeyId_);
      if (!algs.contains(algorithmName_)) {
        throw new AlgorithmException("Algorithm unsupported: " + algorithmName_);
      }
  
      InputStreamSignEngine signEngine = keyModule_.getInputStreamSignEngine(input_, signatureKeyId_,
                                                                             algorithmName_);
      // process the data
      Util.forward(signEngine.getInputStream(), null, null);
      byte[] signatureValue = signEngine.create();
      if (SignatureAlgorithms.ALL_DSA.contains(algorithmName_)) {
          signatureValue = ASN1toRS(signatureValue);
      } 
      InputStream signatureAsStream = new ByteArrayInputStream(signatureValue);
  
      return signatureAsStream;
      
    } catch( UnknownKeyException uke ) {
      throw new AlgorithmException( "Sign:01", uke );    
    } catch( AlgorithmUnavailableException aue) {
      throw new AlgorithmException( "Sign:01", aue );
    } catch( InvalidKeyException ike ) {
      throw new AlgorithmException( "Sign:01", ike );
    } catch( IOException ioe ) {
      throw new AlgorithmException( "Sign:01", ioe );
    }
    
  }

  /**
   * Uses the crypto module to verify the content of the input stream using the
   * key set by a call to <code>setVerificationKey()</code>.
   * 
   * @param signature
   *          stream containing the signature to be verified.
   * @return true if the signature is valid, false otherwise.
   * @throws AlgorithmException
   *           if anything goes wrong.
   */
  public boolean verify(final InputStream signature) throws AlgorithmException {

    // check arguments
    if (signature == null) {
      Object[] params = { "signature" };
      throw new IXSILIllegalArgumentException("IXSILIllegalArgument.01", params);
    }

    if (verificationKey_ == null) {
      throw new AlgorithmException("Algorithm.18");
    }

    if (input_ == null) {
      throw new AlgorithmException("Algorithm.11");
    }

    try {
      CryptoModule cryptoModule = CryptoModuleFactory.getInstance(transactionId_);
      InputStreamVerifyEngine streamVerifier = cryptoModule.getInputStreamVerifyEngine(input_,
                                                                         verificationKey_,
                                                                         algorithmName_);
      // compute the signature Value
      Util.forward(streamVerifier.getInputStream(), null, null);
      byte[] signatureValue = iaik.utils.Util.readStream(signature);
      if (SignatureAlgorithms.ALL_DSA.contains(algorithmName_)) {
        signatureValue = RStoASN1(signatureValue);
      } 
      boolean verified = streamVerifier.verify(signatureValue);
      
      return verified;
    } catch (Exception ex) {
      if (ex instanceof AlgorithmException)
        throw (AlgorithmException)ex;
      throw new AlgorithmException("Algorithm.19", ex);
    }
  }

  public void setVerifierKey(Key verifierKey) {
    if (!(verifierKey instanceof PublicKey)) {
      throw new IXSILRuntimeException("Verification key must be an instance of PublicKey!");
    }
    setVerificationKey((PublicKey) verifierKey);
  }

  public boolean verifierKeyUnknown() {
    return false;
  }
}
