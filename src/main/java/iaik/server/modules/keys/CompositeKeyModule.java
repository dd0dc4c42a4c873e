package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The composite key module implements a aggregate of key modules.
 * As key modules are supported mainly
 * <BR/>
 * <UI>
 *   <LI/><A HREF="iaik.server.modules.keys.SoftwareKeyModule.html">SoftwareKeyModule</A>.
 *   <LI/><A HREF="iaik.server.modules.keys.HardwareKeyModule.html">HardwareKeyModule</A>.
 * </UI>
 * <BR/>
 * So if you want to add another signing key module, just add it to this
 * composite key module as a child and this composite key module will redirect
 * calls to the appropriate child key modules.
 *
 */
class CompositeKeyModule extends TransactionLogger implements KeyModule
{
	/**
	 * The hashtable of all configured child key modules.
	 */
  protected Hashtable childKeyModulesTable_;
	
	/**
	 * The hashtable of supported signature algorithms.
	 */
	protected Hashtable supportedSignatureAlgorithms_;
	
	/**
	 * The hashtable of supported raw signature algorithms.
	 */
	protected Hashtable supportedRawSignatureAlgorithms_;
  
  /**
   * The selection counter for selectPrivateKeyEntryID-calls.
   */
  protected int counter_;
  
	/**
	 * Set up all required resources.
	 *
   * @param    log The log used to log transaction related messages (maybe <CODE>null</CODE>).
   * @param    transactionId the initial transaction ID of this key module (maybe <CODE>null</CODE>).
   * @param    moduleConfiguration The configuration to be used (may be <CODE>null</CODE> if you want &quot;configuration by convention&quot;).
	 */
  protected CompositeKeyModule(Log log, TransactionId transactionId, CompositeKeyModuleConfiguration moduleConfiguration)
  {
    // The superclass stores the log and transaction ID first, so log_ is already set when the
    // child set-up is logged below.
    super(log, transactionId);
    // A null configuration falls back to the default one. That one reads its own properties file
    // or, failing that, sets up one software and one hardware child.
    if(moduleConfiguration == null)
    {
      moduleConfiguration = new DefaultCompositeKeyModuleConfiguration(null);
    }
    
    List childModuleConfigurations = moduleConfiguration.getModuleConfigurations();
    
    int count = childModuleConfigurations.size();
    // The table is keyed by child module ID. getKeyModule later routes a KeyEntryID to the child
    // whose ID equals the entry's module ID.
    childKeyModulesTable_ = new Hashtable(count);
		KeyModule module;
    String childModuleName;
    for(Iterator iterator = childModuleConfigurations.iterator(); iterator.hasNext(); )
    {
      Object configurationObject = iterator.next();
      // List entries that are not KeyModuleConfigurations are ignored without a log message.
      if(configurationObject instanceof KeyModuleConfiguration)
      {
        KeyModuleConfiguration childModuleConfiguration = (KeyModuleConfiguration) configurationObject;
        childModuleName = childModuleConfiguration.getModuleID();
        
        // The software check comes first, so a configuration implementing both interfaces becomes
        // a software module.
        if(childModuleConfiguration instanceof SoftwareKeyModuleConfiguration)
        {
          module = new SoftwareKeyModule(log, transactionId, (SoftwareKeyModuleConfiguration) childModuleConfiguration);
          if(log_ != null) log_.debug(transactionId, "Set up software keystore " + childModuleName, null);
        }
        else if(childModuleConfiguration instanceof HardwareKeyModuleConfiguration)
        {
          module = new HardwareKeyModule(log, transactionId, (HardwareKeyModuleConfiguration) childModuleConfiguration);
          if(log_ != null) log_.debug(transactionId, "Set up hardware keystore " + childModuleName, null);
        }
        else
        {
          // Not a supported key module configuration type.
          continue;
        }
        // Hashtable.put replaces an earlier child with the same module ID, and it throws
        // NullPointerException if getModuleID returned null. Two hardware children configured
        // without a KeyModuleID both get DefaultHardwareKeyModule, so only the later one stays.
        childKeyModulesTable_.put(childModuleName, module);
      }
    }
		
		// The algorithm caches start empty and are filled lazily, one entry per key entry ID.
		supportedSignatureAlgorithms_ = new Hashtable(4);
		supportedRawSignatureAlgorithms_ = new Hashtable(4);
  }
	
