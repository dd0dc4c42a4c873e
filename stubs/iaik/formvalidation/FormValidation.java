// Stand-in for the maker's AdES form validation library (outside code): finds the CAdES form
// (ETSI EN 319 122-1 levels B, T, LT, LTA) a signer reaches from the attributes it carries. Reads
// the attributes through iaik.cms.SignerInfo, which hands on to BouncyCastle.
package iaik.formvalidation;

import iaik.asn1.ObjectID;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.formvalidation.results.cades.CAdESFormValidationResult;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormValidation {
  private static final String[] LEVELS = {"B", "T", "LT", "LTA"};

  /** Name, level, signed (S) or unsigned (U), required (R) or optional (O), attribute OIDs. */
  private static final String[][] PROPERTIES = {
    {"ContentType", "B", "S", "R", "1.2.840.113549.1.9.3"},
    {"MessageDigest", "B", "S", "R", "1.2.840.113549.1.9.4"},
    {"SigningCertificate", "B", "S", "R", "1.2.840.113549.1.9.16.2.47", "1.2.840.113549.1.9.16.2.12"},
    {"SigningTime", "B", "S", "O", "1.2.840.113549.1.9.5"},
    {"SignatureTimeStamp", "T", "U", "R", "1.2.840.113549.1.9.16.2.14"},
    {"CertificateValues", "LT", "U", "R", "1.2.840.113549.1.9.16.2.23"},
    {"RevocationValues", "LT", "U", "R", "1.2.840.113549.1.9.16.2.24"},
    {"ArchiveTimeStamp", "LTA", "U", "R", "0.4.0.1733.2.4"},
  };

  public static CAdESFormValidationResult validate(SignedDataStream signedData, SignerInfo signerInfo) {
    List<CAdESPropertyValidationResult> all = new ArrayList<>();
    Map<String, CAdESFormValidationResult> forms = new LinkedHashMap<>();
    boolean complete = true;
    String reached = null;
    for (String level : LEVELS) {
      for (String[] p : PROPERTIES) {
        if (!p[1].equals(level)) {
          continue;
        }
        boolean present = false;
        for (int i = 4; i < p.length && !present; i++) {
          ObjectID oid = new ObjectID(p[i]);
          present = (p[2].equals("S") ? signerInfo.getSignedAttribute(oid)
              : signerInfo.getUnsignedAttribute(oid)) != null;
        }
        String code = present ? "VALID" : p[3].equals("R") ? "INCOMPLETE" : "INFO";
        all.add(new CAdESPropertyValidationResult(p[0], code,
            present ? "attribute present" : "attribute missing"));
        complete &= present || p[3].equals("O");
      }
      forms.put(level, new CAdESFormValidationResult("CAdES-" + level,
          complete ? "VALID" : "INCOMPLETE", new ArrayList<>(all), null));
      if (complete) {
        reached = level;
      }
    }
    return new CAdESFormValidationResult(reached == null ? "CAdES" : "CAdES-" + reached,
        reached == null ? "INVALID" : "VALID", all, forms);
  }
}
