package iaik.server.modules.cmsverify;

import iaik.cms.InputStreamHashEngine;

import java.io.InputStream;

/**
 * Wrapper class that adapts a {@link iaik.server.modules.crypto.InputStreamHashEngine} 
 * to the {@link iaik.cms.InputStreamHashEngine} interface.
 */
public class CMSInputStreamHashEngine implements InputStreamHashEngine {

	/**
	 * Adapter that forwards calls to this engine without changing them.
	 */
	iaik.server.modules.crypto.InputStreamHashEngine  inputStreamHashEngine_;
	/**
	 * Constructor for CMSInputStreamHashEngine.
	 */
	public CMSInputStreamHashEngine(iaik.server.modules.crypto.InputStreamHashEngine  inputStreamHashEngine) {
		inputStreamHashEngine_ = inputStreamHashEngine;
	}
	
	/**
	 * See general contract.
	 * @see iaik.cms.InputStreamHashEngine#getHash()
	 */
	public byte[] getHash() {
		// The hash comes unchanged from the wrapped engine. Whether the stream must be read first
		// is decided by that engine.
		return inputStreamHashEngine_.getHash();
	}

	/**
	 * See general contract.
	 * @see iaik.cms.InputStreamHashEngine#getInputStream()
	 */
	public InputStream getInputStream() {
		return inputStreamHashEngine_.getInputStream();
	}

}
