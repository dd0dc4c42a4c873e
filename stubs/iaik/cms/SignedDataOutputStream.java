// Stand-in for the maker's CMS library (outside code): writes a CMS SignedData (in its
// ContentInfo) while the content is written to it; handed on to BouncyCastle's
// CMSSignedDataStreamGenerator, opened at the first write once certificates and signers are set.
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.util.CollectionStore;

public class SignedDataOutputStream extends OutputStream {
  /** The content is included in the SignedData; any other mode leaves it out (detached). */
  public static final int IMPLICIT = 1;

  private final OutputStream out_;
  private final ObjectID contentType_;
  private final int mode_;
  private final SecurityProvider securityProvider_;
  private final List<X509Certificate> certificates_ = new ArrayList<>();
  private final List<SignerInfo> signerInfos_ = new ArrayList<>();
  private OutputStream content_;

  public SignedDataOutputStream(OutputStream out, ObjectID contentType, int mode,
      SecurityProvider securityProvider) {
    out_ = out;
    contentType_ = contentType;
    mode_ = mode;
    securityProvider_ = securityProvider;
  }

  public void addCertificates(X509Certificate[] certificates) {
    for (X509Certificate c : certificates) {
      certificates_.add(c);
    }
  }

  public void addSignerInfo(SignerInfo signerInfo) {
    signerInfos_.add(signerInfo);
  }

  private OutputStream content() throws IOException {
    if (content_ == null) {
      try {
        CMSSignedDataStreamGenerator generator = new CMSSignedDataStreamGenerator();
        List<X509CertificateHolder> holders = new ArrayList<>();
        for (X509Certificate c : certificates_) {
          holders.add(new X509CertificateHolder(c.getEncoded()));
        }
        generator.addCertificates(new CollectionStore<>(holders));
        for (SignerInfo si : signerInfos_) {
          generator.addSignerInfoGenerator(si.toGenerator(securityProvider_));
        }
        content_ = generator.open(new ASN1ObjectIdentifier(contentType_.getID()), out_, mode_ == IMPLICIT);
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        throw new IOException("Cannot start the SignedData: " + e.getMessage(), e);
      }
    }
    return content_;
  }

  public void write(int b) throws IOException {
    content().write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    content().write(b, off, len);
  }

  public void flush() throws IOException {
    content().flush();
  }

  /** Writes the signer infos and the end of the SignedData, then closes the target stream. */
  public void close() throws IOException {
    try {
      content().close();
    } catch (RuntimeException e) {
      throw new IOException("Cannot finish the SignedData: " + e.getMessage(), e);
    }
    out_.close();
  }

  public String toString(boolean detailed) {
    StringBuilder b = new StringBuilder("SignedData: content type ").append(contentType_)
        .append(mode_ == IMPLICIT ? ", content included" : ", content detached");
    if (detailed) {
      b.append(", ").append(certificates_.size()).append(" certificate(s)");
      for (X509Certificate c : certificates_) {
        b.append("\n  ").append(c.getSubjectDN());
      }
      b.append("\n").append(signerInfos_.size()).append(" signer(s)");
    }
    return b.toString();
  }
}