	/**
	 * This method clones this object.
   * This clone implementation also clones all the
   * underlying child key modules.
   * Thus, this method returns a clone of the entire
   * composite key module object aggregate hierarchy.
   * 
   * @return    a clone of this key module.
	 */
  public Object clone()
  {
    CompositeKeyModule clone;
    try
    {
      // super.clone is shallow, so the clone shares both algorithm caches and starts from this
      // instance's counter value. Only the child table is rebuilt below.
      clone = (CompositeKeyModule) super.clone();
      clone.childKeyModulesTable_ = new Hashtable(childKeyModulesTable_.size());
      for(Iterator iterator = childKeyModulesTable_.keySet().iterator(); iterator.hasNext(); )
      {
        String childModuleName = (String) iterator.next();
        KeyModule childModule = (KeyModule) childKeyModulesTable_.get(childModuleName);
        // Each child is cloned, so setting a log or transaction ID on the clone never reaches the
        // children of this instance.
        clone.childKeyModulesTable_.put(childModuleName, childModule.clone());
      }
    }
    catch(CloneNotSupportedException ex)
    {
      clone = null;
    }
		
    return clone;
  }
	
  /**
   * Sets the given <CODE>Log</CODE> to be used for the logging of transaction-related messages.
   * The log is also set as log of all child-key modules that are instances of
   * <CODE>TransactionLogger</CODE>.
   *
   * @param    log the log used to log transaction-related messages; may be null to
   *                 disable debug message logging.
   */
  public void setLog(Log log)
  {
    super.setLog(log);
    // Only children that are TransactionLoggers follow. Other children keep whatever log they
    // already had.
    for(Iterator iterator = childKeyModulesTable_.values().iterator(); iterator.hasNext(); )
    {
      KeyModule childModule = (KeyModule) iterator.next();
      if(childModule instanceof TransactionLogger)
      {
        ((TransactionLogger) childModule).setLog(log);
      }
    }
  }

  /**
   * Sets the given <CODE>transactionId</CODE> to be used for the logging of transaction-related messages.
   *
   * @param    transactionId the <CODE>TransactionId</CODE> to use, may be <CODE>null</CODE> to
   *                 disable the transaction-affine logging.
   */
  public void setTransactionId(TransactionId transactionId)
  {
    // This follows the same propagation rule as setLog.
    super.setTransactionId(transactionId);
    for(Iterator iterator = childKeyModulesTable_.values().iterator(); iterator.hasNext(); )
    {
      KeyModule childModule = (KeyModule) iterator.next();
      if(childModule instanceof TransactionLogger)
      {
        ((TransactionLogger) childModule).setTransactionId(transactionId);
      }
    }
  }
  
