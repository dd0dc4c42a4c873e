// Stand-in for the maker's CMS library (outside code): a SignedData to verify. Parsed by
// BouncyCastle's CMSSignedData; the content (encapsulated, or given with setInputStream for a
// detached signature) is hashed through the SecurityProvider while the caller reads it.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509Certificate;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;

public class SignedDataStream {
  public static final int IMPLICIT = 1;
  public static final int EXPLICIT = 2;

  final byte[] encoding_;
  private final CMSSignedData signedData_;
  private final SecurityProvider provider_;
  private final SignerInfo[] signerInfos_;
  private InputStream content_;
  private final Map<AlgorithmID, InputStreamHashEngine> hashEngines_ = new LinkedHashMap<>();

  public SignedDataStream(InputStream in, SecurityProvider provider)
      throws IOException, CMSParsingException {
    encoding_ = in.readAllBytes();
    try {
      signedData_ = new CMSSignedData(encoding_);
    } catch (org.bouncycastle.cms.CMSException | RuntimeException e) {
      throw new CMSParsingException("Not a CMS SignedData: " + e.getMessage());
    }
    provider_ = provider != null ? provider : new SecurityProvider();
    CMSTypedData content = signedData_.getSignedContent();
    if (content != null) {
      content_ = new ByteArrayInputStream((byte[]) content.getContent());
    }
    Collection<SignerInformation> signers = signedData_.getSignerInfos().getSigners();
    signerInfos_ = new SignerInfo[signers.size()];
    int i = 0;
    for (SignerInformation signer : signers) {
      signerInfos_[i] = new SignerInfo(signer, this, i);
      i++;
    }
  }

  /** IMPLICIT when the content is encapsulated, EXPLICIT for a detached signature. */
  public int getMode() {
    return signedData_.isDetachedSignature() ? EXPLICIT : IMPLICIT;
  }

  /** Sets the content of a detached signature. */
  public void setInputStream(InputStream content) throws IOException {
    content_ = content;
  }

  /**
   * The content, hashed with every digest algorithm of the signers while it is read. A digest
   * algorithm the provider lacks is left out; the signers using it then fail to verify.
   */
  public InputStream getInputStream() {
    InputStream in = content_;
    if (in == null) {
      return null;
    }
    for (SignerInfo signerInfo : signerInfos_) {
      AlgorithmID algorithm = signerInfo.getDigestAlgorithm();
      if (!hashEngines_.containsKey(algorithm)) {
        try {
          InputStreamHashEngine engine = provider_.getInputStreamHashEngine(algorithm, in);
          hashEngines_.put(algorithm, engine);
          in = engine.getInputStream();
        } catch (NoSuchAlgorithmException e) {
          // no digest for this algorithm
        }
      }
    }
    content_ = null;
    return in;
  }

  /** The digest of the content read so far, or null when it was not hashed with that algorithm. */
  byte[] getDigest(AlgorithmID algorithm) {
    InputStreamHashEngine engine = hashEngines_.get(algorithm);
    return engine == null ? null : engine.getHash();
  }

  public SignerInfo[] getSignerInfos() {
    return signerInfos_;
  }

  /** The certificate of the SignedData named by the identifier, or null. */
  public X509Certificate getCertificate(CertificateIdentifier id) {
    Collection<X509CertificateHolder> matches = signedData_.getCertificates().getMatches(id.id_);
    if (matches.isEmpty()) {
      return null;
    }
    try {
      return new X509Certificate(matches.iterator().next().getEncoded());
    } catch (IOException | CertificateException e) {
      return null;
    }
  }

  /** The certificates of the SignedData; ones that can't be parsed are left out. */
  public Certificate[] getCertificates() {
    List<Certificate> certificates = new ArrayList<>();
    for (X509CertificateHolder holder : signedData_.getCertificates().getMatches(null)) {
      try {
        certificates.add(new X509Certificate(holder.getEncoded()));
      } catch (IOException | CertificateException e) {
        // skipped
      }
    }
    return certificates.toArray(new Certificate[0]);
  }
}
