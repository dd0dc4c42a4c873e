package iaik.server.modules.xml;

/**
 * Generic data object interface.
 * 
 */
public interface DataObject {

	/**
	 * a URI representing this DataObject.
	 * 
	 * @return the URI representing this DataObject.
	 */
	public String getURI();

	/**
	 * @return the reference identifier of this DataObject.
	 */
	public String getReferenceID();

	/**
	 * @return the URI specifying the type of this DataObject.
	 */
	public String getTypeURI();
	
	/**
	 * @return the MIME type of the data.
	 */
	public String getMimeType();
}
