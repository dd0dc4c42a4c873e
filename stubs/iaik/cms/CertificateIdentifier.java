// Stand-in for the maker's CMS library (outside code): names the certificate of a signer; handed
// on to BouncyCastle's SignerId.
package iaik.cms;

import org.bouncycastle.cms.SignerId;

public class CertificateIdentifier {
  final SignerId id_;

  CertificateIdentifier(SignerId id) {
    id_ = id;
  }
}
