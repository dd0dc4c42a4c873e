// Stand-in for the XML security provider iaik.xml.crypto.XSecProvider (outside code). A JCA
// provider whose DOM XMLSignatureFactory (XSecSignatureFactory) and KeyInfoFactory hand on to the
// JDK's own XML-DSig (java.xml.crypto). A delegation provider set for "Signature.<URI>" is
// registered here under the JCA name the JDK's XML-DSig asks for that URI; installed last, it is
// chosen by the JCA only for keys that no provider before it accepts (delayed provider selection).
package iaik.xml.crypto;

import iaik.xml.crypto.dsig.XSecSignatureFactory;

import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

public class XSecProvider extends Provider {

  /** What a delegation provider is used for. */
  public enum Purpose { SIGNING }

  public static final String NAME = "XSec";

  private static final XSecProvider INSTANCE = new XSecProvider();

  /** Signature URI -> JCA names the JDK's XML-DSig asks for ((EC)DSA: the raw r|s form). */
  private static final Map<String, String[]> JCA_NAMES = new HashMap<>();
  static {
    String dsig = "http://www.w3.org/2000/09/xmldsig#", more = "http://www.w3.org/2001/04/xmldsig-more#",
        more07 = "http://www.w3.org/2007/05/xmldsig-more#";
    JCA_NAMES.put(dsig + "rsa-sha1", new String[] {"SHA1withRSA"});
    JCA_NAMES.put(more + "rsa-sha224", new String[] {"SHA224withRSA"});
    JCA_NAMES.put(more + "rsa-sha256", new String[] {"SHA256withRSA"});
    JCA_NAMES.put(more + "rsa-sha384", new String[] {"SHA384withRSA"});
    JCA_NAMES.put(more + "rsa-sha512", new String[] {"SHA512withRSA"});
    JCA_NAMES.put(more + "rsa-ripemd160", new String[] {"RIPEMD160withRSA"});
    for (String h : new String[] {"sha1", "sha224", "sha256", "sha384", "sha512"}) {
      JCA_NAMES.put(more07 + h + "-rsa-MGF1", new String[] {h.toUpperCase() + "withRSAandMGF1"});
    }
    JCA_NAMES.put(dsig + "dsa-sha1", new String[] {"SHA1withDSAinP1363Format"});
    for (String h : new String[] {"sha1", "sha224", "sha256", "sha384", "sha512"}) {
      String n = h.toUpperCase() + "withECDSA";
      JCA_NAMES.put(more + "ecdsa-" + h, new String[] {n + "inP1363Format"});
    }
    JCA_NAMES.put(more07 + "ecdsa-ripemd160", new String[] {"RIPEMD160withECDSAinP1363Format"});
  }

  public XSecProvider() {
    super(NAME, "1.0", "XML-DSig provider handing on to the JDK's java.xml.crypto");
    putService(new Service(this, "XMLSignatureFactory", "DOM", XSecSignatureFactory.class.getName(), null, null) {
      public Object newInstance(Object param) {
        return new XSecSignatureFactory();
      }
    });
    putService(new Service(this, "KeyInfoFactory", "DOM", KeyInfoFactory.class.getName(), null, null) {
      public Object newInstance(Object param) {
        return KeyInfoFactory.getInstance("DOM");
      }
    });
  }

  /** The provider instance the delegations are registered in. */
  public static XSecProvider getInstance() {
    return INSTANCE;
  }

  /**
   * Sets the provider serving <code>key</code> ("Type.URI"). For signature URIs the delegate's
   * implementation is offered under the JCA names the JDK's XML-DSig uses, for signing (private
   * keys) only.
   */
  public static synchronized void setDelegationProvider(String key, final Provider provider, Purpose purpose) {
    int dot = key.indexOf('.');
    final String type = key.substring(0, dot);
    final String uri = key.substring(dot + 1);
    String[] names = JCA_NAMES.get(uri);
    if (!"Signature".equals(type) || names == null || provider.getService(type, uri) == null) {
      return;
    }
    for (String name : names) {
      INSTANCE.putService(new Service(INSTANCE, type, name, provider.getService(type, uri).getClassName(), null, null) {
        public Object newInstance(Object param) throws NoSuchAlgorithmException {
          return provider.getService(type, uri).newInstance(param);
        }

        public boolean supportsParameter(Object param) throws InvalidParameterException {
          return param instanceof PrivateKey;
        }
      });
    }
  }
}
