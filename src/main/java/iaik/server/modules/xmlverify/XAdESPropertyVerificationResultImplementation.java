/*
 * Merges the validation results of one or more XAdES properties into a single
 * AdESVerificationResult. Status and result code are reduced from each entry's result code string,
 * info and toString join the entries' text, and the name is taken from the first entry. The
 * constructor copies the given list, so later changes to the caller's list leave this object
 * unchanged.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.AdESVerificationResult;
import iaik.server.modules.AdESVerificationResultImpl;
import iaik.xml.crypto.xades.form.XAdESPropertyValidationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class XAdESPropertyVerificationResultImplementation extends AdESVerificationResultImpl implements XAdESPropertyVerificationResult {
    
    private List propertyVerification_ = new ArrayList();
    
    /**
     * Each element must be an XAdESPropertyValidationResult, because every getter casts the
     * entries while iterating.
     */
    XAdESPropertyVerificationResultImplementation( List propertyVerification ) {
        propertyVerification_.addAll( propertyVerification );
    }

    /**
     * Returns the first INVALID or INCOMPLETE code in list order and VALID otherwise, so [VALID,
     * INCOMPLETE, INVALID] gives INCOMPLETE here while getResultCode gives INVALID for the same
     * list.
     */
    public String getStatus()  {
        String retVal = "VALID";
        Iterator iter = propertyVerification_.iterator();
        while( iter.hasNext() )  {
            XAdESPropertyValidationResult current = ( XAdESPropertyValidationResult ) iter.next();
            if ( current.getResultCode().equals( "INVALID" ) || current.getResultCode().equals( "INCOMPLETE" )) {
                retVal = current.getResultCode();
                break;
            }
        }
        return retVal;
    }
    
    public String getInfo()  {
        String retVal = "";
        // Each entry's info is followed by a newline; an empty list gives the empty string.
        Iterator iter = propertyVerification_.iterator();
        while( iter.hasNext() )  {
            XAdESPropertyValidationResult current = ( XAdESPropertyValidationResult ) iter.next();
            retVal = retVal + current.getInfo() + '\n';
        }
        return retVal;
    }
    
    public String toString()  {
        String retVal = "";
        Iterator iter = propertyVerification_.iterator();
        while( iter.hasNext() )  {
            XAdESPropertyValidationResult current = ( XAdESPropertyValidationResult ) iter.next();
            retVal = retVal + current.toString() + '\n';
        }
        return retVal;
    }
    
    /**
     * Ranks INVALID over INCOMPLETE over VALID: an INVALID entry stops the scan, and INCOMPLETE
     * replaces the key only while it is still VALID. An empty list maps the key VALID.
     */
    public Integer getResultCode()  {
        String key = "VALID";
        Iterator iter = propertyVerification_.iterator();
        while( iter.hasNext() )  {
            XAdESPropertyValidationResult current = ( XAdESPropertyValidationResult ) iter.next();
            String currentStatus = current.getResultCode();
            if (currentStatus.equals("INVALID")) {
                key = currentStatus;
                break;
            }
            if (currentStatus.equals("INCOMPLETE") && key.equals("VALID")) {
                key = currentStatus;
            }
        }
        return ( Integer ) stringToCodeMap_.get( key );
    }
    
    /**
     * Null when the list is empty.
     */
    public String getName()  {
        String retVal = null;
        if ( propertyVerification_.size() > 0 ) {
            retVal = ( ( XAdESPropertyValidationResult ) propertyVerification_.get( 0 ) ).getResultName();
        }
        return retVal;
    }
    
    /**
     * A property result has no sub-results, so every name returns this same object.
     */
    public AdESVerificationResult getSubResult( String name )  {
        return this;
    }
}
