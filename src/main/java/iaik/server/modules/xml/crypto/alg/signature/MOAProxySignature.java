package iaik.server.modules.xml.crypto.alg.signature;

import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.server.modules.keys.MOAPrivateKey;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;

/**
 * Adapts the signing of a key module to the JCA signature SPI. It accepts only keys of a key
 * module (<code>MOAPrivateKey</code>); the data is collected and signed with the key module's
 * key entry. (EC)DSA values are returned as r and s side by side, as XML signatures hold them.
 */
abstract class MOAProxySignature extends SignatureSpi
{
  private String algorithm_;
  private boolean derToRS_;
  private MOAPrivateKey key_;
  private ByteArrayOutputStream data_ = new ByteArrayOutputStream();

  /**
   * @param algorithm the key module's name of the signature algorithm
   * @param derToRS whether the key module's DER encoded (EC)DSA value is to be converted to r and s
   */
  MOAProxySignature(String algorithm, boolean derToRS)
  {
    algorithm_ = algorithm;
    derToRS_ = derToRS;
  }

  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
  {
    if (!(privateKey instanceof MOAPrivateKey)) {
      throw new InvalidKeyException("Only keys of a key module are supported.");
    }
    key_ = (MOAPrivateKey) privateKey;
    data_.reset();
  }

  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
  {
    throw new InvalidKeyException("Verification is not supported.");
  }

  protected void engineUpdate(byte b)
  {
    data_.write(b);
  }

  protected void engineUpdate(byte[] b, int off, int len)
  {
    data_.write(b, off, len);
  }

  protected byte[] engineSign() throws SignatureException
  {
    try {
      byte[] value = key_.getKeyModule().createSignatureValue(data_.toByteArray(), key_.getKeyEntryID(), algorithm_);
      data_.reset();
      return derToRS_ ? derToRS(value) : value;
    } catch (SignatureException e) {
      throw e;
    } catch (Exception e) {
      throw new SignatureException("Key module failed to sign with " + algorithm_ + ": " + e.getMessage(), e);
    }
  }

  protected boolean engineVerify(byte[] sigBytes) throws SignatureException
  {
    throw new SignatureException("Verification is not supported.");
  }

  protected void engineSetParameter(String param, Object value) throws InvalidParameterException
  {
    throw new InvalidParameterException("No parameters supported.");
  }

  protected Object engineGetParameter(String param) throws InvalidParameterException
  {
    throw new InvalidParameterException("No parameters supported.");
  }

  /**
   * Converts a DER encoded (EC)DSA value to r and s, each as long as the group order of the
   * signer's key.
   */
  private byte[] derToRS(byte[] der) throws Exception
  {
    SEQUENCE rsASN = (SEQUENCE) DerCoder.decode(der);
    BigInteger r = (BigInteger) rsASN.getComponentAt(0).getValue();
    BigInteger s = (BigInteger) rsASN.getComponentAt(1).getValue();
    PublicKey publicKey = ((X509Certificate) key_.getPrivateKeyEntry().getCertificateChain().get(0)).getPublicKey();
    BigInteger order = (publicKey instanceof ECPublicKey) ? ((ECPublicKey) publicKey).getParams().getOrder()
        : ((DSAPublicKey) publicKey).getParams().getQ();
    int length = (order.bitLength() + 7) / 8;
    byte[] rs = new byte[2 * length];
    copyUnsigned(r, rs, 0, length);
    copyUnsigned(s, rs, length, length);
    return rs;
  }

  private static void copyUnsigned(BigInteger value, byte[] target, int offset, int length) throws SignatureException
  {
    byte[] bytes = value.toByteArray();
    int start = (bytes.length > length) ? bytes.length - length : 0;
    if (start > 0 && bytes[0] != 0) {
      throw new SignatureException("Signature value too long.");
    }
    System.arraycopy(bytes, start, target, offset + length - (bytes.length - start), bytes.length - start);
  }
}
