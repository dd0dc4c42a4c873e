package iaik.server.modules.xml;

import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Node;

/**
 * A URI reference with the node it appears in, so same-document URIs can be dereferenced.
 */
public class URIReferenceImpl implements DOMURIReference {

	/** the URI. */
	protected String uri_;
	/** the type of the referenced data, or <code>null</code>. */
	protected String type_;
	/** the node the URI appears in, or <code>null</code>. */
	protected Node here_;

	/**
	 * @param uri
	 *           the URI
	 * @param type
	 *           the type of the referenced data, or <code>null</code>
	 * @param here
	 *           the node the URI appears in, or <code>null</code>
	 */
	public URIReferenceImpl(String uri, String type, Node here) {
		uri_ = uri;
		type_ = type;
		here_ = here;
	}

	public String getURI() {
		return uri_;
	}

	public String getType() {
		return type_;
	}

	public Node getHere() {
		return here_;
	}
}
