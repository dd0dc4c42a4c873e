package iaik.server.modules.xml;

import java.io.InputStream;

/**
 * A DataObject whose data is retrieved as binary data (stream).
 * 
 */
public interface BinaryDataObject extends DataObject {

	/**
	 * returns the object's data.
	 * 
	 * @return an InputStream instance that can be used to access the object's data.
	 */
	public InputStream getInputStream();
}
