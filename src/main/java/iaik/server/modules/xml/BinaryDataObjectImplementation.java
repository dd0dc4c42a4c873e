package iaik.server.modules.xml;

import iaik.servertools.Constants;

import java.io.InputStream;

/**
 * Default implementation of the BinaryDataObject interface, basically a wrapper around
 * an InputStream.
 * 
 */
public class BinaryDataObjectImplementation extends DataObjectImplementation implements BinaryDataObject {

	/** holds the data as binary stream */
	protected InputStream data_;

	/**
	 * Construct a new BinaryDataObjectImplementation with the specified parameters. All params apart
	 * from "data" may be <code>null</code>.
	 * 
	 * @param uri
	 *            the logical URI of the object.
	 * @param referenceID
	 *            the identifier with which the dataObject is referenced in e.g. XML signatures.
	 * @param typeURI
	 *            the URI specifying the type of the object.
	 * @param mimeType
	 *            the MIME type of the data.
	 * @param data
	 *            the binary data as a stream
	 */
	public BinaryDataObjectImplementation(String uri, String referenceID, String typeURI,
			String mimeType, InputStream data) {
		// Only data is mandatory. The other arguments are stored as given, null included.
		super(uri, referenceID, typeURI, mimeType);
		if (data == null)
			throw new NullPointerException("Argument \"data\" must not be null.");

		setInputStream(data);
	}

	/**
	 * Returns the held stream itself. Reading it consumes the data for everyone else holding this
	 * object.
	 */
	public InputStream getInputStream() {
		return data_;
	}

	/**
	 * sets the data stream.
	 * 
	 * @param data
	 *            the binary data as a stream
	 */
	protected void setInputStream(InputStream data) {
		if (data == null)
			throw new NullPointerException("Argument \"data\" must not be null.");

		data_ = data;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(256);
		buffer.append(super.toString());

		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append("binary data:");
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append(DATA_DELIMITER_LINE);
		buffer.append(Constants.LINE_SEPARATOR);
		// Appends the stream object's toString(), not its contents, so printing never reads or
		// consumes the stream.
		buffer.append(data_);
		buffer.append(Constants.LINE_SEPARATOR);
		buffer.append(DATA_DELIMITER_LINE);

		return buffer.toString();
	}
}