	/**
	 * Returns a <CODE>Set</CODE> of public key capable signature algorithms associated with the
	 * private key entry of a signing key represented by <CODE>signatureKeyEntryID</CODE>.
   * <BR/><BR/>
	 * The returned <CODE>String</CODE>s are the names of the supported signature algorithms.
	 * The signature values will be created with these algorithms when performing signature
	 * creation operations.
   * <BR/><BR/>
   * This information will be offered to a client that needs to know the supported
   * signature algorithms in order to ask for an input stream/output stream/raw
   * signature value sign engine.
   *
   * @param    signatureKeyEntryID the <CODE>KeyEntryID</CODE> denoting the
   *              signing key entry.
	 * @return <CODE>Set</CODE> of String containing the supported public key
   *            signature algorithms.
	 *
	 * @exception    iaik.server.modules.keys.UnknownKeyException if the
	 * key specified by <CODE>signatureKeyEntryID</CODE> is unknown or the key
   * specified by <CODE>keyEntryID</CODE> is not a signature key.
	 */
	public Set getSupportedSignatureAlgorithms(KeyEntryID signatureKeyEntryID) throws UnknownKeyException
	{
		// Hashtable.get throws NullPointerException for a null ID. A cached set is returned for
		// the life of this instance and of its clones, which share the cache, so later changes in
		// the child are not seen.
		Set supportedSignatureAlgorithms = (Set) supportedSignatureAlgorithms_.get(signatureKeyEntryID);
		if(supportedSignatureAlgorithms == null)
		{
      // An unknown module ID throws UnknownKeyException here, before anything is cached.
      KeyModule keyModule = getKeyModule(signatureKeyEntryID);
			supportedSignatureAlgorithms = keyModule.getSupportedSignatureAlgorithms(signatureKeyEntryID);
			// Wrapping keeps callers from altering the cached set that every later caller
			// receives.
			supportedSignatureAlgorithms = Collections.unmodifiableSet(supportedSignatureAlgorithms);
			supportedSignatureAlgorithms_.put(signatureKeyEntryID, supportedSignatureAlgorithms);
		}
		return supportedSignatureAlgorithms;
	}
	
	/**
	 * Returns a <CODE>Set</CODE> of public key capable raw signature algorithms associated with the
	 * private key entry of a signing key represented by <CODE>signatureKeyEntryID</CODE>.
   * <BR/><BR/>
	 * The returned <CODE>String</CODE>s are the names of the supported signature algorithms.
	 * The signature values will be created with these algorithms when performing signature
	 * creation operations.
   * <BR/><BR/>
   * This information will be offered to a client that needs to know the supported
   * signature algorithms in order to ask for an input stream/output stream/raw
   * signature value sign engine.
   *
   * @param    signatureKeyEntryID the <CODE>KeyEntryID</CODE> denoting the
   *              signing key entry.
	 * @return <CODE>Set</CODE> of String containing the supported public key
   *            signature algorithms.
	 *
	 * @exception    iaik.server.modules.keys.UnknownKeyException if the
	 * key specified by <CODE>signatureKeyEntryID</CODE> is unknown or the key
   * specified by <CODE>keyEntryID</CODE> is not a signature key.
	 */
	public Set getSupportedRawSignatureAlgorithms(KeyEntryID signatureKeyEntryID) throws UnknownKeyException
	{
		// The same caching rules as for the non-raw algorithms apply, kept in a separate table.
		Set supportedRawSignatureAlgorithms = (Set) supportedRawSignatureAlgorithms_.get(signatureKeyEntryID);
		if(supportedRawSignatureAlgorithms == null)
		{
      KeyModule keyModule = getKeyModule(signatureKeyEntryID);
			supportedRawSignatureAlgorithms = keyModule.getSupportedRawSignatureAlgorithms(signatureKeyEntryID);
			supportedRawSignatureAlgorithms = Collections.unmodifiableSet(supportedRawSignatureAlgorithms);
			supportedRawSignatureAlgorithms_.put(signatureKeyEntryID, supportedRawSignatureAlgorithms);
		}
		return supportedRawSignatureAlgorithms;
	}
		
	/**
	 * Returns an immutable <CODE>Set&lt;iaik.server.modules.keys.KeyEntryID&gt;</CODE> of
	 * the offered private signing key entry IDs of all underlying
   * key modules.
	 *
	 * @return    an immutable <CODE>Set&lt;iaik.server.modules.keys.KeyEntryID&gt;</CODE> of
	 * the offered private signing key entry IDs.
	 */
	public Set getPrivateKeyEntryIDs()
	{
    // A fresh set is built on every call. IDs reported by several children collapse into one entry
    // through equals and hashCode of KeyEntryID.
    HashSet keyIDs = new HashSet();
    Iterator childModuleNameIterator = childKeyModulesTable_.keySet().iterator();
		while(childModuleNameIterator.hasNext())
		{
      String childModuleName = (String) childModuleNameIterator.next();
      KeyModule childModule = (KeyModule) childKeyModulesTable_.get(childModuleName);
			Set childModuleKeyIDs = childModule.getPrivateKeyEntryIDs();
			// Merge private key entry IDs from child.
      keyIDs.addAll(childModuleKeyIDs);
		}
		return Collections.unmodifiableSet(keyIDs);
	}
  
