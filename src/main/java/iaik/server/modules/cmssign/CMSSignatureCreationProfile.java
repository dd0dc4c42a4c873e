package iaik.server.modules.cmssign;

import iaik.server.modules.keys.AlgorithmUnavailableException;
import iaik.server.modules.keys.KeyEntryID;

import java.util.List;
import java.util.Set;

/**
 * Per-request signing settings read by CMSSignatureImpl. includeData selects implicit or detached
 * SignedData. The mime type is written only when isSecurityLayerConform is true, and a null mime
 * type then leaves the attribute out.
 */
public interface CMSSignatureCreationProfile
{
  /**
   *  Returns the configured key set.
   *
   *  @return The key set configured in this profile.
   */
  
  public Set getKeySet();

  
  /**
   *  Returns the configured signature algorithm for the passed key ID.
   *
   *  @param keyEntryID The key entry ID for the key to retrieve the signature algorithm for.
   *
   *  @return Returns the configured signature algorithm for the given key entry ID.
   * 
   *  @throws AlgorithmUnavailableException if the signature algorithm is not available for the given key entry ID.
   */
  
  public String getSignatureAlgorithmName(KeyEntryID keyEntryID) 
    throws AlgorithmUnavailableException;
  
  /**
   *  Returns the list of permissible set of optional signed properties.
   *  
   *  @return the list of permissible set of optional signed properties
   */
  
  public List getSignedProperties();
  
  /**
   *  Returns the flag if security layer conformant CMS signatures are expected. 
   *  
   *  @return true means only for signatures with signing certificate compliant with security layer.
   *          false means only for normal signatures.
   */
  
  public boolean isSecurityLayerConform();
  
  /**
   *  Returns true if signed data should be included in the CMS signature. Otherwise false, detached CMS signatures 
   *  are generated.
   * 
   *  @return the flag which decides if the signed data is included in the CMS signature
   */
  
  public boolean includeData();
    
  /**
   *  Returns the mime type for the given data to create a signature for.
   *  
   *  @return the mime type of the data to sign, may be null.
   */
  
  public String getMimeType();
}
