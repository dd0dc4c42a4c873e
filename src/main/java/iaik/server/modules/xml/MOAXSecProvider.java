package iaik.server.modules.xml;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.xml.crypto.DelegationProviderRegistry;
import iaik.server.modules.xml.crypto.MOAProvider;
import iaik.xml.crypto.XSecProvider;

import java.security.Security;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

/**
 * Installs the XML security provider and hands out its DOM factories. The MOA provider is
 * registered as its delegation provider for signatures, so that keys of the key modules
 * (<code>MOAPrivateKey</code>) sign through the key module.
 */
public class MOAXSecProvider
{
  /** The prefix of the signature entries of the MOA provider. */
  protected static final String SIGNATURE_PREFIX = DelegationProviderRegistry.SIGNATURE + ".";

  /**
   * Installs the XML security provider (if not yet installed) and registers the MOA provider
   * as delegation provider for all signature algorithms it holds.
   *
   * @param log the log to be used
   * @param tid the transaction id for the log
   */
  public static synchronized void init(Log log, TransactionId tid)
  {
    XSecProvider xsecProvider = XSecProvider.getInstance();
    if (Security.getProvider(xsecProvider.getName()) == null) {
      Security.addProvider(xsecProvider);
    }
    MOAProvider moaProvider = new MOAProvider();
    Set algorithms = new HashSet();
    for (Iterator it = moaProvider.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      if (key.startsWith(SIGNATURE_PREFIX)) {
        algorithms.add(key.substring(SIGNATURE_PREFIX.length()));
      }
    }
    DelegationProviderRegistry.registerDelegationProvider(DelegationProviderRegistry.SIGNATURE, algorithms,
        moaProvider, XSecProvider.Purpose.SIGNING, log, tid);
  }

  /**
   * Gets the DOM <code>XMLSignatureFactory</code> of the XML security provider.
   *
   * @return a new signature factory
   */
  public static XMLSignatureFactory getXMLSignatureFactory()
  {
    return XMLSignatureFactory.getInstance("DOM", XSecProvider.getInstance());
  }

  /**
   * Gets the DOM <code>KeyInfoFactory</code> of the XML security provider.
   *
   * @return a new key info factory
   */
  public static KeyInfoFactory getKeyInfoFactory()
  {
    return KeyInfoFactory.getInstance("DOM", XSecProvider.getInstance());
  }
}
