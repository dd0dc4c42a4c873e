package iaik.server.modules.xml;

/**
 * Interface modelling the XAdES DataObjectFormat qualifying property.
 * 
 */
public interface DataObjectFormat extends Property {

	/**
	 * returns a human-readable description of the signed data.
	 * 
	 * @return String containing a human-readible description of the signed data.
	 */
	public String getDescription();
	
	/**
	 * returns the OID identifying the type of the signed data (if present, may be missing), 
	 * allowing the client to determine the software required to view or work with the signed data.
	 * 
	 * @return ObjectIdentifier denoting the OID describing the type of 
	 * the signed data, or <code>null</code> if this attribute is absent.
	 */
	public ObjectIdentifier getObjectIdentifier();

	/**
	 * returns the MIME type of the signed object (if present, may be missing), allowing the client 
	 * to determine the software required to view or work with the signed data.
	 * 
	 * @return String containing the MIME type of the signed data, or <code>null</code> if this 
	 * attribute is absent.
	 * @see <a href="http://www.ietf.org/rfc/rfc2045.txt">RFC2045</a>
	 */
	public String getMimeType();
	
	/**
	 * returns the binary encoding of the signed object (if present, may be missing), allowing 
	 * the client to determine the software required to view or work with the signed data.
	 * 
	 * @return String containing the binary encoding of the signed data (e.g. DER), or 
	 * <code>null</code> if this attribute is absent.
	 * @see <a href="http://www.ietf.org/rfc/rfc2045.txt">RFC2045</a>
	 */
	public String getEncoding();

	/**
	 * returns a URI link to the object containing additional information describing the format 
	 * of the signed data, or <code>null</code> if this attribute is not present.
	 * 
	 * @return String containing a URI link to the object containing additional information 
	 * describing the format of the signed data or <code>null</code>.
	 */
	public String getObjectReference();
}
