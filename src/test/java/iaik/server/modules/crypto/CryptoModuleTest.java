/*
 * Checks that the module from CryptoModuleFactory hashes like the JDK and verifies JDK-made RSA
 * and EC signatures. Each test runs twice: first with the factory as it stands, then after
 * configureComposite has installed a composite factory. The AfterEach hook resets the factory with
 * null, so the next test's first round again runs before any configure call.
 */
package iaik.server.modules.crypto;

import static org.junit.jupiter.api.Assertions.*;

import iaik.logging.impl.TransactionIdImpl;
import iaik.test.TestPki;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CryptoModuleTest {
  static final byte[] DATA = "data to hash and sign".getBytes();

  @AfterEach
  void reset() {
    CryptoModuleFactory.configure(null);
  }

  /** Configures the factory the way iaik.server.Configurator does: the given list plus software. */
  static void configureComposite() {
    // A raw list, returned by the lambda that the composite factory uses as its configuration
    // source.
    final List configurations = new ArrayList();
    configurations.add(new DefaultSoftwareCryptoModuleConfiguration(null));
    CryptoModuleFactory.configure(new CompositeCryptoModuleFactory(() -> configurations));
  }


  @Test
  void hashesLikeTheJdkBeforeAndAfterConfigure() throws Exception {
    // Round 0 uses the unconfigured factory and round 1 uses the composite one, so both paths must
    // give the same results.
    for (int round = 0; round < 2; round++) {
      if (round == 1) {
        configureComposite();
      }
      CryptoModule module = CryptoModuleFactory.getInstance(new TransactionIdImpl("hash"));
      for (String alg : new String[] {"SHA-1", "SHA-256", "RIPEMD160"}) {
        // the JDK has no RIPEMD160
        MessageDigest reference = alg.equals("RIPEMD160")
            ? MessageDigest.getInstance(alg, new BouncyCastleProvider()) : MessageDigest.getInstance(alg);
        byte[] expected = reference.digest(DATA);
        // The module is checked three ways against the same reference digest: a one-shot hash, a
        // hashing input stream that is drained first, and a hashing output stream.
        assertArrayEquals(expected, module.hash(DATA, alg), alg);

        InputStreamHashEngine in = module.getInputStreamHashEngine(new ByteArrayInputStream(DATA), alg);
        in.getInputStream().readAllBytes();
        assertArrayEquals(expected, in.getHash(), alg);

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        OutputStreamHashEngine out = module.getOutputStreamHashEngine(sink, alg);
        out.getOutputStream().write(DATA);
        assertArrayEquals(expected, out.getHash(), alg);
        // The output engine must also pass the data through to its sink unchanged.
        assertArrayEquals(DATA, sink.toByteArray());
      }
      // An algorithm name the module does not know must throw AlgorithmUnavailableException rather
      // than return a value.
      assertThrows(AlgorithmUnavailableException.class, () -> module.hash(DATA, "SHA-999"));
    }
  }

  @Test
  void verifiesRsaAndEcSignaturesBeforeAndAfterConfigure() throws Exception {
    KeyPair rsa = TestPki.rsa();
    KeyPair ec = TestPki.ec();
    for (int round = 0; round < 2; round++) {
      if (round == 1) {
        configureComposite();
      }
      CryptoModule module = CryptoModuleFactory.getInstance(null);
      for (Object[] c : new Object[][] {{rsa, "SHA256withRSA"}, {ec, "SHA256withECDSA"}}) {
        KeyPair pair = (KeyPair) c[0];
        String alg = (String) c[1];
        // The signature value comes from the JDK, so the module is checked against an independent
        // signer.
        Signature signer = Signature.getInstance(alg);
        signer.initSign(pair.getPrivate());
        signer.update(DATA);
        byte[] value = signer.sign();

        InputStreamVerifyEngine good = module.getInputStreamVerifyEngine(new ByteArrayInputStream(DATA), pair.getPublic(), alg);
        good.getInputStream().readAllBytes();
        assertTrue(good.verify(value), alg);

        // Flipping the lowest bit of the first byte must make the same value fail to verify.
        byte[] changed = DATA.clone();
        changed[0] ^= 1;
        InputStreamVerifyEngine bad = module.getInputStreamVerifyEngine(new ByteArrayInputStream(changed), pair.getPublic(), alg);
        bad.getInputStream().readAllBytes();
        assertFalse(bad.verify(value), alg);
      }
      assertThrows(AlgorithmUnavailableException.class, () -> module.getInputStreamVerifyEngine(
          new ByteArrayInputStream(DATA), rsa.getPublic(), "SHA999withRSA"));
    }
  }
}
