package iaik.server.modules.cmssign;

import java.io.OutputStream;

/**
 * A prepared CMS signature. The caller writes the content to be signed into the returned stream
 * and closes it; the SignedData (a ContentInfo) is then complete on the given stream.
 */
public interface CMSSignature
{
  /**
   * @param os the stream the SignedData is written to.
   * @param base64 true to write the SignedData Base64 encoded (MIME lines of 76 characters,
   *        CRLF), false for DER.
   * @return the stream to write the content into.
   * @throws CMSSignatureCreationException if the SignedData cannot be set up.
   */
  public OutputStream getSignature(OutputStream os, boolean base64)
    throws CMSSignatureCreationException;

  /**
   * Writes the SignedData Base64 encoded, with the given line break after each 76 characters.
   *
   * @param os the stream the SignedData is written to.
   * @param base64LineBreakChars the line break; null for CRLF, empty for no line breaks.
   * @return the stream to write the content into.
   * @throws CMSSignatureCreationException if the SignedData cannot be set up.
   */
  public OutputStream getSignature(OutputStream os, byte[] base64LineBreakChars)
    throws CMSSignatureCreationException;
}
