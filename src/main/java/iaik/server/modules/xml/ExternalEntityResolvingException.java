package iaik.server.modules.xml;

/**
 * Exception indicating a general problem to resolve external XML entities either by direct reference (<i>ds:URI</i>) or indirect reference 
 * (<i>ds:TransformParams</i>) in an XML document.
 * 
 */
public class ExternalEntityResolvingException extends RuntimeException {

	/**
	 * construct and initialize a new ExternalEntityResolvingException with the specified detail message.
	 * 
	 * @param message
	 *           the detail message.
	 */
	public ExternalEntityResolvingException(String message) {
		// As a RuntimeException it needs no throws clause, so it passes through callers that
		// declare none.
		super(message);
	}

	/**
	 * construct and initialize a new ExternalEntityResolvingException with the specified message and 
	 * wrapped exception.
	 * 
	 * @param message
	 *           the detail message.
	 * @param t
	 *           the throwable to wrap (may be a runtime or a checked exception).
	 */
	public ExternalEntityResolvingException(String message, Throwable t) {
		// The wrapped throwable is kept as the cause and can be read with getCause().
		super(message, t);
	}
}
