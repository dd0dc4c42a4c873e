package iaik.server.modules.xml;

import iaik.ixsil.exceptions.KeyProviderException;
import iaik.ixsil.exceptions.RetrievalMethodException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.keyinfo.retrieval.KeyProviderImplRetrievalMethod;
import iaik.ixsil.keyinfo.retrieval.RetrievalMethod;
import iaik.ixsil.keyinfo.x509.X509Data;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class ExtendedKeyProviderImplRetrievalMethod
  extends KeyProviderImplRetrievalMethod {
  
  protected KeyProviderImplSimpleX509Data keyProviderX509Data_;
  protected Key verifierKey_;

  
  public Vector getX509CertificateChains() {
    if (keyProviderX509Data_ == null) {
      // if an exception occurs the cached X509Data stays null
      try {
        parseRetrievalMethod();
      }
      catch (KeyProviderException ex) {
        // can be safely ignored since it means an empty collection
      }
    }
    
    Vector certificateChains;
    if (keyProviderX509Data_ != null) {
      certificateChains = keyProviderX509Data_.getX509CertificateChains();
    }
    else {
      certificateChains = new Vector ();
    }
    
    return certificateChains;
  }
 
  
  // overrides KeyProviderImplRetrievalMethod.getVerifierKey()
  public Key getVerifierKey() throws KeyProviderException {
    parseRetrievalMethod();
    return verifierKey_;
  }
  
  
  protected void  parseRetrievalMethod() throws KeyProviderException {
    if ((verifierKey_ == null) || (keyProviderX509Data_ == null)) {
      // nothing accessed before, so now parse the retrieval methods
      // available for this key info
      if (retrievalMethods_.size() == 0) {
        throw new KeyProviderException ("KeyProvider.20");
      }
      
      Vector keyValueRMs = new Vector ();
      Vector x509DataRMs = new Vector ();
      Vector x509RMs = new Vector ();
      
      // sort the retrieval methods into the three accepted types and
      // put each type in its own Vector
      for (int i = 0; i < retrievalMethods_.size(); i++) {
        RetrievalMethod currentRM = (RetrievalMethod)retrievalMethods_.get (i);
        
        if (currentRM.refersToDSAKeyValue() || currentRM.refersToRSAKeyValue()) {
          keyValueRMs.add (currentRM);
        }
        else if (currentRM.refersToX509Data()) {
          x509DataRMs.add (currentRM);
        }
        else if (currentRM.refersToRawX509Certificate()) {
          x509RMs.add (currentRM);
        }
      }
      
      // build the verifier key ...
      Key verifierKey = null;
      
      // that's the best option so try to obtain public key first
      for (int i = 0; i < keyValueRMs.size(); i++) {
        try {
          RetrievalMethod currentRM = (RetrievalMethod)keyValueRMs.get (i);
          if (currentRM.refersToRSAKeyValue()) {
            verifierKey = currentRM.toRSAPublicKey();
          }
          else {
            verifierKey = currentRM.toDSAPublicKey();
          }
        }
        catch (RetrievalMethodException e) {        // log if problems obtaining keyValue
          if (iaik.ixsil.init.IXSILInit.getPrintDebugLog()) {
            iaik.ixsil.init.IXSILInit.getDebugLogPrintStream().println ("Warning: Failed to process " + ((i + 1) + ". (R|D)SAKeyValue RetrievalMethod hint:"));
            iaik.ixsil.init.IXSILInit.getDebugLogPrintStream().println ("  " + e.getMessage());
          }        // if
        }        // catch
      }        // for i

      // other option is raw X509 certificate(s)
      KeyProviderImplSimpleX509Data keyProviderX509Data = new KeyProviderImplSimpleX509Data();
      Vector x509Certificates = new Vector (4);
      
      for (int i = 0; i < x509RMs.size(); i++) {
        RetrievalMethod currentRM = (RetrievalMethod)x509RMs.get (i);

        try {
          X509Certificate currentCert = currentRM.toX509Certificate();
          x509Certificates.add (currentCert);
        }
        catch (RetrievalMethodException e) {    // log if problems obtaining certificate
          if (iaik.ixsil.init.IXSILInit.getPrintDebugLog()) {
            iaik.ixsil.init.IXSILInit.getDebugLogPrintStream().println ("Warning: Failed to process " + ((i + 1) + ". rawX509Certificate RetrievalMethod hint:"));
            iaik.ixsil.init.IXSILInit.getDebugLogPrintStream().println ("  " + e.getMessage());
          }        // if
        }  // catch
      }        // for i
      
      int chainLength = x509Certificates.size();
      if (chainLength > 0) {
        X509Certificate[] certificateChain = (X509Certificate[])x509Certificates.toArray (new X509Certificate[chainLength]);
        keyProviderX509Data.addX509CertificateChain (certificateChain);
      }        // if chainLength > 0
      
      // final option is a full blown X509Data object
      x509Certificates = new Vector (4);
      
      for (int i = 0; i < x509DataRMs.size(); i++) {
        RetrievalMethod currentRM = (RetrievalMethod)x509DataRMs.get (i);
        try {
          X509Data x509Data = currentRM.toX509Data();
          int hintNumber = x509Data.getHintNumber();
          
          for (int j = 0; j < hintNumber; j++) {
            Object x509DataObject = x509Data.getHintAt (j);
            
            if (x509DataObject instanceof X509Certificate) {
              x509Certificates.add (x509DataObject);
            }        // if
          }        // for j
          
        } catch (RetrievalMethodException e) {    // log if problems obtaining certificate
          if (iaik.ixsil.init.IXSILInit.getPrintDebugLog()) {
            iaik.ixsil.init.IXSILInit.getDebugLogPrintStream().println ("Warning: Failed to process " + ((i + 1) + ". X509Data RetrievalMethod hint:"));
            iaik.ixsil.init.IXSILInit.getDebugLogPrintStream().println ("  " + e.getMessage());
          }        // if
        }        // catch
      }        // for i
      
      chainLength = x509Certificates.size();
      if (chainLength > 0) {
        X509Certificate[] certificateChain = (X509Certificate[])x509Certificates.toArray (new X509Certificate[chainLength]);
        keyProviderX509Data.addX509CertificateChain (certificateChain);
      }        // if chainLength > 0
      
      // finally check if we have any keys now
      if (verifierKey == null) {
        // we have no key, so check if we have any certificates ...
        if (keyProviderX509Data.getX509CertificateChains().size() == 0) {
          throw new KeyProviderException ("KeyProvider.13", new Object[] {"RetrievalMethod"});
        }
        else {
          // ok, we have certificates, so let's try to get the key
          // from them
          try {
            verifierKey = keyProviderX509Data.getVerifierKey();
          }
          catch (KeyProviderException e) {
            // we couldn't find no key, so tell the user
            throw new KeyProviderException ("KeyProvider.13", new Object[] {"RetrievalMethod"}, e);
          }        // try-catch
        }        // if
      }
      else {
        // we have already got a key, just try to check if we can
        // get a key from the X509Data
        Key x509VerifierKey;
        try {
          x509VerifierKey = keyProviderX509Data.getVerifierKey();
        }
        catch (KeyProviderException e) {
          x509VerifierKey = null;
        }        // try-catch
        
        if ((x509VerifierKey != null) && !x509VerifierKey.equals (verifierKey)) {
          // this is an inconsistent RetrievalMethod, so tell the user
          throw new KeyProviderException ("KeyProvider.13", new Object[] {"RetrievalMethod"}, null);
        }        // if
      }        // if
      // now we have a key, so cache it
      verifierKey_ = verifierKey;
      keyProviderX509Data_ = keyProviderX509Data;
    }        // if
  }        // parseRetrievalMethod
}        // ExtendedKeyProviderImplRetrievalMethod
