// Stand-in for the maker's X.509 library (outside code): the registry of extension classes by
// OID that X509Certificate.getExtension uses.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.qualified.QCStatements;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class X509Extensions {
  private static final Map<ObjectID, Class<?>> REGISTRY = new ConcurrentHashMap<>();

  static {
    register(KeyUsage.oid, KeyUsage.class);
    register(QCStatements.oid, QCStatements.class);
  }

  public static void register(ObjectID oid, Class<?> implementation) {
    REGISTRY.put(oid, implementation);
  }

  /** A new, empty extension object of the class registered for the OID. */
  public static V3Extension create(ObjectID oid) throws X509ExtensionException {
    Class<?> c = REGISTRY.get(oid);
    if (c == null) {
      return new UnknownExtension(oid);
    }
    try {
      return (V3Extension) c.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new X509ExtensionException("Cannot create extension " + oid.getID() + ": " + e);
    }
  }
}
