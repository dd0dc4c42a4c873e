/*
 * Wraps a PKCS#11 token as a key module. The constructor builds an IAIK PKCS#11 provider from the
 * configured native module and optional slot, registers it in the JCA provider list, and then
 * reads the token's key store. readKeyStore fills the inherited ID-to-entry table with each
 * private key that has a certificate chain, and selectPrivateKeyEntryID searches that table for
 * the filter-accepted key with the most bits. Signature support is limited to PKCS#11 keys marked
 * for signing. Only the instance whose constructor registered the provider removes it when
 * finalized; clones never do.
 */
package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

class HardwareKeyModule
  extends JCAKeyModule
  implements KeyModule, Cloneable {

  /**
   * The key store type provided by the PKCS#11 provider.
   */
  protected static final String KEY_STORE_TYPE = "PKCS11KeyStore";


  /**
   * Configuration data for this module.
   */
  protected HardwareKeyModuleConfiguration configuration_;

  /**
   * The underlying PKCS#11 provider instance.
   */
  protected IAIKPkcs11 pkcs11Provider_;

  /**
   * Indicates whether the PKCS#11 provider wrapped by
   * this hardware key module has been installed in the Java security
   * providers list.
   * Necessary to properly clean up the providers list when
   * cloning/finalizing.
   */
  protected boolean installedProvider_;

  
  
  /**
   * readKeyStore at the end needs pkcs11Provider_ and configuration_ to be set, so both are
   * assigned before it runs; a null configuration falls back to a default configuration created
   * with null.
   */
  protected HardwareKeyModule (Log log, TransactionId transactionId, HardwareKeyModuleConfiguration configuration)
    throws ConfigurationException {
    super (log, transactionId, null);
    
    if (configuration != null) {
      configuration_ = configuration;
    }
    else {
      configuration_ = new DefaultHardwareKeyModuleConfiguration (null);
    }

    try {
      // install IAIK PKCS#11 provider
      Properties pkcs11Properties = new Properties ();
      // SLOT_ID is added only when a slot is configured, so without it the provider's own slot
      // choice applies.
      pkcs11Properties.put ("PKCS11_NATIVE_MODULE", configuration_.getModuleName());
      String slotID = configuration_.getSlotID();
      if (slotID != null) {
        pkcs11Properties.put ("SLOT_ID", slotID);
      }
      pkcs11Provider_ = new IAIKPkcs11 (pkcs11Properties);
      // The inherited provider list holds exactly this one PKCS#11 provider.
      jcaProviders_ = Arrays.asList (new Provider[] {
        pkcs11Provider_
      });
      // Security.addProvider returns -1 when a provider with the same name is already installed;
      // the flag then stays false, so finalize will not remove that other registration.
      installedProvider_ = (Security.addProvider (pkcs11Provider_) != -1);
    }
    catch (Exception ex) {
      // Every failure while creating or registering the provider, checked or not, is reported as a
      // ConfigurationException.
      throw new ConfigurationException ("Error installing PKCS#11 provider.", ex, getClass().getName() + ":1");
    }
    
    readKeyStore();
  }


  // overrides Object.clone()
  public Object clone () {
    // Clearing the flag means finalizing the clone never removes the provider from the security
    // list; only the constructing instance can.
    HardwareKeyModule clone = (HardwareKeyModule)super.clone();
    clone.installedProvider_ = false;
    return clone;
  }


  /**
   * Chooses, among the given IDs, the entry whose chain the filter accepts and whose key size is
   * largest and positive. Because the comparison is strict, ties keep the first ID in iteration
   * order: accepted sizes 2048, 4096, 4096 select the first 4096 entry. An ID missing from the
   * table aborts the search at once, even if a suitable key was already found.
   */
  public KeyEntryID selectPrivateKeyEntryID (Set keyIDs, CertificateFilter certificateFilter)
    throws UnknownKeyException, UnavailableKeyException {

    if (keyIDs == null) {
      throw new NullPointerException ("Argument \"keyIDs\" must not be null.");
    }
    if (keyIDs.size() <= 0) {
      throw new IllegalArgumentException ("\"keyIDs.size() > 0\" unsatisfied.");
    }
    if (certificateFilter == null) {
      throw new NullPointerException ("Argument \"certificateFilter\" must not be null.");
    }

    // look for a key with a maximum number of bits in the given keyIDs
    int keySize = 0;
    KeyEntryID selectedKeyID = null;
    for (Iterator iter = keyIDs.iterator(); iter.hasNext();) {
      KeyEntryID keyID = (KeyEntryID)iter.next();
      PrivateKeyEntry keyEntry = (PrivateKeyEntry)idToPrivateKeyEntryTable_.get (keyID);
      if (keyEntry == null) {
        String message = "Unknown key in in given key set: " + keyID;
        if (log_ != null) {log_.error (transactionId_, message, null);};
        throw new UnknownKeyException (message, null, getClass().getName() + ":2");
      }
      else {
        if (certificateFilter.accept (keyEntry.getCertificateChain())) {
          int tempKeySize = getPrivateKeyEntry (keyID).getKeySize();
          // Entries reporting a size of 0 or less can never be selected.
          if ((tempKeySize > 0) && (tempKeySize > keySize)) {
            selectedKeyID = keyID;
            keySize = tempKeySize;
          }
        }
      }
    }

    // Reached when every entry was rejected by the filter or reported no positive key size.
    if (selectedKeyID == null) {
      // no key available for the given certificate criteria
      String message = "No suitable key available in given key.";
      if (log_ != null) {log_.error (transactionId_, message, null);};
      throw new UnavailableKeyException (message, null, getClass().getName() + ":3");
    }

    return selectedKeyID;
  }


  // overrides JCAKeyModule.supportsJCASignatureAlgorithm()
  protected boolean supportsJCASignatureAlgorithm (String jcaAlgorithmName, PrivateKey signatureKey) {
    // Keys that are not PKCS#11 private keys, and token keys whose sign attribute is false, are
    // rejected without consulting the superclass algorithm check.
    boolean supported = false;
    // check that the signature key is a PKCS#11 private key
    if (signatureKey instanceof IAIKPKCS11PrivateKey) {
      IAIKPKCS11PrivateKey pkcs11PrivateKey = (IAIKPKCS11PrivateKey)signatureKey;
      iaik.pkcs.pkcs11.objects.PrivateKey pkcs11PrivateKeyObject =
        (iaik.pkcs.pkcs11.objects.PrivateKey)(pkcs11PrivateKey.getKeyObject());
      // check if the key is marked as a signature key
      if (pkcs11PrivateKeyObject.getSign().getBooleanValue()) {
        // do standard check for supported algorithms
        supported = super.supportsJCASignatureAlgorithm (jcaAlgorithmName, signatureKey);
      }
      else {
        supported = false;
      }
    }
    else {
      supported = false;
    }
    return supported;
  }
  
  
  /**
   * Loads the token's key store through this module's provider and adds one entry per private key
   * that has a certificate chain. Secret keys are ignored. Keys without a chain, or whose
   * certificate yields no KeyEntryID, are logged and skipped while the loop continues. Security
   * and I/O errors end the read as a ConfigurationException, each with its own code.
   */
  protected void readKeyStore()
    throws ConfigurationException {

    try {
      if (log_ != null) {
        log_.debug (transactionId_, "Reading PKCS#11 keystore. Provider information: " + pkcs11Provider_.toString(), null);
      }
      
      // instantiate the key store implementation for this device
      KeyStore tokenKeyStore = KeyStore.getInstance (KEY_STORE_TYPE, pkcs11Provider_.getName());
      if (tokenKeyStore == null){
        System.out.println("Got no key store. Ensure that the provider is properly configured and installed.");
        System.exit (0);
      }

      // load the key store from the PKCS#11 token using the
      // configured PIN
      String providerName = pkcs11Provider_.getName();
      // The load stream carries the provider's name as UTF-8 bytes rather than key store data; the
      // configured user PIN is passed alongside it.
      ByteArrayInputStream providerNameInputStream = new ByteArrayInputStream (providerName.getBytes ("UTF-8"));
      char[] pin = configuration_.getUserPIN();
      tokenKeyStore.load (providerNameInputStream, pin);

      // get all key entries available from this token
      for (Enumeration aliases = tokenKeyStore.aliases(); aliases.hasMoreElements();){
        String keyAlias = aliases.nextElement().toString();
        // No key password is given here; the PIN was already supplied to load.
        Key key = tokenKeyStore.getKey (keyAlias, null);
        // do not handle secret keys, only private keys
        if (key instanceof PrivateKey) {
          PrivateKey jcaPrivateKey = (PrivateKey)key;
          Certificate[] certificateChain = tokenKeyStore.getCertificateChain (keyAlias);
          if ((certificateChain != null) && (certificateChain.length > 0)) {
            X509Certificate signerCertificate = (X509Certificate)certificateChain[0];

            iaik.x509.X509Certificate[] iaikCertificateChain = Util.convertCertificateChain (certificateChain);
            // The ID below is built from the first certificate after arranging, so it depends on
            // this step having run.
            iaikCertificateChain = Util.arrangeCertificateChain (iaikCertificateChain, false);
            List certificateChainList = Arrays.asList (iaikCertificateChain);
            PrivateKeyEntryJCAImplementation privateKeyEntry =
              new PrivateKeyEntryJCAImplementation (certificateChainList, jcaPrivateKey);
            KeyEntryID keyID = null;
            try {
              keyID = new KeyEntryIDImplementation (configuration_.getModuleID(), iaikCertificateChain[0]);
            }
            catch (RFC2253NameParserException ex) {
              // cannot create KeyEntryID for given certificate -- skip this entry
              String message = "Error handling certificate in keystore.";
              if (log_ != null) {log_.error (transactionId_, message, ex);};
              // Only this alias is skipped; the remaining aliases are still read.
              continue;
            }

            if (log_ != null) {
              log_.debug (transactionId_, "Found key with ID: " + keyID.toString(), null);
            }

            idToPrivateKeyEntryTable_.put (keyID, privateKeyEntry);
          }
          else {
            String message = "Error: No certificate chain available in configured keystore for key entry with alias: " + keyAlias;
            if (log_ != null) {log_.error (transactionId_, message, null);};
          }
        }
      }

      if (log_ != null) {
        log_.debug (transactionId_, "Reading PKCS#11 keystore finished.", null);
      }

    }
    catch (GeneralSecurityException ex) {
      String message = "Error reading key store.";
      if (log_ != null) {log_.error (transactionId_, message, ex);};
      throw new ConfigurationException (message, ex, getClass().getName() + ":4");
    }
    catch (IOException ex) {
      String message = "Error reading key store.";
      if (log_ != null) {log_.error (transactionId_, message, ex);};
      throw new ConfigurationException (message, ex, getClass().getName() + ":5");
    }
  }


  // overrides Object.finalize()
  protected void finalize() {
    // remove the provider again from the Java security providers list
    if (installedProvider_ && (pkcs11Provider_ != null)) {
      // Removal is by name, so it affects whichever provider is registered under that name.
      Security.removeProvider (pkcs11Provider_.getName());
    }
  }
  
  
}
