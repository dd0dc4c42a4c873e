/*
 * Holds a signing-time property. init first lets the parent record the type and values, then
 * decodes the first ASN.1 value as a ChoiceOfTime into date_, which getSigningTime and toString
 * return.
 */
package iaik.server.modules.cmsverify;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.ChoiceOfTime;

import java.util.Date;

public class SigningTimeIaikImpl extends DefaultPropertyIaikImpl implements
		SigningTime {
	
	public Date getSigningTime() {
		return date_;
	}

	public void init(ObjectID type, ASN1Object[] value)
			throws CMSSignatureVerificationException {
		super.init(type, value);
		
		try {
			// Only value[0] is decoded. A CodingException becomes a
			// CMSSignatureVerificationException with a null location identifier.
			ChoiceOfTime choiceOfTime = new ChoiceOfTime(value[0]);
			date_ = choiceOfTime.getDate();
			
		} catch (CodingException e) {
			String message = "Error decoding value";
			throw new CMSSignatureVerificationException(message, e, null);
			
		}
	}
	
	public String toString() {
	    StringBuffer buffer = new StringBuffer(256);
	    buffer.append("signing time: ");
	    buffer.append(date_);
	    
	    return buffer.toString();
	}
	
	protected Date date_;

}
