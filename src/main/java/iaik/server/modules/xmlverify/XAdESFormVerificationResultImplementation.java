/*
 * Adapts an XAdES form validation result to the module's AdESFormVerificationResult view. Name and
 * info come straight from the wrapped result, and its string result code is turned into an Integer
 * through the inherited stringToCodeMap_. Sub-results are wrapped on demand, either as another
 * form or as a property result.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.AdESFormVerificationResult;
import iaik.server.modules.AdESVerificationResult;
import iaik.server.modules.AdESVerificationResultImpl;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.xml.crypto.xades.form.XAdESFormValidationResult;

class XAdESFormVerificationResultImplementation extends AdESVerificationResultImpl implements AdESFormVerificationResult {
  
  private XAdESFormValidationResult formValidationResult_;
  
  public XAdESFormVerificationResultImplementation(XAdESFormValidationResult formValidationResult) {
    this.formValidationResult_ = formValidationResult;
  }
 
    public Integer getResultCode()  {
        return ( Integer ) stringToCodeMap_.get( formValidationResult_.getResultCode() );
    }
    
    public String getName()  {
        return this.formValidationResult_.getResultName();
    }
    
    public String getInfo()  {
        return this.formValidationResult_.toString();
    }
    
    public String toString()  {
        return this.getInfo();
    }
    
    /**
     * A name that SignatureVerificationProfile.ALL contains once upper-cased is taken as a
     * sub-form and wrapped in a new instance of this class; any other name is looked up as a
     * property. Each call builds a new wrapper, and a null name throws NullPointerException.
     */
    public AdESVerificationResult getSubResult( String name )  {
        AdESVerificationResult retVal = null;
        if ( SignatureVerificationProfile.ALL.contains( name.toUpperCase() )) {
            // get sub-form
            retVal = new XAdESFormVerificationResultImplementation( formValidationResult_.getFormSubResultByName( name ));
        } else {
            // this is a property
            retVal = new XAdESPropertyVerificationResultImplementation( formValidationResult_.getPropertyResultByName( name ));
        }
        return retVal;
    }
}
