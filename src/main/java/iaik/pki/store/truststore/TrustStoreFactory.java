package iaik.pki.store.truststore;

import iaik.logging.TransactionId;
import iaik.pki.store.truststore.db2truststore.DB2TrustStoreHandler;
import iaik.pki.store.truststore.directorytruststore.DirectoryTrustStoreHandler;
import iaik.pki.store.truststore.memorytruststore.MemoryTrustStoreHandler;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The central factory for obtaining TrustStore instances. 
 * This class pre-registers the classes
 * <ul>
 * <li>{@link DirectoryTrustStoreHandler}</li>
 * <li>{@link DB2TrustStoreHandler}</li>
 * <li>{@link MemoryTrustStoreHandler}</li>
 * </ul>
 *  To register other TrustStoreHandler one has to call 
 *  {@link #addTrustStoreHandler(TrustStoreHandler)}.<br/>
 *  <br/>
 *  This factory does not create TrustStoreProfile instances itself. You have to pass an
 *  instance of TrustStoreProfile.<br/>
 *  <br/>
 *  Implementation notes: The implementation is not synchronized; concurrent
 *  modifications have to be synchronized from outside.
 */
public class TrustStoreFactory {

	/**
	 * A Map for type->TrustStoreHandler instances.
	 */
	protected static Hashtable handlers_;
	
	/**
	 * A static instance of this class.
	 */
	static TrustStoreFactory fact = new TrustStoreFactory();

	/**
	 * The static part initializes the factory and registers the default handlers.
	 */
	static {
		// handlers_ must exist before registerDefaultHandlers runs, because that method puts into
		// it.
		handlers_ = new Hashtable();
		registerDefaultHandlers();
	}

	/**
	 * Hide the constructor as this class shouldn't be instantiated.
	 */
	protected TrustStoreFactory() {
	}

	/** 
	 * Registers the default TrustStoreHandler.
	 * These are:
	 * <ul>
	 * 	<li>{@link DirectoryTrustStoreHandler}</li>
	 * 	<li>{@link DB2TrustStoreHandler}</li> 
	 * 	<li>{@link MemoryTrustStoreHandler}</li> 
	 * </ul>
	 */
	private static void registerDefaultHandlers() {
		
		//We simply add the directory based trust store handler.
		//If this isn't desired one can remove it with removeTrustStoreHandler.
		addTrustStoreHandler(new DirectoryTrustStoreHandler());
		
		//Add the db2 based trust store handler.
		addTrustStoreHandler(new DB2TrustStoreHandler());
		
		//Add the memory TrustStore-handler to the object.
		//Each time this configuration will be reset the content
		//of the TrustStore will get lost.
		addTrustStoreHandler(new MemoryTrustStoreHandler());
	}

	/**
	 * Clients MUST construct a TrustStoreProfile object and pass it to this method. 
	 * 
	 * @param profile The profile to use.
	 * @param tid the TransactionId to use for logging.
	 * @return an instance of a TrustStore for the type specified in profile.
	 * @throws TrustStoreException iff a) there's no TrustStoreHandler registered for
	 * the trust store type specified, b) an underlying object cannot be created.
	 */
	public static TrustStore getInstance(final TrustStoreProfile profile, final TransactionId tid)
	throws TrustStoreException {
		//check whether parameter is set.
		if (profile == null) {
			throw new NullPointerException("profile mustn't be null");
		}

		TrustStoreHandler handler = null;
		
		//Check for registered handlers.
		if (handlers_.containsKey(profile.getType())){
			// Handlers are keyed by their getSupportedType string, compared case sensitively.
			handler = (TrustStoreHandler) handlers_.get(profile.getType());
		} else {
			throw new TrustStoreException("TrustStoreType not supported " + profile.getType(), 
					null, "TrustStoreFactory:1");
		}
		
		//Now call the corresponding handler to get an instance.
		return handler.getTrustStore(profile, tid);
	}

	/**
	 * Removes all entries from the list of available TrustStoreHandler.
	 */
	public static void removeAllHandlers() {
		handlers_.clear();
	}

	/**
	 * Adds a TrustStoreHandler to the list of available handlers.
	 * 
	 * @param handler the handler to add.
	 */
	public static void addTrustStoreHandler(final TrustStoreHandler handler) {
		if (handler == null) {
			throw new NullPointerException("Cannot register null as trust store handler");
		}
		
		// A handler with a type that is already registered replaces the earlier one, including the
		// defaults.
		handlers_.put(handler.getSupportedType(), handler);
	}

	/**
	 * Removes a TrustStoreHandler from the list of available handlers.
	 * The handler registered under the given handler's type will be removed from the list.
	 * However if no entry is registered under the handlers type, nothing happens.
	 * 
	 * @param handler The TrustStoreHandler to remove.
	 * @return true iff an entry was removed false otherwise.
	 */
	public static boolean removeTrustStoreHandler(final TrustStoreHandler handler) {
		if (handler == null) {
			throw new NullPointerException("Cannot remove null from trust store handler list");
		}
		
		boolean state = false;
		
		// The handler is removed by its type, so any handler registered under that type is
		// removed, not only this instance.
		if (handlers_.remove(handler.getSupportedType()) == null) {
			state = false;
		} else {
			state = true;
		}
		
		return state;
	}
	
	/**
	 * Removes a TrustStoreHandler from the list of available handlers.
	 * The handler registered for the given type will be removed from the list. However if no
	 * entry is registered for this type, nothing happens. The String is compared case sensitive.
	 * 
	 * @param typeString The type of the TrustStoreHandler to remove.
	 * @return true iff an entry was removed, false otherwise.
	 */
	public static boolean removeTrustStoreHandler(final String typeString) {
		if (typeString == null) {
			throw new NullPointerException("Cannot remove null from trust store handler list");
		}
		
		boolean state = false;
		
		if (handlers_.remove(typeString) == null) {
			state = false;
		} else {
			state = true;
		}
		
		return state;		
	}
	
	/** 
	 * Returns a view of the registered handlers. The view is backed by the
	 * internal map; adding to it is not supported.
	 * 
	 * @return a Collection of TrustStoreHandlers.
	 */
	public static Collection getRegisteredHanders() {
		return handlers_.values();
	}

	/**
	 * Resets the TrustStoreFactory basically to the state right after class initialization.
	 * The default TrustStoreHandlers will be registered anew. All user added handlers
	 * are kept.
	 */
	public static void reset() {
		// first create a backup of any user added handlers
		Hashtable tmpHandlers = new Hashtable();
		// Handlers are sorted out by class, so any handler that is not one of the three default
		// classes counts as user added.
		Enumeration e = handlers_.elements();
		while (e.hasMoreElements()) {
			TrustStoreHandler handler = (TrustStoreHandler)e.nextElement();
			if (!(handler instanceof DirectoryTrustStoreHandler) &&
					!(handler instanceof DB2TrustStoreHandler) &&
					!(handler instanceof MemoryTrustStoreHandler)) {
				tmpHandlers.put(handler.getSupportedType(), handler);
			}
		}
		
		// Clearing and re-registering creates fresh default handlers, so the stores cached in the
		// old default handlers are dropped. Memory store contents are lost.
		removeAllHandlers();
		registerDefaultHandlers();
		
		if (tmpHandlers.size() > 0) {
			Enumeration e1 = tmpHandlers.elements();
			while (e1.hasMoreElements()) {
				TrustStoreHandler handler = (TrustStoreHandler)e1.nextElement();
				// User handlers are put back after the defaults, so a user handler registered
				// under a default type replaces that default again.
				handlers_.put(handler.getSupportedType(), handler);
			}
		}		
		
	}
}
