// Stand-in for the maker's PKCS#11 JCA provider (outside code): a provider for one slot of a
// PKCS#11 module (properties PKCS11_NATIVE_MODULE and SLOT_ID), handing on to the JDK's SunPKCS11
// provider. It offers the key store type "PKCS11KeyStore", whose private keys are
// IAIKPKCS11PrivateKeys, and the token's signature engines under the algorithm names that
// iaik.server.modules.crypto.Util asks for; those engines take only IAIKPKCS11PrivateKeys.
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class IAIKPkcs11 extends Provider {
  private static final AtomicInteger COUNT = new AtomicInteger();

  /** Util's JCA names and the SunPKCS11 names of the same engines. */
  private static final String[][] SIGNATURES = {
      {"SHA1withRSA", "SHA1withRSA"}, {"SHA256withRSA", "SHA256withRSA"},
      {"SHA384withRSA", "SHA384withRSA"}, {"SHA512withRSA", "SHA512withRSA"},
      {"MD5withRSA", "MD5withRSA"}, {"MD2withRSA", "MD2withRSA"}, {"SHA1withDSA", "SHA1withDSA"},
      {"ECDSA", "SHA1withECDSA"}, {"SHA224withECDSA", "SHA224withECDSA"},
      {"SHA256withECDSA", "SHA256withECDSA"}, {"SHA384withECDSA", "SHA384withECDSA"},
      {"SHA512withECDSA", "SHA512withECDSA"}, {"SHA1withECDSAPlain", "SHA1withECDSAinP1363Format"},
      {"SHA224withECDSAPlain", "SHA224withECDSAinP1363Format"},
      {"SHA256withECDSAPlain", "SHA256withECDSAinP1363Format"},
      {"SHA384withECDSAPlain", "SHA384withECDSAinP1363Format"},
      {"SHA512withECDSAPlain", "SHA512withECDSAinP1363Format"},
      {"RSA", "NONEwithRSA"}, {"RawDSA", "NONEwithDSA"}, {"RawECDSA", "NONEwithECDSA"}};

  private final Provider token_;

  public IAIKPkcs11(Properties properties) {
    this("IAIKPkcs11-" + COUNT.incrementAndGet(), properties);
  }

  private IAIKPkcs11(String name, Properties properties) {
    super(name, "1.0", "PKCS#11 provider stand-in on SunPKCS11");
    String slot = properties.getProperty("SLOT_ID");
    // The leading "--" makes SunPKCS11 take the argument as configuration text rather than as a
    // file name. The configure call returns a new provider that is not added to Security. Without
    // SLOT_ID, SunPKCS11 uses the first slot in the module's slot list. IAIK's provider loads the
    // module through its own PKCS#11 wrapper, but here every token call goes through this
    // SunPKCS11 instance.
    token_ = Security.getProvider("SunPKCS11").configure("--name=" + name + "\nlibrary="
        + properties.getProperty("PKCS11_NATIVE_MODULE") + "\n" + (slot != null ? "slot=" + slot + "\n" : ""));
    putService(new Service(this, "KeyStore", "PKCS11KeyStore", TokenKeyStore.class.getName(), null, null) {
      public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
        try {
          return new TokenKeyStore(KeyStore.getInstance("PKCS11", token_));
        } catch (KeyStoreException e) {
          throw new NoSuchAlgorithmException(e.getMessage(), e);
        }
      }
    });
    for (final String[] names : SIGNATURES) {
      if (tokenSignature(names[1]) != null) {
        putService(new Service(this, "Signature", names[0], TokenSignature.class.getName(), null, null) {
          public Object newInstance(Object parameter) {
            return new TokenSignature(tokenSignature(names[1]));
          }

          public boolean supportsParameter(Object parameter) {
            return parameter instanceof IAIKPKCS11PrivateKey;
          }
        });
      }
    }
  }

  private Signature tokenSignature(String algorithm) {
    try {
      return Signature.getInstance(algorithm, token_);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
  }

  /** Whether the token signs with the key: SunPKCS11 does not show CKA_SIGN, so it is tried. */
  private boolean signs(PrivateKey key) {
    // Any key that is not EC or DSA is tried as RSA. The trial signs empty input on the token, and
    // a failure of any kind counts as a key that does not sign.
    String algorithm = key.getAlgorithm().equals("EC") ? "SHA256withECDSA"
        : key.getAlgorithm().equals("DSA") ? "SHA1withDSA" : "SHA256withRSA";
    try {
      Signature signature = Signature.getInstance(algorithm, token_);
      signature.initSign(key);
      signature.sign();
      return true;
    } catch (GeneralSecurityException | ProviderException e) {
      return false;
    }
  }

  /** The token's key store, its private keys wrapped as IAIKPKCS11PrivateKeys. */
  final class TokenKeyStore extends KeyStoreSpi {
    private final KeyStore keyStore_;

    TokenKeyStore(KeyStore keyStore) {
      keyStore_ = keyStore;
    }

    /** Logs in with the PIN; the stream (the provider name) is not needed. */
    public void engineLoad(InputStream stream, char[] pin) throws IOException, NoSuchAlgorithmException, CertificateException {
      keyStore_.load(null, pin);
    }

    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
      try {
        Key key = keyStore_.getKey(alias, password);
        if (key instanceof PrivateKey) {
          // Only private keys are wrapped, and their key object holds only the result of signs, so
          // each lookup of a private key also performs one signature on the token. Other keys come
          // back as SunPKCS11's own objects.
          key = new IAIKPKCS11PrivateKey((PrivateKey) key, new iaik.pkcs.pkcs11.objects.PrivateKey(signs((PrivateKey) key)));
        }
        return key;
      } catch (KeyStoreException e) {
        throw new ProviderException(e);
      }
    }

    public Certificate[] engineGetCertificateChain(String alias) { return call(() -> keyStore_.getCertificateChain(alias)); }
    public Certificate engineGetCertificate(String alias) { return call(() -> keyStore_.getCertificate(alias)); }
    public Date engineGetCreationDate(String alias) { return call(() -> keyStore_.getCreationDate(alias)); }
    public Enumeration<String> engineAliases() { return call(() -> keyStore_.aliases()); }
    public boolean engineContainsAlias(String alias) { return call(() -> keyStore_.containsAlias(alias)); }
    public int engineSize() { return call(() -> keyStore_.size()); }
    public boolean engineIsKeyEntry(String alias) { return call(() -> keyStore_.isKeyEntry(alias)); }
    public boolean engineIsCertificateEntry(String alias) { return call(() -> keyStore_.isCertificateEntry(alias)); }
    public String engineGetCertificateAlias(Certificate cert) { return call(() -> keyStore_.getCertificateAlias(cert)); }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
      keyStore_.setKeyEntry(alias, key, password, chain);
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
      keyStore_.setKeyEntry(alias, key, chain);
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
      keyStore_.setCertificateEntry(alias, cert);
    }

    public void engineDeleteEntry(String alias) throws KeyStoreException {
      keyStore_.deleteEntry(alias);
    }

    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
      try {
        keyStore_.store(stream, password);
      } catch (KeyStoreException e) {
        throw new ProviderException(e);
      }
    }
  }

  private interface KeyStoreCall<T> {
    T run() throws KeyStoreException;
  }

  private static <T> T call(KeyStoreCall<T> call) {
    try {
      return call.run();
    } catch (KeyStoreException e) {
      throw new ProviderException(e);
    }
  }

  /** A token signature engine that signs with the SunPKCS11 key of an IAIKPKCS11PrivateKey. */
  static final class TokenSignature extends SignatureSpi {
    private final Signature engine_;

    TokenSignature(Signature engine) {
      engine_ = engine;
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
      if (!(key instanceof IAIKPKCS11PrivateKey)) {
        throw new InvalidKeyException("Not a key of this token: " + key.getAlgorithm());
      }
      engine_.initSign(((IAIKPKCS11PrivateKey) key).getTokenKey());
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
      engine_.initVerify(key);
    }

    protected void engineUpdate(byte b) throws SignatureException {
      engine_.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
      engine_.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
      return engine_.sign();
    }

    protected boolean engineVerify(byte[] signature) throws SignatureException {
      return engine_.verify(signature);
    }

    @Deprecated
    protected void engineSetParameter(String param, Object value) {
      throw new InvalidParameterException("No parameters");
    }

    @Deprecated
    protected Object engineGetParameter(String param) {
      throw new InvalidParameterException("No parameters");
    }
  }
}
