package iaik.server.modules.xml;

import iaik.servertools.Constants;

/**
 * Abstract baseclass containing comon functionality for a generic DataObject implementation.
 * 
 */
public abstract class DataObjectImplementation implements DataObject {

	/** decorative string for stream output ({@link #toString()}) */
	protected static final String DATA_DELIMITER_LINE = "................................................................................";

	/** holds the URI of the data object */
	protected String uri_;
	
	/** holds the reference identifier of the dataobject */
	protected String referenceID_;
	
	/** holds the URI specifying the type of the data object */
	protected String typeURI_;

	/** holds the mime type of the data */
	protected String mimeType_;
	
	/**
	 * Construct a new DataObjectImplementation.
	 * 
	 * @param uri
	 *            the logical URI of the object.
	 * @param referenceID
	 *            the identifier with which the dataObject is referenced in e.g. XML signatures.
	 * @param typeURI
	 *            the URI specifying the type of the object.
	 * @param mimeType
	 *            the MIME type of the data.
	 */
	public DataObjectImplementation(String uri, String referenceID, String typeURI, String mimeType) {
		
		// All four values are stored as given. None is checked, and null is allowed for each.
		uri_ = uri;
		referenceID_ = referenceID;
		typeURI_ = typeURI;
		mimeType_ = mimeType;
	}

	public String getURI() {
		return uri_;
	}

	/**
	 * sets the URI of this DataObject.
	 *  
	 * @param uri
	 *            the URI to set
	 */
	public void setURI(String uri) {
		// Like the constructor, the setters accept null and validate nothing.
		uri_ = uri;
	}

	public String getReferenceID() {
		return referenceID_;
	}

	/**
	 * @param referenceID
	 *            the reference identifier to set
	 */
	public void setReferenceID(String referenceID) {
		referenceID_ = referenceID;
	}

	public String getTypeURI() {
		return typeURI_;
	}

	/**
	 * @param typeURI
	 *            the type URI to set
	 */
	public void setTypeURI(String typeURI) {
		typeURI_ = typeURI;
	}

	public String getMimeType() {
		return mimeType_;
	}

	/**
	 * @param mimeType
	 *            the MIME type to set
	 */
	public void setMimeType(String mimeType) {
		mimeType_ = mimeType;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Null fields print as "null". The last line ends without a separator, so subclasses
		// append one before their own output, as BinaryDataObjectImplementation does.
		StringBuffer buffer = new StringBuffer(256);

		buffer.append("uri: ");
		buffer.append(uri_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("reference id: ");
		buffer.append(referenceID_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("type uri: ");
		buffer.append(typeURI_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("mime type: ");
		buffer.append(mimeType_);

		return buffer.toString();
	}
}
