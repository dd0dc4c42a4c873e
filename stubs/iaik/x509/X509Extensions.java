// Stand-in for the maker's X.509 library (outside code): the registry of extension classes by
// OID that X509Certificate.getExtension uses.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.ExtendedKeyUsage;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;
import iaik.x509.extensions.qualified.QCStatements;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class X509Extensions {
  private static final Map<ObjectID, Class<?>> REGISTRY = new ConcurrentHashMap<>();

  static {
    register(KeyUsage.oid, KeyUsage.class);
    register(QCStatements.oid, QCStatements.class);
    register(AuthorityKeyIdentifier.oid, AuthorityKeyIdentifier.class);
    register(SubjectKeyIdentifier.oid, SubjectKeyIdentifier.class);
    register(BasicConstraints.oid, BasicConstraints.class);
    register(CertificatePolicies.oid, CertificatePolicies.class);
    register(PolicyMappings.oid, PolicyMappings.class);
    register(PolicyConstraints.oid, PolicyConstraints.class);
    register(InhibitAnyPolicy.oid, InhibitAnyPolicy.class);
    register(NameConstraints.oid, NameConstraints.class);
    register(SubjectAltName.oid, SubjectAltName.class);
    register(ExtendedKeyUsage.oid, ExtendedKeyUsage.class);
  }

  public static void register(ObjectID oid, Class<?> implementation) {
    REGISTRY.put(oid, implementation);
  }

  /** A new, empty extension object of the class registered for the OID. */
  public static V3Extension create(ObjectID oid) throws X509ExtensionException {
    Class<?> c = REGISTRY.get(oid);
    if (c == null) {
      return new UnknownExtension();
    }
    try {
      return (V3Extension) c.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new X509ExtensionException("Cannot create extension " + oid.getID() + ": " + e);
    }
  }
}
