package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.algorithms.RawSignatureAlgorithms;
import iaik.server.modules.algorithms.SignatureAlgorithms;
import iaik.server.modules.crypto.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Abstract base class for all JCA based key modules.
 *
 */
abstract class JCAKeyModule extends TransactionLogger implements KeyModule {

  /**
   * The JCA signature engine type. 
   */
  protected static final String JCA_SIGNATURE_TYPE = "Signature";

  /**
   * The List with supported JCA providers.
   */
  protected List jcaProviders_;

  /**
   * A Hashtable for mapping IDs to PrivateKeyEntries. Type of keys is KeyEntryID, type of values is PrivateKeyEntry.
   */
  protected Hashtable idToPrivateKeyEntryTable_;

  /**
   * This table holds the signature algorithms supported by the loaded keys. Type of keys is KeyEntryID, type of values
   * is Set with strings naming the supported algorithms.
   */
  protected Hashtable supportedSignatureAlgorithms_;

  /**
   * This table holds the raw signature algorithms supported by the loaded keys.
   * Type of keys is KeyEntryID, type of values is Set with Strings naming the supported algorithms.
   */
  protected Hashtable supportedRawSignatureAlgorithms_;

  /**
   * Creates a new object. Constructor for derived classes.
   * If a null argument is given for <code>jcaProviders</code> all providers are allowed.
   *
   * @param log the log used for logging.
   * @param transactionId the transaction ID used for logging.
   * @param jcaProviders an array with JCA providers which are allowed to supply crypto engines.
   */
  protected JCAKeyModule(final Log log, final TransactionId transactionId, final Provider[] jcaProviders) {
    super(log, transactionId);

    // A null array and an empty array both leave the list empty. An empty list means every
    // installed provider is allowed, both in supportsJCASignatureAlgorithm and in
    // getJCASignatureEngine. Arrays.asList is backed by the caller's array, so later writes to
    // that array change the allowed providers.
    this.jcaProviders_ = (jcaProviders != null) ? Arrays.asList(jcaProviders) : Collections
        .EMPTY_LIST;

    // Create tables for storing private key entries and signature algorithms per private key.
    this.idToPrivateKeyEntryTable_ = new Hashtable(4);
    // Both algorithm caches are filled on the first query for a key, and nothing in this class
    // removes or refreshes them. A key's cached set therefore stays fixed even if providers are
    // installed or removed afterwards.
    this.supportedSignatureAlgorithms_ = new Hashtable(4);
    this.supportedRawSignatureAlgorithms_ = new Hashtable(4);
  }

  /**
   * Creates and returns a clone of this object.
   *
   * @return a clone of this object.
   */
  public Object clone() {
    Object clone;
    try {
      clone = super.clone();
    } catch (final java.lang.CloneNotSupportedException ex) {
      // If cloning is refused, the method returns null instead of throwing, so callers must check
      // the result.
      clone = null;
    }

    return clone;
  }

