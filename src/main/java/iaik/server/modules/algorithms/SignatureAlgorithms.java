package iaik.server.modules.algorithms;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the signature algorithms the modules know (the names iaik.server.modules.crypto.Util maps).
 */
public class SignatureAlgorithms {

  /**
   * All signature algorithm names.
   */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "SHA1withRSA",
      "SHA256withRSA",
      "SHA384withRSA",
      "SHA512withRSA",
      "MD5withRSA",
      "MD2withRSA",
      "RIPEMD128withRSA",
      "RIPEMD160withRSA",
      "RIPEMD160withRSAOld",
      "WHIRLPOOLwithRSA",
      "SHA1withDSA",
      "SHA1withECDSA",
      "ECDSA_X962_C2TNB191V1",
      "SHA224withECDSA",
      "SHA256withECDSA",
      "SHA384withECDSA",
      "SHA512withECDSA",
      "SHA1withECDSAPlain",
      "SHA224withECDSAPlain",
      "SHA256withECDSAPlain",
      "SHA384withECDSAPlain",
      "SHA512withECDSAPlain",
      "RIPEMD160withECDSA",
      "RIPEMD160withECDSAPlain",
      "WHIRLPOOLwithECDSA",
      "RSASSA-PSS",
      "SHA1withRSAandMGF1",
      "SHA224withRSAandMGF1",
      "SHA256withRSAandMGF1",
      "SHA384withRSAandMGF1",
      "SHA512withRSAandMGF1",
      "MD2withRSAandMGF1",
      "MD5withRSAandMGF1",
      "RIPEMD128withRSAandMGF1",
      "RIPEMD160withRSAandMGF1",
      "WHIRLPOOLwithRSAandMGF1"
  })));

  /**
   * The DSA and ECDSA signature algorithm names whose values are DER encoded (r, s) pairs.
   */
  public static final Set ALL_DSA = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "SHA1withDSA",
      "SHA1withECDSA",
      "ECDSA_X962_C2TNB191V1",
      "SHA224withECDSA",
      "SHA256withECDSA",
      "SHA384withECDSA",
      "SHA512withECDSA",
      "RIPEMD160withECDSA",
      "WHIRLPOOLwithECDSA"
  })));
}
