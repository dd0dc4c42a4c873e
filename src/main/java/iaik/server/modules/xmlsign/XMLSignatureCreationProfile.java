package iaik.server.modules.xmlsign;

import iaik.server.modules.keys.AlgorithmUnavailableException;
import iaik.server.modules.keys.KeyEntryID;
import iaik.server.modules.xml.Canonicalization;

import java.util.List;
import java.util.Set;

/**
 * The profile of an XML signature creation: keys, algorithms, structure, data object treatments
 * and ids.
 */
public interface XMLSignatureCreationProfile {

  /**
   * @return the IDs ({@link KeyEntryID}s) of the keys that may be used for signing.
   */
  public Set getKeySet();

  /**
   * returns the name of the signature algorithm (e.g. "SHA256withRSA") to be used with the given
   * key.
   * 
   * @param keyEntryID the key
   * @return the algorithm name, never <code>null</code>
   * @throws AlgorithmUnavailableException if no algorithm is available for the key
   */
  public String getSignatureAlgorithmName(KeyEntryID keyEntryID) throws AlgorithmUnavailableException;

  /**
   * @return the canonicalization of SignedInfo.
   */
  public Canonicalization getSignedInfoCanonicalization();

  /**
   * @return "enveloped" for a signature inserted into a given parent element; any other value
   *         creates an enveloping signature in a new document.
   */
  public String getSignatureStructureType();

  /**
   * @return the {@link DataObjectTreatment}s, one per data object, in the same order.
   */
  public List getDataObjectTreatmentList();

  /**
   * @return whether file URIs (and relative URIs, against the working directory) may be resolved.
   */
  public boolean getPermitFileURIs();

  /**
   * @return whether the signature follows the Security-Layer (XAdES signed properties and
   *         Security-Layer manifest).
   */
  public boolean isSecurityLayerConform();

  /**
   * @return the Id of the signature, or <code>null</code> to generate one.
   */
  public String getSignatureID();

  /**
   * @return the Id of the dsig:Manifest, or <code>null</code> to generate one.
   */
  public String getDsigManifestID();

  /**
   * @return the Id of the Security-Layer manifest, or <code>null</code> to generate one.
   */
  public String getSecurityLayerManifestID();

  /**
   * @return the Id of the object holding the signed properties, or <code>null</code> to generate
   *         one.
   */
  public String getSignedPropertiesID();
}
