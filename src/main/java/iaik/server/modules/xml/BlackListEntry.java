package iaik.server.modules.xml;

/**
 * Contains a black listed address (IP address + port) to check. If a check against
 * this entry succeeded, the contacted address is not permitted.
 * 
 */
public class BlackListEntry extends UrlListEntry {
	
	/** port value indicating that no port is permitted */
	public static final int NO_PORT_PERMITTED = -1;

	/**
	 * Construct a new BlackListEntry with the specified IP address and port.
	 * 
	 * @param ipAddress
	 *           the IP address to check.
	 * @param port
	 *           the port to check.
	 */
	public BlackListEntry(String ipAddress, int port) {
		// The port is stored as given. NO_PORT_PERMITTED (-1) is the value that marks that no port
		// is permitted.
		super(ipAddress, port);
	}
}
