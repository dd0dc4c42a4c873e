// Stand-in for the maker's PDF library (outside code): the CMS signature held in a PDF signature
// dictionary, parsed by iaik.cms.SignedDataStream (BouncyCastle) over the signed byte ranges.
package iaik.pdf.cmscades;

import iaik.cms.CMSParsingException;
import iaik.cms.SignedDataStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CadesSignature {
  private final SignedDataStream signedData_;

  public CadesSignature(byte[] contents, byte[] signedContent) throws CmsCadesException {
    try {
      signedData_ = new SignedDataStream(new ByteArrayInputStream(contents), null);
      signedData_.setInputStream(new ByteArrayInputStream(signedContent));
    } catch (IOException | CMSParsingException e) {
      throw new CmsCadesException("Not a CMS signature: " + e.getMessage(), e);
    }
  }

  public SignedDataStream getSignedDataObject() {
    return signedData_;
  }
}