	/**
	 * Offers the &quot;outside&quot; client a set of <CODE>KeyEntryID</CODE>s of private signing key entries
   * for selection.
   * <BR/>
   * This method selects on of the supplied keys
   * from the immutable <CODE>Set &lt;iaik.server.modules.keys.KeyEntryID&gt;</CODE>
   * <CODE>keyIDs</CODE>.
   * The search starts at a position that advances with every call, so that
   * successive calls spread the selection over the given keys.
   * <BR/>
   * In order this method to return a key, the keys given by <CODE>keyIDs</CODE> must be contained
   * in the set of keys returned by <CODE>getPrivateKeyEntryIDs()</CODE> and must not
   * be rejected by the given <CODE>certificateFilter</CODE>.
   *
   * @param    keyIDs the immutable <CODE>Set &lt;iaik.server.modules.keys.KeyEntryID&gt;</CODE>
   *              containing the key IDs of a specific key set.
   * @param    certificateFilter the certificate filter used to restrict the
   *              offered set of signing keys.
   *
   * @return the selected key entry ID as part of the offered key ID set.
   *
	 * @exception    iaik.server.modules.keys.UnknownKeyException if a
	 * key of <CODE>keyIDs</CODE> that is examined is not known by this key module.
   * @exception iaik.server.modules.keys.UnavailableKeyException If no key
   * in <CODE>keyIDs</CODE> is accepted by <CODE>certificateFilter</CODE>.
   *
   */
  public KeyEntryID selectPrivateKeyEntryID(Set keyIDs, CertificateFilter certificateFilter) throws UnknownKeyException, UnavailableKeyException
  {
    // All three checks run before counter_ advances, so rejected calls do not shift the rotation.
    if(keyIDs == null)
    {
      throw new NullPointerException("Argument \"keyIDs\" must not be null.");
    }
    if(keyIDs.size() <= 0)
    {
      throw new IllegalArgumentException("\"keyIDs.size() > 0\" unsatisfied.");
    }
    if(certificateFilter == null)
    {
      throw new NullPointerException("Argument \"certificateFilter\" must not be null.");
    }
    
    KeyEntryID selectdKeyID = null;
    
    // Rotate the starting point of the search with every call.
    int startIndex = (counter_ & Integer.MAX_VALUE) % keyIDs.size();
    // Example: counter_ 5 and three keys give startIndex 2. The first two keys are skipped and the
    // third is tried first; the next call, with counter_ 6, starts at index 0. The counter
    // advances even if the call later throws.
    counter_++;
    List skippedEntries = new ArrayList(startIndex);
    KeyEntryID keyID;
    
    Iterator keyIdIterator = keyIDs.iterator();
    // The modulo keeps startIndex below keyIDs.size(), so next() never runs past the end here.
    while(startIndex > 0)
    {
      keyID = (KeyEntryID) keyIdIterator.next();
      skippedEntries.add(keyID);
      startIndex--;
    }
    
    PrivateKeyEntry keyEntry;
    while(keyIdIterator.hasNext())
    {
      keyID = (KeyEntryID) keyIdIterator.next();
      // An unknown key throws UnknownKeyException out of the whole selection rather than being
      // skipped.
      keyEntry = getPrivateKeyEntry(keyID);

      if(certificateFilter.accept(keyEntry.getCertificateChain()))
      {
        selectdKeyID = keyID;
        break;
      }
      else
      {
        String message = "Available signing key rejected by certificate filter. Key ID: " + keyID;
        if(log_ != null) log_.info(transactionId_, message, null);
      }
    }
    
    // This runs only if the start was rotated. It walks keyIDs from its beginning again, so it
    // assumes the set iterates in the same order each time. Rejections in this pass are not
    // logged.
    if((selectdKeyID == null) && (skippedEntries.size() > 0))
    {
      // Start searching for selectable key from first skipped entry.
      for(Iterator skippedKeyIdIterator = keyIDs.iterator(); skippedKeyIdIterator.hasNext();)
      {
        keyID = (KeyEntryID) skippedKeyIdIterator.next();
        keyEntry = getPrivateKeyEntry(keyID);
        
        if(certificateFilter.accept(keyEntry.getCertificateChain()))
        {
          selectdKeyID = keyID;
          break;
        }
      }
    }
    
    // This is reached only when every key was rejected by the filter.
    if(selectdKeyID == null)
    {
      String message = "No suitable key available in given key set.";
      if(log_ != null) log_.error(transactionId_, message, null);
      throw new UnavailableKeyException(message, null, getClass().getName() +":16");
    }
    else
    {
      // The isDebugEnabled guard avoids building the message string when debug output is off.
      if((log_ != null) && log_.isDebugEnabled())
      {
        log_.debug(transactionId_, "Selected a key: " + selectdKeyID, null);
      }
    }
    return selectdKeyID;
  }

