/*
 * A manifest that also carries a Security-Layer verification result code. The code lives in one
 * field that starts as null, is written only through setManifestVerificationResult and is read
 * back by getManifestVerificationResult. toString adds that code and a short label to the text
 * produced by ManifestImplementation.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.servertools.Constants;

class SecurityLayerManifestImplementation extends ManifestImplementation
implements SecurityLayerManifest {

    // protected variables
    protected Integer manifestVerificationResult_;
    // protected variables
    
    protected SecurityLayerManifestImplementation(ReferenceInfo referringReferenceInfo,
            javax.xml.crypto.dsig.Manifest xsectManifest, Log log)
            throws ReferenceException {
        super(referringReferenceInfo, xsectManifest, log);
    }
    
    // interface SecurityLayerManifest implementation
    public Integer getManifestVerificationResult() {
        return manifestVerificationResult_;
    }
    // interface SecurityLayerManifest implementation
    
    protected void setManifestVerificationResult(Integer manifestVerificationResult) {
        // Stores the value as given, with no check against SecurityLayerManifest.ALL, so any
        // Integer or null is kept.
        manifestVerificationResult_ = manifestVerificationResult;
    }
    
    // Object overrides
    public String toString() {
        StringBuffer buffer = new StringBuffer(256);
        buffer.append(super.toString());
        buffer.append(Constants.LINE_SEPARATOR);
        buffer.append("manifest verification result: ");
        buffer.append(manifestVerificationResult_);
        // A null result prints as "null" with no label, since there is no code to map.
        if (manifestVerificationResult_ != null) {
            buffer.append(" - ");
            String manifestVerificataionResultString;
            // Maps the codes -1, 0, 2 and 3 from SecurityLayerManifest to labels, so 2 appends "2
            // - manifest INCOMPLETE". Any other value gets the fallback label.
            switch (manifestVerificationResult_.intValue()) {
            case -1:
                manifestVerificataionResultString = "hash values not verified";
                break;
                
            case 0:
                manifestVerificataionResultString = "manifest valid";
                break;

            case 2:
                manifestVerificataionResultString = "manifest INCOMPLETE";
                break;

            case 3:
                manifestVerificataionResultString = "reference hash value INVALID";
                break;
            
            default:
                manifestVerificataionResultString = "unknwon";
            }
            buffer.append(manifestVerificataionResultString);
        }
        buffer.append(Constants.LINE_SEPARATOR);
        return buffer.toString();
    }
    // Object overrides
}
