package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Reference architecture implementation of the {@link CryptoModule} interface using the
 * Java Cryptography Architecture.
 * It can be configured to use IAIK core providers as well as arbitrary other providers.
 *
 */
class SoftwareCryptoModule
    extends JCACryptoModule
{


/**
 * Names of the IAIK providers, which are not added to the installed security
 * providers again when they appear in the configuration.
 */
    protected final static Set DEFAULT_PROVIDERS = new HashSet(Arrays.asList(new String[] {"IAIK", "IAIK_ECC", "IAIK ECCelerate"}));
  
  
/**
 * The configuration to be used by this object when setting up providers, trust
 * anchors etc.
 *
 */
  protected SoftwareCryptoModuleConfiguration configuration_;


/**
 * The providers to be exclusively used by this object for the actual crypto operations.
 *
 */
  protected Provider[] providers_;
  
  
/**
 * Constructor.
 * If <code>configuration</code> is <code>null</code>,
 * a default configuration is used (see {@link DefaultSoftwareCryptoModuleConfiguration}).
 *
 * @param log
 *    The system-wide logging facility. May be <tt>null</tt> if no logging is desired.
 *
 * @param transactionId
 *    The ID of the current transaction. May be <tt>null</tt> if no ID is available.
 *
 * @param configuration
 *    The configuration of this module.
 */
  protected SoftwareCryptoModule(Log log, TransactionId transactionId, SoftwareCryptoModuleConfiguration configuration) {
    super(log, transactionId);
    
    if (configuration != null) {
      configuration_ = configuration;
    }
    else {
      configuration_ = new DefaultSoftwareCryptoModuleConfiguration(null);
    }
    
    setupProviders();
  }


/**
 * Creates the set of providers for use with this instance, based on the configuration.
 *
 * @throws ConfigurationException
 *    Something went wrong during provider installation.
 */
  protected void setupProviders()
      throws ConfigurationException
  {
    // A null result is only logged here; the IAIK default pair is substituted further down.
    providers_ = configuration_.getProvidersToInstall();
    
    if (providers_ == null) {
      if (log_ != null) {
        log_.warn(transactionId_, "No providers found in configuration", null);
      }
    }
    
  /* Make sure that the IAIK providers are installed. */
    if (!Configurator.areIAIKProvidersInstalled()) {
      // Must run before the lookups below, which return null for providers not registered with
      // Security.
      Configurator.installIaikProviders(null);
    }
    
    // ECCelerate is preferred; the older IAIK_ECC is the fallback. If neither is installed,
    // eccProvider stays null and that null ends up in providers_.
    Provider eccProvider = Security.getProvider("IAIK ECCelerate");
    
    if (eccProvider == null) {
      eccProvider = Security.getProvider("IAIK_ECC");
    }
    
    if (providers_ == null) {
    /* No provider configured. Default to IAIK. */
      providers_ = new Provider[2];
      // Default order puts IAIK first, so engine lookups try it before the ECC provider.
      providers_[0] = Security.getProvider("IAIK");
      providers_[1] = eccProvider;
    }
    else {
    /* The configuration defines one or more providers. */
      boolean iaikJCE = false;
      boolean iaikECC = false;
      
      int providerCount = providers_.length;
      // Two extra slots for IAIK and ECC, reduced by one for each of them already configured.
      // Example: three configured providers with IAIK among them gives 3 + 2 - 1 = 4 slots.
      int providerArrayLength = providerCount + 2;  // by default, also install IAIK + ECC
      
      for (int i=0; i < providerCount; i++) {
        try {
          Provider provider = providers_[i];
          
          String providerName = provider.getName();

          if (providerName.equals("IAIK")) {
            iaikJCE = true;
            
            --providerArrayLength;  // do not install IAIK again
          }
          else if (providerName.equals("IAIK ECCelerate") || providerName.equals("IAIK_ECC")) {
            // The ECC slot is freed only once, even when both IAIK_ECC and IAIK ECCelerate are
            // configured.
            if (!iaikECC) {
              --providerArrayLength;  // do not install ECC again
            }
            
            iaikECC = true;
          }
          
          // The IAIK providers are left to Configurator above; only foreign providers are
          // registered, and a provider whose name is already registered is not added again by
          // Security.
          if (!DEFAULT_PROVIDERS.contains(provider.getName())) {
            Security.addProvider(provider);
          }
        }
        catch (Exception ex) {
          // A null entry or a rejected addProvider ends up here and aborts construction.
          throw new ConfigurationException("Could not install configured crypto provider: " + providers_[i], ex, getClass().getName() + ":1");
        }
      }
      
      // When both IAIK and ECC are already configured, the configured array is kept unchanged.
      if (!iaikJCE || !iaikECC) {
      /* Install IAIK and/or ECC providers. */
        Provider[] providers = new Provider[providerArrayLength];
        int begin = 0;
        
        if (!iaikJCE) {
          // Missing IAIK providers are prepended, so they take precedence over the configured ones
          // in every lookup.
          providers[begin] = Security.getProvider("IAIK");
          ++begin;
        }
        
        if (!iaikECC) {
          providers[begin] = eccProvider;
          ++begin;
        }
        
        for (int j=0; j < providerCount; j++) {
          // Configured providers keep their relative order after the prepended ones.
          providers[begin + j] = providers_[j];
        }
        
        providers_ = providers;
      }
    }
  }


/**
 * {@inheritDoc}
 *
 * @param algorithmName  {@inheritDoc}
 *
 * @return A message digest engine for the specified algorithm.
 *
 * @throws NullPointerException
 *    A <code>null</code> value has been provided as an algorithm name.
 *
 * @throws AlgorithmUnavailableException
 *    The requested hash algorithm is either unknown or unavailable.
 *
 * @see MessageDigest
 */
  protected MessageDigest getMessageDigestEngine(String algorithmName)
      throws AlgorithmUnavailableException
  {
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }
    
    // Unknown names map to null rather than throwing, hence the check below.
    String jcaAlgorithmName = Util.getJCAStandardHashName(algorithmName);
    
    if (jcaAlgorithmName == null) {
      throw new AlgorithmUnavailableException("The requested hash algorithm is unknown: " + algorithmName, null, getClass().getName() + ":2");
    }
    
    return getJCAMessageDigestEngine(jcaAlgorithmName);
  }


