/*
 * Registers one provider as the delegation provider for each algorithm URI in a set, under a
 * caller-chosen purpose. Keys are built as type plus dot plus URI, the same Type.URI form that
 * MOAProvider uses.
 */
package iaik.server.modules.xml.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.xml.crypto.XSecProvider;

import java.security.Provider;
import java.util.Iterator;
import java.util.Set;

public class DelegationProviderRegistry
{
  public final static String SIGNATURE = "Signature";
  public final static String MESSAGE_DIGEST = "MessageDigest";

  /**
   * The algorithms set must hold Strings because of the cast. An empty set registers nothing, and
   * a null log only skips the debug output.
   */
  public static void registerDelegationProvider(String type, Set algorithms, Provider provider, XSecProvider.Purpose purpose, Log log, TransactionId tid)
  {
    Iterator it = algorithms.iterator();
    while (it.hasNext()) {
      String algURI = (String)it.next();
      if ((log != null) && (log.isDebugEnabled())) {
        log.debug(tid, "Registering provider \"" + provider.getName() + "\" as delegation provider for " + 
                  type + " algorithm \"" + algURI + "\".", null);
      }
      // For example, SIGNATURE and an RSA-SHA256 URI give the key "Signature.<URI>". One call is
      // made per element.
      XSecProvider.setDelegationProvider(type + "." + algURI, provider, purpose);
    }
  }
}
