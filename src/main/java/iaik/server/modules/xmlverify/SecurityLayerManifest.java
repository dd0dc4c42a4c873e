package iaik.server.modules.xmlverify;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Manifest that also carries a Security-Layer verification result. getManifestVerificationResult
 * returns null until the manifest has been verified.
 */
public interface SecurityLayerManifest extends Manifest {
    
    // result codes
    public static final Integer CODE_REFERENCE_HASH_UNAVAILABLE = new Integer(-1);
    /**
     * The codes skip 1. ALL must list exactly these constants, so a new code goes into ALL as
     * well, and needs its own case in the implementation's toString.
     */
    public static final Integer CODE_MANIFEST_VALID = new Integer(0);
    public static final Integer CODE_MANIFEST_INCOMPLETE = new Integer(2);
    public static final Integer CODE_REFERENCE_HASH_INVALID = new Integer(3);
    // result codes
    
    // public constants
    /**
     * A set with all possible result codes, only for check purposes.
     */
    public static final Set ALL = new HashSet(Arrays.asList(
        new Integer[]{CODE_REFERENCE_HASH_UNAVAILABLE, CODE_MANIFEST_VALID, CODE_MANIFEST_INCOMPLETE,
            CODE_REFERENCE_HASH_INVALID}
    ));

    /**
     * Identifies the Security-Layer type of a Manifest.
     */
    public static final String SECURITY_LAYER_MANIFEST_TYPE = 
        "http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest";
        
    /**
     * Identifies the old (wrong) Security-Layer type of a Manifest. 
     */
    public static final String SECURITY_LAYER_MANIFEST_TYPE_OLD =
        "http://www.buergerkarte.at/specifications/Securitylayer/20020225#SignatureManifest";
    // public constants
    
    /**
     * Returns the result of the manifest verification.
     * <br><br>
     * Possible result value (each refered reference in the manifest must match):
     * <li> -1 = hash values not verified (CODE_REFERENCE_HASH_UNAVAILABLE)
     * <li> 0 = ok (CODE_MANIFEST_VALID)
     * <li> 2 = manifest incomplete: unable to verify all referenced attachements; but manifest signature is ok (CODE_MANIFEST_INCOMPLETE)
     * <li> 3 = one of the reference's hash value mismatches -> manifest and manifest's hash were ok (CODE_REFERENCE_HASH_INVALID)
     * @return the result of the manifest verification or <code>null</code> if this manifest has not been verified jet
     */
    public Integer getManifestVerificationResult();
}