  /**
   * Returns the <code>Set</code> of all available signature algorithms which are supported by
   * the signature key.
   * For performance reasons the implementation of this method should run in constant time
   * after the first call with the given key.
   * The returned set MUST be unmodifiable.
   * The strings contained in the set MUST be valid XML signature or XML encryption algorithm names,
   * depending on the algorithm type.
   *
   * @param signatureKeyEntryID the ID of the key whose signature algorithm suport is to be checked.
   * @return an unmodifiable <code>Set</code> with <code>String</code>s which are supported signature algorithms.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   */
  public Set getSupportedSignatureAlgorithms(final KeyEntryID signatureKeyEntryID)
      throws UnknownKeyException {
    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_, "Getting supported signature algorithms for key: "
          + signatureKeyEntryID, null);
    }

    // Check whether the result has been cached.
    Set supportedSignatureAlgorithms = (Set) this.supportedSignatureAlgorithms_
        .get(signatureKeyEntryID);
    // The lookup just above throws NullPointerException for a null ID, because Hashtable rejects
    // null keys; UnknownKeyException is thrown only for unknown non-null IDs. An empty set is a
    // valid cached result meaning no algorithm fits the key, so every later check for that key
    // fails without retesting.
    if (supportedSignatureAlgorithms == null) {
      // The result has not been cached. Produce it now.

      // JCA based modules use JCA keys.
      final PrivateKey signatureKey = getJCASignatureKey(signatureKeyEntryID);
      final String signatureKeyAlgorithmName = signatureKey.getAlgorithm();

      /*
       * Determine the supported signature algorithms by iterating over all
       * possible signature algorithms and by checking whether the current
       * generic algorithm (XML algorithm) can be used with the given key.
       */
      final HashSet supportedAlgorithms = new HashSet(
          SignatureAlgorithms.ALL.size());
      final Iterator allAlgorithmNamesIterator = SignatureAlgorithms.ALL.iterator();
      while (allAlgorithmNamesIterator.hasNext()) {
        final String algorithmName = (String) allAlgorithmNamesIterator
            .next();

        final String requiredSignatureKeyAlgorithmName = Util.getRequiredSignatureKeyAlgorithmName(algorithmName);
        if (requiredSignatureKeyAlgorithmName != null) {
          boolean keyMatch = false;
          // EC keys are matched by prefix because providers may report them under longer names.
          // For example, a key whose getAlgorithm() is "ECDSA" matches the required name "EC".
          // This branch is case-sensitive, while every other key family is compared ignoring case,
          // so a required "RSA" also matches "rsa".
          if (requiredSignatureKeyAlgorithmName.equals("EC")) {
            // ECKey.getAlgorithm() might return "ECDSA" or probably "ECGOST3410".
            if (signatureKeyAlgorithmName
                .startsWith(requiredSignatureKeyAlgorithmName)) {
              keyMatch = true;
            }
          } else { // Assume simply equality of key algorithm names.
            if (requiredSignatureKeyAlgorithmName
                .equalsIgnoreCase(signatureKeyAlgorithmName)) {
              keyMatch = true;
            }
          }
          if (keyMatch) {
            // Note: Call the method here. This way it can be overwritten by derived classes.
            final String jcaAlgorithmName = Util.getJCAStandardSignatureName(algorithmName);
            // The JCA name goes through the overridable hook, so a subclass can decide support by
            // its own test instead of the provider lookup. The set only contains XML names whose
            // key family matches and whose JCA name passes this hook.
            if (supportsJCASignatureAlgorithm(jcaAlgorithmName, signatureKey)) {
              supportedAlgorithms.add(algorithmName);
            }
          }
        }
      }

      // Make the set unmodifiable.
      supportedSignatureAlgorithms = Collections
          .unmodifiableSet(supportedAlgorithms);

      // Cache the result for later calls.
      this.supportedSignatureAlgorithms_.put(signatureKeyEntryID,
          supportedSignatureAlgorithms);
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_, "Supported signature algorithms: "
          + supportedSignatureAlgorithms, null);
    }

    return supportedSignatureAlgorithms;
  }

  /**
   * Returns the <code>Set</code> of all available raw signature algorithms which are supported by
   * the signature key.
   * For performance reasons the implementation of this method should run in constant time after
   * the first call with the given key.
   * The returned set MUST be unmodifiable.
   * The strings contained in the set MUST be valid XML signature algorithm names.
   *
   * @param signatureKeyEntryID the ID of the key whose signature algorithm suport is to be checked.
   * @return an unmodifiable <code>Set</code> with <code>String</code>s which are supported signature algorithms.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   */
  public Set getSupportedRawSignatureAlgorithms(final KeyEntryID signatureKeyEntryID)
      throws UnknownKeyException {
    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_,
          "Getting supported raw signature algorithms for key: " + signatureKeyEntryID, null);
    }

    // Check whether the result has been cached.
    Set supportedRawSignatureAlgorithms = (Set) this.supportedRawSignatureAlgorithms_
        .get(signatureKeyEntryID);
    if (supportedRawSignatureAlgorithms == null) {
      // The result has not been cached. Produce it now.

      // JCA based modules use JCA keys.
      final PrivateKey signatureKey = getJCASignatureKey(signatureKeyEntryID);
      final String signatureKeyAlgorithmName = signatureKey.getAlgorithm();

      /*
       * Determine the supported signature algorithms by iterating over all
       * possible signature algorithms and by checking whether the current
       * generic algorithm (XML algorithm) can be used with the given key.
       */
      final HashSet supportedAlgorithms = new HashSet(
          RawSignatureAlgorithms.ALL.size());
      final Iterator allAlgorithmNamesIterator = RawSignatureAlgorithms.ALL.iterator();
      while (allAlgorithmNamesIterator.hasNext()) {
        final String algorithmName = (String) allAlgorithmNamesIterator
            .next();

        // Same matching as in getSupportedSignatureAlgorithms, but with Util's raw name mappings
        // and a separate cache. A key may support a signature algorithm without its raw
        // counterpart, or the reverse.
        final String requiredSignatureKeyAlgorithmName = Util.getRequiredRawSignatureKeyAlgorithmName(algorithmName);
        if (requiredSignatureKeyAlgorithmName != null) {
          boolean keyMatch = false;
          if (requiredSignatureKeyAlgorithmName.equals("EC")) {
            // ECKey.getAlgorithm() might return "ECDSA" or probably "ECGOST3410".
            if (signatureKeyAlgorithmName
                .startsWith(requiredSignatureKeyAlgorithmName)) {
              keyMatch = true;
            }
          } else { // Assume simply equality of key algorithm names.
            if (requiredSignatureKeyAlgorithmName
                .equalsIgnoreCase(signatureKeyAlgorithmName)) {
              keyMatch = true;
            }
          }
          if (keyMatch) {
            // Note: Call the method here. This way it can be overwritten by derived classes.
            final String jcaAlgorithmName = Util.getJCAStandardRawSignatureName(algorithmName);
            if (supportsJCASignatureAlgorithm(jcaAlgorithmName, signatureKey)) {
              supportedAlgorithms.add(algorithmName);
            }
          }
        }
      }

      // Make the set unmodifiable.
      supportedRawSignatureAlgorithms = Collections
          .unmodifiableSet(supportedAlgorithms);

      // Cache the result for later calls.
      this.supportedRawSignatureAlgorithms_.put(signatureKeyEntryID,
          supportedRawSignatureAlgorithms);
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_, "Supported raw signature algorithms: "
          + supportedRawSignatureAlgorithms, null);
    }

    return supportedRawSignatureAlgorithms;
  }

  /**
   * Returns all currently available private keys of this key module.
   * Note that a key module may serve more keys if explicitly loaded via available functionality.
   * But the keys returned by this method are those which this module does use at the moment
   * by default.
   * Changes made to the returned <code>Set</code> MUST NOT affect this key module.
   *
   * @return a <code>Set</code> with the key entry IDs of this module available private keys.
   */
  public Set getPrivateKeyEntryIDs() {
    // The result is a read-only view, not a copy. Keys added to or removed from the table later
    // show up in a set already handed out.
    return Collections.unmodifiableSet(this.idToPrivateKeyEntryTable_.keySet());
  }

  /**
   * Choses a <code>KeyEntryID</code> from the given collection of IDs according to the given criterion
   * and returns it.
   * The key in the choosen key entry must support integrity/non-repudiation algorithms.
   *
   * @param keyIDs the set of IDs of the keys to chose from.
   * @param certificateFilter a <code>CertificateFilter</code> testing the certificates of the available
   *     private keys. Must not be null.
   * @return the <code>KeyEntryID</code> of the choosen key.
   * @exception UnknownKeyException in case one key ID of the given set does not exist in the
   *     key module.
   * @exception UnavailableKeyException if no key entry matching the criterion is available or
   *     if a key entry with matching criterion exists but is currently unavailable for unspecified
   *     reasons.
   * @exception NullPointerException if <code>keyIDs</code> or <code>certificateFilter</code> is null.
   */
  public KeyEntryID selectPrivateKeyEntryID(final Set keyIDs, // never null.
      final CertificateFilter certificateFilter) throws UnknownKeyException,
      UnavailableKeyException {
    // Check arguments.
    if (keyIDs == null) {
      throw new NullPointerException("Argument \"keyIDs\" must not be null.");
    }
    // An empty set is rejected as an illegal argument before any search, so it never reaches the
    // UnavailableKeyException path.
    if (keyIDs.size() <= 0) {
      throw new IllegalArgumentException("\"keyIDs.size() > 0\" unsatisfied.");
    }
    if (certificateFilter == null) {
      throw new NullPointerException("Argument \"certificateFilter\" must not be null.");
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_, "Selecting a key of the set: " + keyIDs, null);
    }

    // Iterate over the available keys to find a matching one.
    KeyEntryID selectdKeyID = null;
    final Iterator keyIdIterator = keyIDs.iterator();
    // The first ID the filter accepts wins, in the set's iteration order. With an unordered set,
    // the choice among several acceptable keys is therefore not fixed. An unknown ID throws
    // UnknownKeyException at once, even if a later ID in the set would have been accepted.
    while (keyIdIterator.hasNext()) {
      final KeyEntryID keyID = (KeyEntryID) keyIdIterator.next();
      final PrivateKeyEntry keyEntry = getPrivateKeyEntry(keyID);
      if (certificateFilter.accept(keyEntry.getCertificateChain())) {
        selectdKeyID = keyID;
        break;
      }
      // The certificate filter rejected the certificate.
      final String message = "Available signing key rejected by certificate filter. Key ID: "
          + keyID;
      if (this.log_ != null) {
        this.log_.info(this.transactionId_, message, null);
      }
    }
    // Check whether a matching key was found.
    if (selectdKeyID == null) {
      final String message = "No suitable key available in given key set.";
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, null);
      }
      // The suffix after the class name tags the throw site. This class uses ":1" to ":17" with
      // gaps, and ":11" appears at two sites.
      throw new UnavailableKeyException(message, null, getClass().getName() + ":1");
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_, "Selected a key: " + selectdKeyID, null);
    }

    return selectdKeyID;
  }

  /* (non-Javadoc)
   * @see iaik.server.modules.keys.KeyModule#getPrivateKeyEntry(iaik.server.modules.keys.KeyEntryID)
   */
  public PrivateKeyEntry getPrivateKeyEntry(final KeyEntryID id) throws UnknownKeyException {
    // A null id makes the Hashtable lookup throw NullPointerException instead of
    // UnknownKeyException.
    final PrivateKeyEntry privateKeyEntry = (PrivateKeyEntry) this.idToPrivateKeyEntryTable_.get(id);
    if (privateKeyEntry == null) {
      final String message = "There is no private key entry with this ID: " + id;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, null);
      }
      throw new UnknownKeyException(message, null, getClass().getName() + ":2");
    }
    return privateKeyEntry;
  }

  /**
   * Returns an input stream sign engine. Data bytes passed to the sign engine
   * using the methods of the returned object are included into the signature
   * value if requested.
   *
   * @param data the input stream of the data to sign.
   * @param signatureKeyEntryID the ID of the signature key to be used.
   * @param algorithmName the XML signature algorithm to use.
   * @return the requested input stream sign engine.
   * @exception AlgorithmUnavailableException if the requested algorithm is currently
   *     unavailable.
   * @exception InvalidKeyException if the given key is not suitable for the signature algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception NullPointerException if any of the arguemnts is null.
   */

  public InputStreamSignEngine getInputStreamSignEngine(final InputStream data,
      final KeyEntryID signatureKeyEntryID, final String algorithmName)
      throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException {
    // Check arguments.
    if (data == null) {
      throw new NullPointerException("Argument \"data\" must not be null.");
    }
    if (signatureKeyEntryID == null) {
      throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
    }
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_,
          "Creating input signature engine with key: " + signatureKeyEntryID
              + ", using algorithm: " + algorithmName, null);
    }

    // Note: These method calls will all throw the right exceptions in case of errors.

    // Get the signature key.
    final PrivateKey signatureKey = getJCASignatureKey(signatureKeyEntryID);
    // Check whether the signature algorithm is supported by the key.
    checkSignatureAlgorithmSupport(signatureKeyEntryID, algorithmName);
    // Get the signature engine.
    final Signature signatureEngine = getSignatureEngine(algorithmName);
    // Connect signature engine and signature key.
    try {
      // The steps above run in a fixed order. An unknown ID fails with UnknownKeyException before
      // the algorithm is checked. An algorithm the key does not support fails with
      // AlgorithmUnavailableException before any engine is created. The engine is initialized with
      // the key here, so the returned stream engine can sign at once.
      signatureEngine.initSign(signatureKey);
    } catch (final java.security.InvalidKeyException ex) {
      final String message = "The provided verification key is incompatible with the"
          + " requested algorithm. Key algorithm: " + signatureKey.getAlgorithm()
          + ", Signature algorithm: " + algorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, ex);
      }
      throw new InvalidKeyException(message, ex, getClass().getName() + ":3");
    }

    // Produce result.
    return new InputStreamSignEngineJCA(data, signatureEngine, this.log_, this.transactionId_);
  }

  /**
   * Returns an output stream sign engine. Data bytes passed to the sign engine
   * using the methods of the returned object are included into the signature
   * value if requested.
   *
   * @param data the output stream to write the data to sign to.
   * @param signatureKeyEntryID the ID of the signature key to be used.
   * @param algorithmName the XML signature algorithm to use.
   * @return the requested output stream sign engine.
   * @exception AlgorithmUnavailableException if the requested algorithm is currently
   *     unavailable.
   * @exception InvalidKeyException if the given key is not suitable for the signature algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception NullPointerException if any of the arguemnts is null.
   */
  public OutputStreamSignEngine getOutputStreamSignEngine(final OutputStream data,
      final KeyEntryID signatureKeyEntryID, final String algorithmName)
      throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException {
    // Check arguments.
    if (data == null) {
      throw new NullPointerException("Argument \"data\" must not be null.");
    }
    if (signatureKeyEntryID == null) {
      throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
    }
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_,
          "Creating output signature engine with key: " + signatureKeyEntryID
              + ", using algorithm: " + algorithmName, null);
    }

    // Note: These method calls will all throw the right exceptions in case of errors.

    // Get the signature key.
    final PrivateKey signatureKey = getJCASignatureKey(signatureKeyEntryID);
    // Check whether the signature algorithm is supported by the key.
    checkSignatureAlgorithmSupport(signatureKeyEntryID, algorithmName);
    // Get the signature engine.
    final Signature signatureEngine = getSignatureEngine(algorithmName);
    // Connect signature engine and signature key.
    try {
      // Same order of checks and initialization as in getInputStreamSignEngine; only the error tag
      // differs.
      signatureEngine.initSign(signatureKey);
    } catch (final java.security.InvalidKeyException ex) {
      final String message = "The provided verification key is incompatible with the"
          + " requested algorithm. Key algorithm: " + signatureKey.getAlgorithm()
          + ", Signature algorithm: " + algorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, ex);
      }
      throw new InvalidKeyException(message, ex, getClass().getName() + ":4");
    }

    // Produce result.
    return new OutputStreamSignEngineJCA(data, signatureEngine, this.log_, this.transactionId_);
  }

  /**
   * Convenience method for signature creation if the data to sign is
   * passed by one byte array and the whole signature value shall be returned.
   * Note: This should not be used to sign a hashvalue.
   *
   * @param data the data to be signed.
   * @param signatureKeyEntryID the ID of the signature key to be used.
   * @param algorithmName the XML signature algorithm to use.
   * @return the calculated signature value.
   * @exception AlgorithmUnavailableException if the requested algorithm is currently
   *     unavailable.
   * @exception InvalidKeyException if the given key is not suitable for the signature algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception SignatureValueCreationException if an error occurs during the signature creation.
   * @exception NullPointerException if any of the arguemnts is null.
   */
  public byte[] createSignatureValue(final byte[] data, final KeyEntryID signatureKeyEntryID,
      final String algorithmName) throws AlgorithmUnavailableException, UnknownKeyException,
      InvalidKeyException, SignatureValueCreationException {
    // Check arguments.
    if (data == null) {
      throw new NullPointerException("Argument \"data\" must not be null.");
    }
    if (signatureKeyEntryID == null) {
      throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
    }
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_,
          "Creating signature value with key: " + signatureKeyEntryID + ", using algorithm: "
              + algorithmName, null);
    }

    // Note: This method call will throw the right exception in case of error.
    // Get the signature key.
    final PrivateKey signatureKey = getJCASignatureKey(signatureKeyEntryID);
    // Check whether the signature algorithm is supported by the key.
    checkSignatureAlgorithmSupport(signatureKeyEntryID, algorithmName);
    // Get the signature engine.
    final Signature signatureEngine = getSignatureEngine(algorithmName);
    // Initialization of the engine with the key happens inside the helper.
    return createSignatureValue(data, signatureKey, signatureEngine);
  }

  /**
   * Convenience method for raw signature creation if the data to sign is
   * passed by one byte array (a hash) and the whole signature value shall be returned.
   *
   * @param preparedHash the hashvalue to be signed.
   * @param signatureKeyEntryID the ID of the signature key to be used.
   * @param algorithmName the XML signature algorithm to use.
   * @return the calculated signature value.
   * @exception AlgorithmUnavailableException if the requested algorithm is currently
   *     unavailable.
   * @exception InvalidKeyException if the given key is not suitable for the signature algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception SignatureValueCreationException if an error occurs during the signature creation.
   * @exception NullPointerException if any of the arguemnts is null.
   */

  public byte[] createRawSignatureValue(final byte[] preparedHash,
      final KeyEntryID signatureKeyEntryID, final String algorithmName)
      throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException,
      SignatureValueCreationException {
    // Check arguments.
    if (preparedHash == null) {
      throw new NullPointerException("Argument \"preparedHash\" must not be null.");
    }
    if (signatureKeyEntryID == null) {
      throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
    }
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }

    if ((this.log_ != null) && this.log_.isDebugEnabled()) {
      this.log_.debug(this.transactionId_,
          "Creating raw signature value with key: " + signatureKeyEntryID
              + ", using algorithm: " + algorithmName, null);
    }

    // Note: This method call will throw the right exception in case of error.
    // Get the signature key.
    final PrivateKey signatureKey = getJCASignatureKey(signatureKeyEntryID);
    // Check whether the signature algorithm is supported by the key.
    checkRawSignatureAlgorithmSupport(signatureKeyEntryID, algorithmName);
    // Get the signature engine.
    final Signature signatureEngine = getRawSignatureEngine(algorithmName);
    // The prepared hash is handed to the raw engine exactly as data is handed over in
    // createSignatureValue. The helper does no hashing, so how the bytes are treated depends on
    // the raw JCA algorithm chosen.
    return createSignatureValue(preparedHash, signatureKey, signatureEngine);
  }

  // -- Protected methods.

  /**
   * Tests whether the provided JCA signature algorithm is supported by this
   * key module.
   *
   * @param jcaAlgorithmName the JCA name of the signature algorithm.
   * @param signatureKey used for optional low-level test.
   * @return true, if the given JCA signature algorithm is supported.
   */
  protected boolean supportsJCASignatureAlgorithm(final String jcaAlgorithmName,
      final PrivateKey signatureKey) {
    // Default implementation tests whether the signature algorithm is available via
    // the JCA providers registered with this key module.

    // Test whether the algorithm is available.
    boolean supported = false; // Default value.
    // The filter has the form "Signature.<JCA name>", for example "Signature.SHA256withRSA".
    // Security.getProviders returns null when no installed provider matches, so null and an empty
    // array both mean unsupported. Only providers installed with Security count here. A provider
    // passed to the constructor but not installed never makes an algorithm supported.
    final StringBuffer searchKey = new StringBuffer(32).append(
        JCAKeyModule.JCA_SIGNATURE_TYPE).append('.');
    searchKey.append(jcaAlgorithmName);
    final Provider[] supportingProviders = Security.getProviders(searchKey.toString());
    if ((supportingProviders != null) && (supportingProviders.length > 0)) {
      // Get the list with providers usable by this key module. If it is empty all
      // providers are allowed.
      if ((this.jcaProviders_ != null) && !this.jcaProviders_.isEmpty()) { // Only certain providers are allowed.
        // Check whether one of the supporting providers is allowed.
        for (int i = 0; i < supportingProviders.length; i++) {
          final Provider provider = supportingProviders[i];
          if (this.jcaProviders_.contains(provider)) {
            supported = true;
            break;
          }
        }
      } else { // All providers are allowed.
        // An empty or null list here means no restriction, matching how the constructor treats a
        // null array.
        supported = true;
      }
    }
    return supported;
  }

  /**
   * Ensures that the given algorithm is supported by the given signature key.
   *
   * @param signatureKeyEntryID the signature key's ID.
   * @param algorithmName the algorithm to check.
   * @exception UknownKeyException if there is no key with the given ID in this module.
   * @exception AlgorithmUnavailableException if the given algorithm is not supported by the signature key.
   */
  protected void checkSignatureAlgorithmSupport(final KeyEntryID signatureKeyEntryID,
      final String algorithmName) throws UnknownKeyException, AlgorithmUnavailableException {
    // Get all supported algorithms of the given key.
    // Note: This method call will throw an exception if the given key is unknown.
    final Set supportedAlgorithms = getSupportedSignatureAlgorithms(signatureKeyEntryID);
    // Check whether the requested algorithm is supported by the given key.
    if (!supportedAlgorithms.contains(algorithmName)) {
      final String message = "The requested signature algorithm is not supported by the"
          + " provided signer key. Key ID: " + signatureKeyEntryID
          + ", Signature algorithm: " + algorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, null);
      }
      throw new AlgorithmUnavailableException(message, null, getClass().getName() + ":5");
    }
  }

  /**
   * Ensures that the given algorithm is supported by the given raw signature key.
   *
   * @param signatureKeyEntryID the signature key's ID.
   * @param algorithmName the algorithm to check.
   * @exception UknownKeyException if there is no key with the given ID in this module.
   * @exception AlgorithmUnavailableException if the given algorithm is not supported by the raw signature key.
   */
  protected void checkRawSignatureAlgorithmSupport(final KeyEntryID signatureKeyEntryID,
      final String algorithmName) throws UnknownKeyException, AlgorithmUnavailableException {
    // Get all supported algorithms of the given key.
    // Note: This method call will throw an exception if the given key is unknown.
    final Set supportedAlgorithms = getSupportedRawSignatureAlgorithms(signatureKeyEntryID);
    // Check whether the requested raw signature algorithm is supported by the given key.
    if (!supportedAlgorithms.contains(algorithmName)) {
      final String message = "The requested raw signature algorithm is unsupported by the"
          + " provided verification key. Key ID: " + signatureKeyEntryID
          + ", Signature algorithm: " + algorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, null);
      }
      throw new AlgorithmUnavailableException(message, null, getClass().getName() + ":6");
    }
  }

  /**
   * Returns a JCA signature engine ready to use for the requested algorithm.
   *
   * @param algorithmName the XML algorithm name of the signature algorithm.
   * @return a JCA signature engine.
   * @exception NullPointerException if any of the arguments is null.
   * @exception AlgorithmUnavailableException if no crypto provider of this module provides the requested algorithm.
   */
  protected Signature getSignatureEngine(final String algorithmName)
      throws AlgorithmUnavailableException {
    // Check arguments.
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }

    // Determine the requested algorithm's JCA name.
    final String jcaAlgorithmName = Util.getJCAStandardSignatureName(algorithmName);
    // A null JCA name means Util has no mapping for this XML algorithm name, so no provider lookup
    // is attempted.
    if (jcaAlgorithmName == null) {
      final String message = "The requested signature algorithm is unavailable: " + algorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, null);
      }
      throw new AlgorithmUnavailableException(message, null,
          getClass().getName() + ":9");
    }

    return getJCASignatureEngine(jcaAlgorithmName);
  }

  /**
   * Returns a JCA signature engine ready to use for the requested raw signature algorithm.
   *
   * @param algorithmName the XML algorithm name of the signature algorithm.
   * @return a JCA signature engine.
   * @exception NullPointerException if any of the arguments is null.
   * @exception AlgorithmUnavailableException if no crypto provider of this module provides the requested algorithm.
   */
  protected Signature getRawSignatureEngine(final String algorithmName)
      throws AlgorithmUnavailableException {
    // Check arguments.
    if (algorithmName == null) {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }

    // Determine the requested algorithm's JCA name.
    final String jcaAlgorithmName = Util.getJCAStandardRawSignatureName(algorithmName);
    // A null JCA name means Util has no raw mapping for this XML algorithm name, so no provider
    // lookup is attempted.
    if (jcaAlgorithmName == null) {
      final String message = "The requested raw signature algorithm is unavailable: "
          + algorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, null);
      }
      throw new AlgorithmUnavailableException(message, null, getClass().getName() + ":12");
    }

    return getJCASignatureEngine(jcaAlgorithmName);
  }

  /**
   * Returns the JCA signature key for the given signature key entry ID.
   *
   * @param signatureKeyEntryID the signature key entry ID.
   * @return the JCA signature key.
   * @exception NullPointerException if argument is null.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   */
  protected PrivateKey getJCASignatureKey(final KeyEntryID signatureKeyEntryID)
      throws UnknownKeyException {
    if (signatureKeyEntryID == null) {
      throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
    }

    final PrivateKeyEntryJCAImplementation privateKeyEntry = (PrivateKeyEntryJCAImplementation) this.idToPrivateKeyEntryTable_
        .get(signatureKeyEntryID);
    if (privateKeyEntry == null) {
      final String message = "There is no key entry with the given ID: " + signatureKeyEntryID;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, null);
      }
      throw new UnknownKeyException(message, null, getClass().getName() + ":15");
    }

    // The cast requires every entry put in the table to be a PrivateKeyEntryJCAImplementation. Any
    // other PrivateKeyEntry type fails here with ClassCastException, although getPrivateKeyEntry
    // accepts it.
    return privateKeyEntry.getJcaPrivateKey();
  }

  /**
   * Returns a JCA signature engine ready to use for the requested JCA algorithm.
   *
   * @param jcaAlgorithmName the JCA name of the signature algorithm.
   * @return a JCA signature engine.
   * @exception NullPointerException if any of the arguments is null.
   * @exception AlgorithmUnavailableException if no crypto provider of this module provides the requested algorithm.
   */
  protected Signature getJCASignatureEngine(final String jcaAlgorithmName)
      throws AlgorithmUnavailableException {
    // Check arguments.
    if (jcaAlgorithmName == null) {
      throw new NullPointerException("Argument \"jcaAlgorithmName\" must not be null.");
    }

    // Produce signature engine.
    try {
      Signature signatureEngine;
      // With no provider restriction, the JCA picks the first installed provider that offers the
      // algorithm.
      if (this.jcaProviders_.isEmpty()) {
        signatureEngine = Signature.getInstance(jcaAlgorithmName);
      } else {
        signatureEngine = null;
        final Iterator providerIterator = this.jcaProviders_.iterator();
        // The loop stops at the first success. Allowed providers are tried in list order, and the
        // first one that offers the algorithm supplies the engine. A listed provider reached before
        // that and not installed throws NoSuchProviderException, which the outer handler catches.
        // The whole call then fails with tag ":10", even if a later listed provider would have worked.
        while ((signatureEngine == null) && providerIterator.hasNext()) {
          final Provider provider = (Provider) providerIterator.next();
          try {
            signatureEngine = Signature.getInstance(jcaAlgorithmName, provider.getName());
          } catch (final NoSuchAlgorithmException ex) {
            // Ignore. Call for next provider.
          }
        }
        if (signatureEngine == null) {
          final String message = "The requested signature algorithm is unavailable: "
              + jcaAlgorithmName;
          if (this.log_ != null) {
            this.log_.error(this.transactionId_, message, null);
          }
          throw new AlgorithmUnavailableException(message, null, getClass().getName() + ":11");
        }
      }
      return signatureEngine;
    } catch (final NoSuchProviderException ex) {
      final String message = "The requested JCA providers is unavailable: " + jcaAlgorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, ex);
      }
      throw new AlgorithmUnavailableException(message, ex, getClass().getName() + ":10");
    } catch (final NoSuchAlgorithmException ex) {
      final String message = "The requested signature algorithm is unavailable: "
          + jcaAlgorithmName;
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, ex);
      }
      // Only the unrestricted getInstance call can reach this handler, because inside the provider
      // loop NoSuchAlgorithmException is caught per provider.
      throw new AlgorithmUnavailableException(message, ex, getClass().getName() + ":11");
    }
  }

  /**
   * Convenience method for signature creation if the data to sign is
   * passed by one byte array and the whole signature value shall be returned.
   * Note: This should not be used to sign a hashvalue.
   *
   * @param data the data to be signed.
   * @param signatureKey the signature key to be used.
   * @param signatureEngine the signature engine to be used.
   * @return the calculated signature value.
   * @exception NullPointerException if any of the arguemnts is null.
   * @exception InvalidKeyException if the given key is not suitable for the signature algorithm.
   * @exception SignatureValueCreationException if an error occurs during the signature creation.
   */
  protected byte[] createSignatureValue(final byte[] data, final PrivateKey signatureKey,
      final Signature signatureEngine) throws InvalidKeyException, SignatureValueCreationException {
    // Check arguments.
    if (data == null) {
      throw new NullPointerException("Argument \"data\" must not be null.");
    }
    if (signatureKey == null) {
      throw new NullPointerException("Argument \"signatureKey\" must not be null.");
    }
    if (signatureEngine == null) {
      throw new NullPointerException("Argument \"signatureEngine\" must not be null.");
    }

    // Connect signature engine and signature key.
    try {
      // Calling initSign starts a fresh signing operation, so an engine that was already used can
      // be passed in.
      signatureEngine.initSign(signatureKey);
    } catch (final java.security.InvalidKeyException ex) {
      final String message = "The provided verification key is incompatible with the"
          + " requested algorithm. Key algorithm: " + signatureKey.getAlgorithm()
          + ", (JCA) Signature algorithm: " + signatureEngine.getAlgorithm();
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, ex);
      }
      throw new InvalidKeyException(message, ex, getClass().getName() + ":16");
    }

    // Calculate signature value.
    byte[] signatureValue;
    try {
      // All data goes into a single update call, so the whole input must be held in memory.
      signatureEngine.update(data);
      signatureValue = signatureEngine.sign();
    } catch (final SignatureException ex) {
      final String message = "Error creating signature value.";
      if (this.log_ != null) {
        this.log_.error(this.transactionId_, message, ex);
      }
      throw new SignatureValueCreationException(message, ex, getClass().getName() + ":17");
    }

    if (this.log_ != null) {
      // Logged without a transaction ID and without the debug-enabled check used elsewhere in this
      // class.
      this.log_.debug(null, "Created signature value.", null);
    }
    return signatureValue;
  }

}