/**
 * Obtains a {@link MessageDigest} instance from the first available provider in
 * {@link #providers_} for the specified algorithm.
 *
 * @param jcaAlgorithmName
 *    The name of the hash algorithm. Must be a <b>JCA</b> standard name.
 *
 * @return A message digest engine for the specified algorithm.
 *
 * @throws AlgorithmUnavailableException
 *    The requested hash algorithm is either unknown or unavailable.
 *
 * @see MessageDigest
 */
  protected MessageDigest getJCAMessageDigestEngine(String jcaAlgorithmName)
      throws AlgorithmUnavailableException
  {
    MessageDigest hashEngine = null;
    
    // Providers are tried in array order and the first hit wins, so the order in providers_
    // decides which implementation is used.
    for (int i=0; i < providers_.length; i++) {
      try {
        // Lookup goes by provider name, so a provider absent from the Security registry fails with
        // NoSuchProviderException even though it sits in providers_.
        hashEngine = MessageDigest.getInstance(jcaAlgorithmName, providers_[i].getName());
        
        break;  // terminate loop if algorithm has been found
      }
      catch (NoSuchAlgorithmException ex) {
      // ignore - continue with next provider
      }
      catch (NoSuchProviderException ex) {
        // An unregistered provider is logged and skipped, not fatal; only running out of providers
        // is.
        String message = "Provider unavailable: " + providers_[i].getName();
        
        if (log_ != null) {
          log_.error(transactionId_, message, ex);
        }
      }
    }
    
    if (hashEngine == null) {
      throw new AlgorithmUnavailableException("The requested JCA hash algorithm is unavailable: " + jcaAlgorithmName, null, getClass().getName() + ":3");
    }
    
    return hashEngine;
  }


