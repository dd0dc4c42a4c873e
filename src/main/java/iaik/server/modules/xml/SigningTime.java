package iaik.server.modules.xml;

import java.util.Date;

/**
 * The XAdES SigningTime qualifying property.
 */
public interface SigningTime extends Property {

	/**
	 * returns the claimed time of signing.
	 * 
	 * @return the signing time.
	 */
	public Date getSigningTime();
}
