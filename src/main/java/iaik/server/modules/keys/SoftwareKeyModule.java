package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * A key module holding the private keys of a key store file (PKCS#12, JKS, ...). The keys are
 * used with any installed JCA provider that supports them.
 *
 */
class SoftwareKeyModule
  extends JCAKeyModule
  implements KeyModule, Cloneable {

  /**
   * Configuration data for this module.
   */
  protected SoftwareKeyModuleConfiguration configuration_;

  /**
   * Reads the key store of the configuration.
   *
   * @param log the log, may be <CODE>null</CODE>.
   * @param transactionId the transaction ID, may be <CODE>null</CODE>.
   * @param configuration the configuration; <CODE>null</CODE> for the default configuration.
   * @exception ConfigurationException if the key store cannot be read.
   */
  protected SoftwareKeyModule (Log log, TransactionId transactionId, SoftwareKeyModuleConfiguration configuration)
    throws ConfigurationException {
    super (log, transactionId, null);

    if (configuration != null) {
      configuration_ = configuration;
    }
    else {
      configuration_ = new DefaultSoftwareKeyModuleConfiguration (null);
    }

    // the raw and plain signature algorithms are offered by these providers only
    if (!Configurator.areIAIKProvidersInstalled()) {
      Configurator.installIaikProviders (transactionId);
    }

    readKeyStore();
  }


  /**
   * Reads the private key entries of the key store into the key table.
   *
   * @exception ConfigurationException if the key store cannot be read.
   */
  protected void readKeyStore()
    throws ConfigurationException {

    String location = configuration_.getKeyStoreLocation();
    try {
      if (location == null) {
        throw new IOException ("No key store configured.");
      }
      KeyStore keyStore = KeyStore.getInstance (configuration_.getKeyStoreType());
      char[] password = configuration_.getKeyStorePassword();
      InputStream keyStoreStream = new FileInputStream (location);
      try {
        keyStore.load (keyStoreStream, password);
      }
      finally {
        keyStoreStream.close();
      }

      for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements();) {
        String keyAlias = (String)aliases.nextElement();
        if (!keyStore.isKeyEntry (keyAlias)) {
          continue;
        }
        Key key = keyStore.getKey (keyAlias, password);
        Certificate[] certificateChain = keyStore.getCertificateChain (keyAlias);
        if (!(key instanceof PrivateKey) || (certificateChain == null) || (certificateChain.length == 0)) {
          String message = "No private key with certificate chain in key store entry with alias: " + keyAlias;
          if (log_ != null) {log_.error (transactionId_, message, null);};
          continue;
        }

        iaik.x509.X509Certificate[] iaikCertificateChain =
          Util.arrangeCertificateChain (Util.convertCertificateChain (certificateChain), false);
        try {
          KeyEntryID keyID = new KeyEntryIDImplementation (configuration_.getModuleID(), iaikCertificateChain[0]);
          idToPrivateKeyEntryTable_.put (keyID,
            new PrivateKeyEntryJCAImplementation (Arrays.asList (iaikCertificateChain), (PrivateKey)key));
          if (log_ != null) {
            log_.debug (transactionId_, "Found key with ID: " + keyID, null);
          }
        }
        catch (RFC2253NameParserException ex) {
          String message = "Error handling certificate in keystore.";
          if (log_ != null) {log_.error (transactionId_, message, ex);};
        }
      }
    }
    catch (GeneralSecurityException ex) {
      String message = "Error reading key store: " + location;
      if (log_ != null) {log_.error (transactionId_, message, ex);};
      throw new ConfigurationException (message, ex, getClass().getName() + ":1");
    }
    catch (IOException ex) {
      String message = "Error reading key store: " + location;
      if (log_ != null) {log_.error (transactionId_, message, ex);};
      throw new ConfigurationException (message, ex, getClass().getName() + ":2");
    }
  }

}