/**
 * {@inheritDoc}
 *
 * @param algorithmName  {@inheritDoc}
 *
 * @return A signature engine for the specified algorithm.
 *
 * @throws NullPointerException
 *    A <code>null</code> value has been provided as an algorithm name.
 *
 * @throws AlgorithmUnavailableException
 *    The requested signature algorithm is either unknown or unavailable.
 *
 * @see Signature
 */
  protected Signature getSignatureEngine(String algorithmName)
      throws AlgorithmUnavailableException
  {
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }
    
    String jcaAlgorithmName = Util.getJCAStandardSignatureName(algorithmName);
    
    if (jcaAlgorithmName == null) {
      // This uses the same error code suffix ":3" as the digest lookup failure.
      throw new AlgorithmUnavailableException("The requested signature algorithm is unknown: " + algorithmName, null, getClass().getName() + ":3");
    }
    
    return getJCASignatureEngine(jcaAlgorithmName);
  }


/**
 * {@inheritDoc}
 *
 * @param algorithmName  {@inheritDoc}
 *
 * @return A raw signature engine for the specified algorithm.
 *
 * @throws NullPointerException
 *    A <code>null</code> value has been provided as an algorithm name.
 *
 * @throws AlgorithmUnavailableException
 *    The requested raw signature algorithm is either unknown or unavailable.
 *
 * @see Signature
 */
  protected Signature getRawSignatureEngine(String algorithmName)
      throws AlgorithmUnavailableException
  {
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }
    
    String jcaAlgorithmName = Util.getJCAStandardRawSignatureName(algorithmName);
    
    if (jcaAlgorithmName == null) {
      throw new AlgorithmUnavailableException("The requested raw signature algorithm is unknown: " + algorithmName, null, getClass().getName() + ":4");
    }
    
    // Raw signature names resolve through the same engine lookup as ordinary signatures.
    return getJCASignatureEngine(jcaAlgorithmName);
  }


/**
 * Returns an instance of the signature engine for the specified algorithm from the
 * first available provider in {@link #providers_}.
 *
 * @param jcaAlgorithmName
 *    The name of the algorithm. Must be a <b>JCA</b> standard name.
 *
 * @return A signature engine for the specified algorithm.
 *
 * @throws NullPointerException
 *    A <code>null</code> value has been provided as an algorithm name.
 *
 * @throws AlgorithmUnavailableException
 *    The requested signature algorithm is either unknown or unavailable.
 *
 * @see Signature
 */
  protected Signature getJCASignatureEngine(String jcaAlgorithmName)
      throws AlgorithmUnavailableException
  {
    if (jcaAlgorithmName == null) {
      throw new NullPointerException("Argument \"jcaAlgorithmName\" must not be null.");
    }
    
    Signature signatureEngine = null;
    
    for (int i=0; i < providers_.length; i++) {
      try {
        // The same first-match-in-order rule applies as for message digests.
        signatureEngine = Signature.getInstance(jcaAlgorithmName, providers_[i].getName());
        
        break;  // terminate loop if algorithm has been found
      }
      catch (NoSuchAlgorithmException ex) {
      // ignore - continue with next provider
      }
      catch (NoSuchProviderException ex) {
        String message = "Provider unavailable: " + providers_[i].getName();
        
        if (log_ != null) {
          log_.error(transactionId_, message, ex);
        }
      }
    }
    
    if (signatureEngine == null) {
      throw new AlgorithmUnavailableException("The requested JCA signature algorithm is unavailable: " + jcaAlgorithmName, null, getClass().getName() + ":5");
    }
    
    return signatureEngine;
  }


/**
 * {@inheritDoc}
 *
 * @param publicKey  {@inheritDoc}
 *
 * @return <code>publicKey</code>
 */
// Javadoc is inherited.
  protected PublicKey translateKey(PublicKey publicKey)
      throws AlgorithmUnavailableException
  {
    // Software providers can use the key as given, so no conversion is done.
    return publicKey;
  }


/**
 * {@inheritDoc}
 *
 * This implementation uses the providers installed during object construction for
 * the actual provider list comparison.
 *
 * @param supportingProviders  {@inheritDoc}
 *
 * @return {@inheritDoc}
 */
// Javadoc is inherited.
  public boolean isSupported(Provider[] supportingProviders)
  {
    for (int i=0; i < supportingProviders.length; i++) {
      for (int j=0; j < providers_.length; j++) {
        // Any single overlap between the two lists is enough. Comparison uses Provider.equals, and
        // a null in supportingProviders or providers_ makes this throw.
        if (providers_[j].equals(supportingProviders[i])) {
          return true;
        }
      }
    }
    
    return false;
  }


}
