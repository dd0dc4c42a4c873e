/*
 * Sets up the server components from a ConfigurationData object in a fixed order: common logging
 * through the PKI configurator, then the XML security provider and local URI resolving, then an
 * X509 extension registration, then the PKI, crypto and key modules. The static init method drives
 * everything, and each protected helper installs one global factory or setting. Failures from the
 * PKI layer are rethrown as ConfigurationException with distinct identifier strings. Null
 * arguments raise NullPointerException.
 */
package iaik.server;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.server.modules.crypto.CompositeCryptoModuleConfiguration;
import iaik.server.modules.crypto.CompositeCryptoModuleFactory;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.DefaultSoftwareCryptoModuleConfiguration;
import iaik.server.modules.keys.CompositeKeyModuleConfiguration;
import iaik.server.modules.keys.CompositeKeyModuleFactory;
import iaik.server.modules.keys.KeyModuleFactory;
import iaik.server.modules.xml.MOAXSecProvider;
import iaik.servertools.PublicAuthorityIdentifier;
import iaik.x509.X509Extensions;
import iaik.xml.crypto.utils.DOMUtilsLS;

import java.util.ArrayList;
import java.util.List;

public class Configurator
{

// --- Constants for Core Modul Composition ---
protected static final String ROOT_KEY_MODULE_ID = "ConfiguredCompositeModule";

/** Name of system property indicating the protocol handler packages. */
public static final String PROTOCOL_HANDLER_PROPERTY_NAME =
  "java.protocol.handler.pkgs";


/** LDAP protocol handler package is <i>iaik.pki</i>. */
public static final String LDAP_PROTOCOL_HANDLER = "iaik.pki";

public static final char PIPE_CHAR = '|';



//--------------------------------------------------------------------------
// --- CONSTRUCTION ---



/**
 * Protected constructor to hide implicit public one.
 */
protected Configurator(){}





//--------------------------------------------------------------------------
public static void init (final ConfigurationData config,
                         final TransactionId transactionId)
  throws ConfigurationException
{
  // A null config is rejected before any global state is touched.
  if (config == null) {
    throw new NullPointerException ("Config data must not be null");
  }

  // Logging is configured first, so the log fetched for the XML provider below is obtained after
  // the logger configuration has been applied; a PKIException here stops init before any module is
  // installed.
  try{
    iaik.pki.Configurator.initCommon (config.getLoggerConfig(), transactionId);      
  } catch (PKIException e) {
    throw new ConfigurationException ("Configuration error.", e, "iaik.server.Configurator:1");
  }
  
  initXSect (LogFactory.getLog ("init-xsect"), transactionId);  

  // Maps the PublicAuthorityIdentifier OID to its class in the X509 extension registry.
  X509Extensions.register (PublicAuthorityIdentifier.oid,  PublicAuthorityIdentifier.class);
  
  // A null PKI configuration throws NullPointerException inside initPkiModule, after logging, the
  // XML provider and the extension registration are already set up.
  initPkiModule (config.getPKIConfiguration(), transactionId);
  
  // Both module lists must be non-null; an empty crypto list still yields the software module, and
  // an empty key list yields a composite factory built from null.
  initCryptoModule (config.getCryptoModuleConfigurations(),
                    transactionId);

  initKeyModule (config.getKeyModuleConfigurations(),
                 transactionId);
  
}




/** Configures the PKI module. 
 * @throws ConfigurationException
 */
protected static void initPkiModule (final PKIConfiguration pkiConfiguration,
                                     TransactionId transactionId)
  throws ConfigurationException
{
  if (pkiConfiguration == null) {
    throw new NullPointerException ("PKI configuration must not be null");
  }
  
  try {
    PKIFactory.getInstance().configure (pkiConfiguration, transactionId);
  }catch(PKIException e) {  
    // Identifier ending in 2 separates PKI module failures from the logging failure tagged 1.
    throw new ConfigurationException 
      ("PKI configuration failed", e, "iaik.server.Configurator:2");
  }
} // initPkiModule





protected static void initCryptoModule 
  (final List/*CryptoModuleConfiguration*/ cryptoModuleConfigurations,
   TransactionId transactionId)
  throws ConfigurationException
{
  if (cryptoModuleConfigurations == null) {
    throw new NullPointerException
      ("Argument \"cryptoModuleConfigurations\" must not be null.");
  }

  // Capacity is size + 1 because exactly one extra entry is appended. Example: two configured
  // modules give a list of three, with the software module at index 2, so it is tried last.
  final List actualCryptoModuleConfigurations = 
    new ArrayList (cryptoModuleConfigurations.size() + 1);
  // The caller's list is copied, so the append below never changes the list returned by
  // ConfigurationData.
  actualCryptoModuleConfigurations.addAll
    (cryptoModuleConfigurations);
  // always add sw module configuration at the end of the list of configs:
  actualCryptoModuleConfigurations.add
    (new DefaultSoftwareCryptoModuleConfiguration (null));
  
  // Anonymous composite configuration whose getModuleConfigurations returns the copied list
  // captured here.
  final CompositeCryptoModuleConfiguration moduleConfiguration = 
    new CompositeCryptoModuleConfiguration()
    {
      protected final List CONFIGURATION = 
          actualCryptoModuleConfigurations;
      
      public List getModuleConfigurations ()
      {
        return CONFIGURATION;
      } // getModuleConfigurations
    };
    final CompositeCryptoModuleFactory compositeCryptoModuleFactory = 
     new CompositeCryptoModuleFactory 
       (moduleConfiguration);
    
    // Installs the composite as the global crypto module factory, replacing whatever was
    // configured before.
    CryptoModuleFactory.configure
      (compositeCryptoModuleFactory);
} // initCryptoModule





protected static void initKeyModule 
  (final List/*KeyModuleConfiguration*/ keyModuleConfigurations,
   TransactionId transactionId)
  throws ConfigurationException
{
  if (keyModuleConfigurations == null) {
    throw new NullPointerException
      ("Argument \"keyModuleConfigurations\" must not be null.");
  }
  
  // size() is never negative, so this is true only for an empty list.
  boolean noKeyModuleConfigured = 
    keyModuleConfigurations.size() <= 0;
  
  // With no key module configurations the composite configuration is null rather than an object
  // holding an empty list.
  final CompositeKeyModuleConfiguration moduleConfiguration = noKeyModuleConfigured ? 
      null :
        new CompositeKeyModuleConfiguration()
        {
          // Holds a reference to the caller's list, not a copy as in the crypto path, so later
          // changes to that list show through getModuleConfigurations.
          protected final List CONFIGURATION = keyModuleConfigurations;
          
          protected List moduleNames_;
          
          public String getModuleID ()
          {
            // Every key composite built here reports the fixed ROOT_KEY_MODULE_ID.
            return ROOT_KEY_MODULE_ID;
          } // getModuleID
          
          
          public List getModuleConfigurations ()
          {
            return CONFIGURATION;
          } // getModuleConfigurations
                  
        };
    
   final CompositeKeyModuleFactory compositeKeyModuleFactory = new CompositeKeyModuleFactory(moduleConfiguration);
   // KeyModuleFactory is configured on every init call, also when the composite configuration is
   // null.
   KeyModuleFactory.configure(compositeKeyModuleFactory);      
}





/** Initializes the MOA XSec provider and sets the local URI resolving
 * system property to <code>true</code>.
 *
 * @param logger the logger to log to.
 * @param tid the transaction id to be used for logging.
 */
protected static void initXSect (Log logger, TransactionId tid)
{
  // The provider is initialised before the property is set; the property is a JVM-wide system
  // property, not scoped to this server.
  MOAXSecProvider.init (logger, tid);

  // enable XSECT-conform resolving of local URI:
  System.setProperty (DOMUtilsLS.ADAPT_SYSTEM_ID_PROP, "true");
} // initXSect


} // class Configurator
