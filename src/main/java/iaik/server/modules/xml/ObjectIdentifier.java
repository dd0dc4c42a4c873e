package iaik.server.modules.xml;

import java.util.List;

/**
 * The XAdES ObjectIdentifierType: an identifier, a description and documentation references.
 */
public interface ObjectIdentifier {

	/**
	 * The identifier: a URI and its qualifier.
	 */
	public interface Identifier {

		/**
		 * returns the qualifier of the identifier ("OIDAsURI", "OIDAsURN"), or <code>null</code>.
		 */
		public String getQualifier();

		/**
		 * returns the identifier URI.
		 */
		public String getURI();
	}

	/**
	 * returns the identifier.
	 */
	public Identifier getIdentifier();

	/**
	 * returns the description, or <code>null</code>.
	 */
	public String getDescription();

	/**
	 * returns the documentation references (strings), or <code>null</code>.
	 */
	public List getDocumentationReferences();
}
