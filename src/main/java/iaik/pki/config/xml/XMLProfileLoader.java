/*
 * Builds a PKIProfile from an XML stream. getPKIProfile first resolves a schema location, taking
 * the pki.schemaLocation system property or else the PKI_SCHEMA classpath resource, then parses
 * the stream through the inherited readDocument and queries the DOM with XPath. readTrustStore
 * runs first to pick the trust store the profile is constructed with. After that, each optional
 * setting under Common, Policy and the root is copied onto the profile only if its element is
 * present, so absent elements leave the DefaultPKIProfile values untouched. Every XPath expression
 * is built from the root element's own namespace prefix, and XPath failures surface as
 * ParserException.
 */
package iaik.pki.config.xml;

import iaik.asn1.structures.AlgorithmID;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIProfile;
import iaik.pki.config.ParserException;
import iaik.pki.config.ProfileLoader;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStoreProfile;

import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a simple PKIProfile loader. It reads the pki profile
 * configuration from xml files which are validated against the
 * schema {@link #PKI_SCHEMA}.
 */
public class XMLProfileLoader extends AbstractXMLLoader implements ProfileLoader {

  /**
   * Classpath resource path used as the fallback schema location when the pki.schemaLocation
   * system property is unset.
   */
  public static final String PKI_SCHEMA = "iaik/pki/schemas/IAIK-PKI-1.0.xsd";
  /**
   * The logger for this class
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Returns the type of this loader.
   */
  @Override
  public String getType() {
    // Constant key identifying this ProfileLoader as the XML variant.
    return "xml";
  }

  /**
   * Reads a pki profile from the given xml input stream.
   */
  @Override
  public PKIProfile getPKIProfile(TransactionId tid, InputStream is) throws ParserException {
    // An explicit system property takes precedence over the bundled schema; the classpath lookup
    // below runs only if this returns null.
    String profileLocation = System.getProperty("pki.schemaLocation");
    if (profileLocation != null) {
      log_.debug(tid, "Ok, PKI schemaLocation found in System properties.", null);
    }

    if (profileLocation == null) {
      // The resource is resolved through the class loader of XMLConfigLoader; toExternalForm turns
      // a found URL into a string, and a missing resource leaves the location null.
      ClassLoader cl = XMLConfigLoader.class.getClassLoader();
      URL schemaUrl = cl.getResource(PKI_SCHEMA);
      profileLocation = (schemaUrl != null) ? schemaUrl.toExternalForm() : null;
      if (profileLocation != null) {
        log_.debug(tid, "Ok, PKI schemaLocation found in resources.", null);
      }
    }
    // Neither source yielded a location, so parsing is refused before the stream is read.
    if (profileLocation == null) {
      throw new ParserException("PKI Configuration Schemalocation not defined. "
          + "Define first system parameter \"pki.schemaLocation\" using "
          + "System.setProperty(String, String) or via -D option of the VM.", null, "XMLProfileLoader:3");
    }
    // The second argument joins the profile namespace URI and the schema location with a single
    // space, the pair layout of an xsi:schemaLocation value.
    Document doc = readDocument(is, "http://www.iaik.tugraz.at/namespace/pki/20041109# " + profileLocation);
    try {
      String prefix = doc.getDocumentElement().getPrefix();
      // A root without a prefix yields null, which is replaced by the empty string so the
      // concatenations below never insert the text null.
      prefix = (prefix == null) ? "" : prefix;
      // root, common and policy are XPath prefixes ending in a slash, and each query appends one
      // element name; with prefix p, the AutoAddCertificates query becomes
      // /p:PKIProfile/p:Common/p:AutoAddCertificates/@value.
      String root = "/" + prefix + ":PKIProfile/";
      String common = root + prefix + ":Common/";
      String policy = root + prefix + ":Policy/";
      
      log_.debug(tid, "Reading xml profile.", null);
      
      // The trust store is resolved before any other setting because DefaultPKIProfile takes it in
      // its constructor; readTrustStore may return null when the document names no trust store.
      DefaultPKIProfile profile = new DefaultPKIProfile(readTrustStore(tid, doc));

      //auto add issuer certificates
      Node autoAddCertificatesNode = XPathAPI.selectSingleNode(doc, common + prefix + ":AutoAddCertificates/@value");
      // Only a present attribute changes the profile; the same pattern holds for every setting
      // below, so absent elements keep the DefaultPKIProfile defaults.
      if (autoAddCertificatesNode != null) {
        log_.debug(tid, "Found autoaddcertificate setting in xml profile with value: " + readBoolean(autoAddCertificatesNode.getNodeValue()), null);
        profile.setAutoAddCertificates(readBoolean(autoAddCertificatesNode.getNodeValue()));
      }

      //use authority info access
      Node useAIANode = XPathAPI.selectSingleNode(doc, common + prefix + ":UseAuthorityInfoAccess/@value");
      if (useAIANode != null) {
        log_.debug(tid, "Found AIA setting in xml profile with value: " + readBoolean(useAIANode.getNodeValue()), null);
        profile.setUseAuthorityInfoAccess(readBoolean(useAIANode.getNodeValue()));
      }

      //GlobalMaxRevocationAge
      Node globalMaxNode = XPathAPI.selectSingleNode(doc, common + prefix + ":GlobalMaxRevocationAge/@value");
      if (globalMaxNode != null) {
        log_.debug(tid, "Found global max revocation setting in xml profile with value: " + readLong(globalMaxNode.getNodeValue()), null);
        // A global age sets both the value and the flag marking it global; the per-URI ages read
        // at the end go through a separate overload.
        profile.setMaxRevocationAge(readLong(globalMaxNode.getNodeValue()));
        profile.setGlobalMaxRevocationAge(true);
      }

      //PreferredServiceOrder
      NodeList serviceOrders = XPathAPI.selectNodeList(doc, common + prefix + ":ServiceOrder/" + prefix + ":Item");
      // Item elements are kept in document order, each contributing the value of its first child
      // node, its text; for example, Items A then B give the array [A, B].
      if (serviceOrders.getLength() > 0) {
        String[] service = new String[serviceOrders.getLength()];
        for (int i = 0; i < serviceOrders.getLength(); i++) {
          service[i] = serviceOrders.item(i).getChildNodes().item(0).getNodeValue();
        }
        log_.debug(tid, "Found service order in xml profile: " + Arrays.asList(service), null);
        profile.setPreferredServiceOrder(service);
      }

      //ocsp request hash algorithm
      Node ocspNode = XPathAPI.selectSingleNode(doc, common + prefix + ":OCSPRequestHashAlgorithm/@value");
      if (ocspNode != null) {
        try {
          log_.debug(tid, "Found ocsp hash algorithm in xml profile: " + ocspNode.getNodeValue(), null);
          AlgorithmID hashAlgorithm = AlgorithmID.getAlgorithmID(ocspNode.getNodeValue());
          // A null lookup result is turned into the same exception type as a failed lookup, so
          // both paths end in one ParserException.
          if (hashAlgorithm == null) {
            throw new NoSuchAlgorithmException(ocspNode.getNodeValue());
          }
          profile.setOCSPRequestHashAlgorithm(hashAlgorithm);
        } catch (NoSuchAlgorithmException e) {
          throw new ParserException("No such algorithm.", e, "PlainProfileLoader:1");
        }
      }

      //policy processing
      Node policyProcessingNode = XPathAPI.selectSingleNode(doc, common + prefix + ":PolicyProcessing/@value");
      if (policyProcessingNode != null) {
        log_.debug(tid, "Found policy processing setting in xml profile with value: " + readBoolean(policyProcessingNode.getNodeValue()), null);
        profile.setPolicyProcessing(readBoolean(policyProcessingNode.getNodeValue()));
      }

      //name constraints processing
      Node nameConstraintsNode = XPathAPI.selectSingleNode(doc, common + prefix + ":NameConstraintsProcessing/@value");
      if (nameConstraintsNode != null) {
        log_.debug(tid, "Found name constraints processing setting in xml profile with value: " + readBoolean(nameConstraintsNode.getNodeValue()), null);
        profile.setNameConstraintsProcessing(readBoolean(nameConstraintsNode.getNodeValue()));
      }

      //revocation checking
      Node revocationCheckingNode = XPathAPI.selectSingleNode(doc, common + prefix + ":RevocationChecking/@value");
      if (revocationCheckingNode != null) {
        log_.debug(tid, "Found revocation checking processing setting in xml profile with value: " + readBoolean(revocationCheckingNode.getNodeValue()), null);
        profile.setRevocationChecking(readBoolean(revocationCheckingNode.getNodeValue()));
      }

      //initial policy set
      NodeList initialPolicySetList = XPathAPI.selectNodeList(doc, policy + prefix + ":InitialPolicySet/" + prefix + ":Item");
      if (initialPolicySetList.getLength() > 0) {
        String[] policies = new String[initialPolicySetList.getLength()];
        for (int i = 0; i < initialPolicySetList.getLength(); i++) {
          policies[i] = initialPolicySetList.item(i).getChildNodes().item(0).getNodeValue();
        }
        log_.debug(tid, "Found initial policy set in xml profile: " + Arrays.asList(policies), null);
        // The array becomes a HashSet, so duplicate policy identifiers collapse into one and
        // document order is lost.
        profile.setInitialPolicySet(new HashSet<String>(Arrays.asList(policies)));
      }

      //initial policy mapping inhibit
      Node initialPolicyMappingInhibitNode = XPathAPI.selectSingleNode(doc, policy + prefix + ":InitialPolicyMappingInhibit/@value");
      if (initialPolicyMappingInhibitNode != null) {
        log_.debug(tid, "Found initial policy mapping inhibit setting in xml profile with value: " + readBoolean(initialPolicyMappingInhibitNode.getNodeValue()), null);
        profile.setInitialPolicyMappingInhibit(readBoolean(initialPolicyMappingInhibitNode.getNodeValue()));
      }

      //initial explicit policy
      Node initialExplicitPolicyInhibitNode = XPathAPI.selectSingleNode(doc, policy + prefix + ":InitialExplicitPolicy/@value");
      if (initialExplicitPolicyInhibitNode != null) {
        log_.debug(tid, "Found initial explicit policy inhibit setting in xml profile with value: " + readBoolean(initialExplicitPolicyInhibitNode.getNodeValue()), null);
        profile.setInitialExplicitPolicy(readBoolean(initialExplicitPolicyInhibitNode.getNodeValue()));
      }

      //InitialAnyPolicyInhibit
      Node initialAnyPolicyInhibitNode = XPathAPI.selectSingleNode(doc, policy + prefix + ":InitialAnyPolicyInhibit/@value");
      if (initialAnyPolicyInhibitNode != null) {
        log_.debug(tid, "Found initial any policy inhibit setting in xml profile with value: " + readBoolean(initialAnyPolicyInhibitNode.getNodeValue()), null);
        profile.setInitialAnyPolicyInhibit(readBoolean(initialAnyPolicyInhibitNode.getNodeValue()));
      }

      //MaxRevocationAge
      NodeList maxRevocationList = XPathAPI.selectNodeList(doc, root + prefix + ":MaxRevocationAge");
      // MaxRevocationAge entries sit directly under the root, not under Common, and may repeat.
      if (maxRevocationList.getLength() > 0) {
        for (int i = 0; i < maxRevocationList.getLength(); i++) {
          Element mr = (Element) maxRevocationList.item(i);
          log_.debug(tid, "Found max revocation entry in xml profile: "
              + "uri=" + mr.getAttribute("uri")
              + "  value=" + mr.getAttribute("value"), null);
          // Each element sets one age for the URI in its uri attribute; two elements produce two
          // calls in document order.
          profile.setMaxRevocationAge(mr.getAttribute("uri"), readLong(mr.getAttribute("value")));
        }
      }

      return profile;
    } catch (TransformerException e) {
      // XPath evaluation errors from XPathAPI are wrapped so callers only deal with
      // ParserException.
      throw new ParserException("Error while reading XML profile.", e, "XMLProfileLoader:0");
    }
  }

  /**
   * Read the trustStore from the xml document
   * @param tid the transaction id
   * @param doc the parsed xml document with profile
   * @return the trust store profile or null
   * @throws TransformerException when an error occurs reading the
   * profile
   */
  private TrustStoreProfile readTrustStore(TransactionId tid, Document doc) throws TransformerException {
    //select order: DatabaseTrustStore > DirectoryTrustStore > MemoryTrustStore

    String prefix = doc.getDocumentElement().getPrefix();
    // Same null-to-empty prefix handling as getPKIProfile, repeated because this method receives
    // only the document.
    prefix = (prefix == null) ? "" : prefix;
    String pkiProfile = "/" + prefix + ":PKIProfile/";

    // Lookup order is fixed: a DataBaseTrustStore wins over a DirectoryTrustStore, which wins over
    // a MemoryTrustStore, so only the first kind found is used even if several are declared.
    Node trustStore = XPathAPI.selectSingleNode(doc, pkiProfile + prefix + ":DataBaseTrustStore");
    if (trustStore != null) {
      log_.debug(tid, "Found database truststore in xml profile.", null);
      Element store = (Element) trustStore;
      // The database store is tagged with the type string db2 and carries its id and uri
      // attributes.
      return new DefaultTrustStoreProfile(
          store.getAttribute("id"), "db2", store.getAttribute("uri"));

    }
    trustStore = XPathAPI.selectSingleNode(doc, pkiProfile + prefix + ":DirectoryTrustStore");
    if (trustStore != null) {
      log_.debug(tid, "Found directory truststore in xml profile.", null);
      Element store = (Element) trustStore;
      return new DefaultTrustStoreProfile(
          store.getAttribute("id"), "directory", store.getAttribute("uri"));

    }
    trustStore = XPathAPI.selectSingleNode(doc, pkiProfile + prefix + ":MemoryTrustStore");
    if (trustStore != null) {
      log_.debug(tid, "Found memory truststore in xml profile.", null);
      Element store = (Element) trustStore;
      // A memory store is given no location, so its uri argument is null.
      return new DefaultTrustStoreProfile(
          store.getAttribute("id"), "memory", null);
    }
    // No trust store element was found, so the profile is then constructed with a null trust
    // store.
    return null;
  }
}
