/*
 * Adapts IXSIL's digest algorithm interface to the server's crypto module. A static table maps XML
 * signature digest URIs to JCA digest names, and its inverse answers the reverse lookup. The
 * constructor accepts only URIs in that table and stores both the URI and the JCA name. digest()
 * runs the inherited input through a hash engine taken from CryptoModuleFactory for the
 * transaction id set beforehand, then returns the hash bytes as a stream. toElement writes a
 * DigestMethod element whose Algorithm attribute is the stored URI.
 */
package iaik.server.modules.xml;

import iaik.io.utils.Util;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.InputStreamHashEngine;
import iaik.servertools.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IXSILDigestAlgorithmAdapter
  extends DigestAlgorithm {

  
  // the bi-directional mapping between IXSIL algorithm URIs and JCA
  // algorithm names
  protected static Map ixsilAlgorithmNamesMap_ = new Hashtable (90);

  static {
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1");

    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224");
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256");
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384");
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512");

    // note that MD-5 and MD-2 are unsecure and should be avoided if possible
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2001/04/xmldsig-more#md5", "MD5");
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2001/04/xmldsig-more#md2", "MD2");
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2000/09/xmldsig-more#ripemd128", "RIPEMD128");
    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2001/04/xmlenc#ripemd160", "RIPEMD160");

    ixsilAlgorithmNamesMap_.put ("http://www.w3.org/2007/05/xmldsig-more#whirlpool", "WHIRLPOOL");
  }
  
  
  /**
   * Static initializers run in textual order, so this inversion sees the fully filled name table
   * above; every JCA name there is distinct, so each maps back to one URI.
   */
  protected static Map ixsilAlgorithmURIMap_ = CollectionUtils.invert (ixsilAlgorithmNamesMap_);

  
  /**
   * Returns null for an unlisted URI; the constructor relies on that to reject it. For example,
   * the xmlenc#sha256 URI yields "SHA-256".
   */
  public static String getAlgorithmName (String signatureAlgorithmURI) {
    return (String)ixsilAlgorithmNamesMap_.get (signatureAlgorithmURI);
  }
  
  
  public static String getAlgorithmURI (String signatureAlgorithmName) {
    return (String)ixsilAlgorithmURIMap_.get (signatureAlgorithmName);
  }

  
  protected String uriString_;
  protected String algorithmName_;
  
  protected TransactionId transactionId_;

  
  public IXSILDigestAlgorithmAdapter (String algorithmURI)
    throws AlgorithmException {

    if (algorithmURI == null) {
      throw new NullPointerException ("Argument \"algorithmURI\" must not be null.");
    }

    String algorithmName = getAlgorithmName (algorithmURI);
    if (algorithmName == null) {
      throw new AlgorithmException ("Algorithm.00", new Object[] {algorithmURI.toString()});
    }
    
    setURI (algorithmURI);
    setAlgorithmName (algorithmName);
  }


  public void setAlgorithmName (String algorithmName) {
    algorithmName_ = algorithmName;
  }
  
  
  public String getAlgorithmName() {
    return algorithmName_;
  }
  
  
  public void setTransactionId (TransactionId transactionId) {
    transactionId_ = transactionId;
  }
  
  
  public TransactionId getTransactionId() {
    return transactionId_;
  }

  
  public URI getURI() {
    return uri_;
  }
  
  
  public void setURI (URI uri) {
    // A null URI is ignored, so the previous URI and its string form are kept.
    if (uri != null) {
      uri_ = uri;
      uriString_ = uri.toString();
    }
  }
  
  
  public void setURI (String algorithmURI) {
    if (algorithmURI == null) {
      throw new NullPointerException ("Argument \"algorithmURI\" must not be null.");
    }

    // The string form is kept even if it cannot be parsed; uri_ is then null, which makes
    // toElement throw.
    uriString_ = algorithmURI;
    try {
      uri_ = new URI (algorithmURI);
    }
    catch (URIException ex) {
      uri_ = null;
    }
  }
  
  
  public Element toElement (Document signatureDOMDoc)
    throws AlgorithmException {
    Utils.checkArgForNull (signatureDOMDoc, "signatureDOMDoc");
    
    // uri_ is null only when a string URI failed to parse or was never set.
    if (uri_ != null) {
      Element algorithmDOMElem;
      algorithmDOMElem = signatureDOMDoc.createElementNS ("http://www.w3.org/2000/09/xmldsig#", IXSILInit.getInitProperty ("namespacePrefix.XMLSignature") + "DigestMethod");
      
      algorithmDOMElem.setAttributeNS (IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_, "Algorithm", uri_.toString());
      return algorithmDOMElem;
    }
    else {
      throw new AlgorithmException ("Algorithm.20");
    }
  }
  
  
  // overrides DigestAlgorithm.digest()
  public InputStream digest()
    throws AlgorithmException {
    
    // The inherited input must be set before digest() is called.
    if (input_ == null) {
      throw new AlgorithmException ("Algorithm.01");
    }
     
    try {
      // retrieve a CryptoModule and digest according to input
      CryptoModule cryptoModule = CryptoModuleFactory.getInstance (transactionId_);

      // get a single-use hash engine for the given algorithm
      InputStreamHashEngine streamHasher = cryptoModule.getInputStreamHashEngine (input_, algorithmName_);
      // force hashing operation by reading complete digest stream
      Util.forward (streamHasher.getInputStream(), null, null);
      // retrieve raw hash value already computed during processing
      // of input
      byte[] digestValue = streamHasher.getHash();
      // The hash is available only because the engine's stream was read to its end just above.
      InputStream digestStream = new ByteArrayInputStream (digestValue);
      return digestStream;
    }
    catch (Exception ex) {
      // AlgorithmExceptions pass through unchanged; any other failure is wrapped with code
      // Algorithm.02.
      if (ex instanceof AlgorithmException) {
        throw (AlgorithmException)ex;
      }
      else {
        throw new AlgorithmException ("Algorithm.02", ex);
      }
    }
  }
  
  
}
