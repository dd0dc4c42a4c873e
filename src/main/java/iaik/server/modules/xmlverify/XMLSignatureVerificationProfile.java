/*
 * Adds XML-specific options to the generic signature verification profile: the PKI profile for
 * certificate validation, transformation supplements, and switches for including reference and
 * hash input data, checking manifests and permitting file URIs.
 */
package iaik.server.modules.xmlverify;

import iaik.pki.PKIProfile;
import iaik.server.modules.SignatureVerificationProfile;

import java.util.List;

public interface XMLSignatureVerificationProfile extends
    SignatureVerificationProfile {

  public PKIProfile getCertificateValidationProfile();

  public List getTransformationSupplements();

  public boolean includeReferenceInputData();

  public boolean includeHashInputData();

  public boolean checkSecurityLayerManifest();

  public boolean checkXMLDsigManifests();

  public boolean getPermitFileURIs();

}