	/**
	 * Returns the <CODE>PrivateKeyEntry</CODE> represented by <CODE>keyEntryID</CODE>,
	 * as provided by the responsible child key module.
	 *
	 * @param    keyEntryID the <CODE>iaik.server.modules.keys.KeyEntryID</CODE>
	 * denoting the private key entry to get.
	 *
	 * @return <CODE>iaik.server.modules.keys.PrivateKeyEntry</CODE> of the requested entry.
	 *
	 * @exception    iaik.server.modules.keys.UnknownKeyException if the
	 * key entry specified by <CODE>keyEntryID</CODE> is unknown.
	 */
	public PrivateKeyEntry getPrivateKeyEntry(KeyEntryID keyEntryID) throws UnknownKeyException
  {
    // This only routes the request; the child module decides whether the entry exists.
    KeyModule childModule = getKeyModule(keyEntryID);
    PrivateKeyEntry privateKeyEntry = childModule.getPrivateKeyEntry(keyEntryID);
    return privateKeyEntry;
  }
	
	/**
   * Returns a <CODE>InputStreamSignEngine</CODE> to sign the given <CODE>data</CODE> with the
	 * <CODE>signatureKeyEntryID</CODE> key entry using the given <CODE>algorithmName</CODE>
	 * signature algorithm.
	 *
	 * @param    data an <CODE>InputStream</CODE> containing the data which
	 * is about to be signed.
	 * @param    signatureKeyEntryID the <CODE>KeyEntryID</CODE> denoting the
	 * signing key entry to be used.
	 * @param    algorithmName the name of a supported public key signature algorithms.
	 *
	 * @return <CODE>InputStreamSignEngine</CODE> that can be used to sign the data.
	 *
	 * @exception    iaik.server.modules.keys.AlgorithmUnavailableException if the
	 * <CODE>algorithmName</CODE> is not supported by the key
	 * entry specified by <CODE>signatureKeyEntryID</CODE>.
   * @exception    iaik.server.modules.keys.UnknownKeyException if the
	 * key specified by <CODE>signatureKeyEntryID</CODE> is unknown or the key
   * specified by <CODE>keyEntryID</CODE> is not a signature key.
   * @exception    iaik.server.modules.keys.InvalidKeyException if the key
   * entry specified is invalid.
	 */
	public InputStreamSignEngine getInputStreamSignEngine(InputStream data, KeyEntryID signatureKeyEntryID, String algorithmName) throws
		AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException
	{
		// Null arguments are rejected before routing, so the exception names the argument instead
		// of surfacing from getKeyModule or a child.
		if(data == null)
		{
      throw new NullPointerException("Argument \"data\" must not be null.");
    }
    if(signatureKeyEntryID == null)
		{
			throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
		}
    if(algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }
    
    // The composite does not check algorithmName against the cached supported set. The child
    // decides and throws AlgorithmUnavailableException itself.
    KeyModule keyModule = getKeyModule(signatureKeyEntryID);
    InputStreamSignEngine inputStreamSignEngine = keyModule.getInputStreamSignEngine(data, signatureKeyEntryID, algorithmName);
    return inputStreamSignEngine;
	}
	
