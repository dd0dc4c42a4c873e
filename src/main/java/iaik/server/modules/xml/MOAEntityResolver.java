/*
 * SAX entity resolver that, unless file URIs are permitted, rejects system ids that cannot be
 * parsed or whose scheme is missing, blank or "file"; every accepted entity returns null so the
 * parser resolves it itself.
 */
package iaik.server.modules.xml;

import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.util.URI;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MOAEntityResolver implements EntityResolver {
	
	boolean permitFileUris_ = false;

	public MOAEntityResolver(boolean permitFileUris) {
		permitFileUris_ = permitFileUris;
	}
	
	/**
	 * Leaves permitFileUris_ false, so file URIs are rejected.
	 */
	protected MOAEntityResolver() {
		
	}

	public InputSource resolveEntity (String publicId, String systemId) {
		if (permitFileUris_)
			return null;
		
		if(systemId != null)
			try {
				URI uri = new URI(systemId);
				String scheme = uri.getScheme();
				// A relative id such as "a.dtd" has no scheme and is rejected.
				if(scheme == null || "file".equalsIgnoreCase(scheme) || "".equals(scheme.trim()))
					throw new IllegalArgumentException("File uris are not permitted.");					
			} catch(URIException ex) {
				// the scheme of an unparsable system id cannot be determined
				throw new IllegalArgumentException("Unparsable uris are not permitted.");
			}
		return null;
	}
}