	/**
   * Returns a <CODE>OutputStreamSignEngine</CODE> to sign the given <CODE>data</CODE> with the
	 * <CODE>signatureKeyEntryID</CODE> key entry using the given <CODE>algorithmName</CODE>
	 * signature algorithm.
	 *
	 * @param    data an <CODE>OutputStream</CODE> to which the data which
	 * is about to be signed is to be written to.
	 * @param    signatureKeyEntryID the <CODE>KeyEntryID</CODE> denoting the
	 * signing key entry to be used.
	 * @param    algorithmName the name of a supported public key signature algorithms.
	 *
	 * @return <CODE>OutputStreamSignEngine</CODE> that can be used to write signed data to.
	 *
	 * @exception    iaik.server.modules.keys.AlgorithmUnavailableException if the
	 * <CODE>algorithmName</CODE> is not supported by the key
	 * entry specified by <CODE>signatureKeyEntryID</CODE>.
   * @exception    iaik.server.modules.keys.UnknownKeyException if the
	 * key specified by <CODE>signatureKeyEntryID</CODE> is unknown or the key
   * specified by <CODE>keyEntryID</CODE> is not a signature key.
   * @exception    iaik.server.modules.keys.InvalidKeyException if the key
   * entry specified is invalid.
	 */
	public OutputStreamSignEngine getOutputStreamSignEngine(OutputStream data, KeyEntryID signatureKeyEntryID, String algorithmName) throws
		AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException
	{
		if(data == null)
		{
      throw new NullPointerException("Argument \"data\" must not be null.");
    }
    if(signatureKeyEntryID == null)
		{
			throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
		}
    if(algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }
    // Routing works the same way as in getInputStreamSignEngine.
    KeyModule keyModule = getKeyModule(signatureKeyEntryID);
    OutputStreamSignEngine outputStreamSignEngine = keyModule.getOutputStreamSignEngine(data, signatureKeyEntryID, algorithmName);
    return outputStreamSignEngine;
	}
	
	/**
	 * Creates a signature value of the given <CODE>data</CODE> using the given
	 * <CODE>algorithmName</CODE> signature algorithm and the
	 * <CODE>signatureKeyEntryID</CODE> key entry as signing key.
	 *
	 * @param    data byte array containing the data to be signed.
	 * @param    signatureKeyEntryID the <CODE>KeyEntryID</CODE> denoting the
	 * signing key entry to be used.
	 * @param    algorithmName the name of a supported public key signature algorithms.
	 *
	 * @return a byte array containing signature value.
	 *
	 * @exception    iaik.server.modules.keys.AlgorithmUnavailableException if the
	 * <CODE>algorithmName</CODE> is not supported by the key
	 * entry specified by <CODE>signatureKeyEntryID</CODE>.
   * @exception    iaik.server.modules.keys.UnknownKeyException if the
	 * key specified by <CODE>signatureKeyEntryID</CODE> is unknown or the key
   * specified by <CODE>keyEntryID</CODE> is not a signature key.
   * @exception    iaik.server.modules.keys.InvalidKeyException if the key
   * entry specified is invalid.
	 * @exception    iaik.server.modules.keys.SignatureValueCreationException if a
	 * signature value can not be created.
	 */
	public byte[] createSignatureValue(byte[] data, KeyEntryID signatureKeyEntryID, String algorithmName) throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException, SignatureValueCreationException
	{
    if(data == null)
    {
      throw new NullPointerException("Argument \"data\" must not be null.");
    }
    if(signatureKeyEntryID == null)
		{
			throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
		}
    if(algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }
    // Routing works the same way as in getInputStreamSignEngine.
    KeyModule keyModule = getKeyModule(signatureKeyEntryID);
    return keyModule.createSignatureValue(data, signatureKeyEntryID, algorithmName);
	}
	
	/**
	 * Creates a raw signature value of the given <B>already prepared</B> <CODE>preparedHash</CODE>
	 * signature algorithm and the <CODE>signatureKeyEntryID</CODE> key entry as signing key.
   * <BR/>
   * This is only possible if <CODE>algorithmName</CODE> is not a combined signature algorithm
   * that integrates the hash function with hash preparation into the signature algorithm.
   * <BR/>
   * For instance <B>&quot;SHA1withRSA&quot;</B> is such a combined signature algorithm,
   * whereas <B>&quot;RSA&quot;</B> is a raw signature algorithm. No hash algorithm is involved
   * when using &quot;RSA&quot;. So one needs to <B>already prepare a hash value</B> in
   * <CODE>preparedHash</CODE> before calling this method.
	 *
	 * @param    preparedHash byte array containing the already prepared data to be signed.
	 * @param    signatureKeyEntryID the <CODE>KeyEntryID</CODE> denoting the
	 * signing key entry to be used.
	 * @param    algorithmName the name of a supported public key raw signature algorithms.
	 *
	 * @return a byte array containing signature value.
	 *
	 * @exception    iaik.server.modules.keys.AlgorithmUnavailableException if the
	 * <CODE>algorithmName</CODE> is not supported by the key
	 * entry specified by <CODE>signatureKeyEntryID</CODE>.
   * @exception    iaik.server.modules.keys.UnknownKeyException if the
	 * key specified by <CODE>signatureKeyEntryID</CODE> is unknown or the key
   * specified by <CODE>keyEntryID</CODE> is not a signature key.
   * @exception    iaik.server.modules.keys.InvalidKeyException if the key
   * entry specified is invalid.
	 * @exception    iaik.server.modules.keys.SignatureValueCreationException if a
	 * signature value can not be created.
	 */
	public byte[] createRawSignatureValue(byte[] preparedHash, KeyEntryID signatureKeyEntryID, String algorithmName) throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException, SignatureValueCreationException
	{
    if(preparedHash == null)
    {
      throw new NullPointerException("Argument \"preparedHash\" must not be null.");
    }
    if(signatureKeyEntryID == null)
		{
			throw new NullPointerException("Argument \"signatureKeyEntryID\" must not be null.");
		}
    if(algorithmName == null)
    {
      throw new NullPointerException("Argument \"algorithmName\" must not be null.");
    }
    // Routing works the same way as in getInputStreamSignEngine. The child decides whether
    // algorithmName is a raw algorithm.
    KeyModule keyModule = getKeyModule(signatureKeyEntryID);
    return keyModule.createRawSignatureValue(preparedHash, signatureKeyEntryID, algorithmName);
	}
  
  /**
   * Returns the key module responsible for the given key ID.
   * 
   * @param    compositeModuleKeyID the key ID of which the key module is to be returned.
   * 
   * @return the key module responsible for the given key ID.
   * 
   * @exception iaik.server.modules.keys.UnknownKeyException If the key is unknown.
   */
  protected KeyModule getKeyModule(KeyEntryID compositeModuleKeyID) throws UnknownKeyException
  {
    // Routing uses only the module ID carried by the KeyEntryID. A null ID throws
    // NullPointerException here; a module ID with no matching child ends in UnknownKeyException.
    String childModuleName = compositeModuleKeyID.getModuleID();
    KeyModule keyModule = (KeyModule) childKeyModulesTable_.get(childModuleName);
    if(keyModule == null)
    {
      String message = "Key module of given key ID unknown. Key ID: " + compositeModuleKeyID;
      if(log_ != null) log_.error(transactionId_, message, null);
      throw new UnknownKeyException(message, null, getClass().getName() +":15");
    }
    return keyModule;
  }
}
