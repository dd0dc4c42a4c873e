/*
 * Builds a PKI configuration from an XML document, which is validated against a schema found
 * through the "pki.schemaLocation" system property or, failing that, a classpath resource.
 * getPKIConfiguration resolves the schema, reads the document, then takes the root element's
 * namespace prefix to build every XPath expression. readCertStores gathers the cert store
 * parameters the configuration is created from, and setArchive adds an optional database archive.
 * After that the method applies the archive and chaining settings, loads JDBC drivers, sets global
 * PKI properties and registers archive revocation sources. Errors during this extraction are
 * wrapped in a ParserException.
 */
package iaik.pki.config.xml;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.GenericCertStoreParameters;
import iaik.pki.PKIConfiguration;
import iaik.pki.config.ConfigLoader;
import iaik.pki.config.ParserException;
import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.certstore.ldap.DefaultLDAPCertStoreParameters;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is able to create PKIConfigurations out of XML configuration files.
 */

public class XMLConfigLoader extends AbstractXMLLoader implements ConfigLoader {

	/**
	 * Schema file needed for validation of PKI configuration files, as generated
	 * by IAIK-PKI. 
	 */
	public static final String PKI_SCHEMA = "iaik/pki/schemas/IAIK-PKI-1.0.xsd";

	/**
	 * Static logger named "pki", shared by every instance of this loader.
	 */
	protected static Log log_ = LogFactory.getLog("pki");

	/**
	 * Constructs a XMLConfigLoader able to validate configuration files.
	 *
	 */
	public XMLConfigLoader() {
		super();		
	}

	/**
	 * @see iaik.pki.config.ConfigLoader#getType()
	 */
	public String getType() {
		// Fixed type tag "xml" reported through the ConfigLoader interface.
		return "xml";
	}

	/**
	 * Returns a new PKIConfiguration from an XML-generated configuration file.
	 *
	 * @param tid If not null, trace information will be passed to logging via this id.
	 * @param is A valid InputStream whose xml data will serve as configuration
	 *
	 * @return A new PKIConfiguration generated from the input document
	 * @throws ParserException Thrown on any error, description within the exception.
	 */
	public PKIConfiguration getPKIConfiguration(TransactionId tid, InputStream is)
		throws ParserException {

		// An explicit system property takes precedence over the bundled schema resource.
		String profileLocation = System.getProperty("pki.schemaLocation");
		if(profileLocation != null)
			log_.debug(tid, "Ok, PKI schemaLocation found in System properties.", null);

		if(profileLocation == null) {
			ClassLoader cl = XMLConfigLoader.class.getClassLoader();
			// getResource yields null when the schema is not on the classpath, which leaves
			// profileLocation null.
			URL schemaUrl = cl.getResource(PKI_SCHEMA);
			profileLocation = (schemaUrl == null) ? null : schemaUrl.toExternalForm();
			System.out.println(profileLocation);
			if(profileLocation != null)
				log_.debug(tid, "Ok, PKI schemaLocation found in resources.", null);
		}
		// Parsing never starts without a schema location, so validation cannot be skipped.
		if(profileLocation == null)
			throw new ParserException("PKI Configuration Schemalocation not defined. " +
				"Define first system parameter \"pki.schemaLocation\" using System.setProperty(" +
				"String, String) or via -D option of the VM.", null, "XMLProfileLoader:3");
		// Passes the namespace URI and the schema location separated by a space, the pair layout
		// used by XML Schema schemaLocation values.
		Document doc = readDocument(is,
			"http://www.iaik.tugraz.at/namespace/pki/20041109#" + " " +
			profileLocation);

		try {
			log_.debug(tid, "Reading out XML configuration", null);
			// The prefix comes from the root element so the XPath expressions match the document's
			// own prefix, e.g. prefix "pki" gives "/pki:PKIConfiguration/pki:Common/".
			String prefix = doc.getDocumentElement().getPrefix();
			prefix = (prefix == null) ? "" : prefix;
			String root = "/" + prefix + ":PKIConfiguration/";
			String common = root + prefix + ":Common/";

			PKIConfiguration config;

			log_.debug(tid, "Reading out certstore parameters", null);
			// Cert stores are read first because the configuration object is constructed from
			// them; the later settings are applied to it.
			config = new DefaultPKIConfiguration(readCertStores(tid, doc));

			// read out archive
			setArchive(tid, doc, (DefaultPKIConfiguration)config);

			// read out doArchiveAll flag
			Node doArchiveAllNode = XPathAPI.selectSingleNode(doc, common + prefix + ":DoArchiveAll/@value");
			// When DoArchiveAll is absent the configuration keeps whatever default it was
			// constructed with.
			if( doArchiveAllNode != null) {
				boolean doArchiveAll = readBoolean(doArchiveAllNode.getNodeValue());
				log_.debug(tid, "Found doArchiveAll setting in XML config with value: " + doArchiveAll, null);
				( (DefaultPKIConfiguration)config).setDoArchiveAll(doArchiveAll);
			}

			// read out chaining mode
			Node chainingNode = XPathAPI.selectSingleNode(doc, common + prefix + ":ChainingMode/@value");
			if( chainingNode != null) {
				String chaining = chainingNode.getNodeValue();
				log_.debug(tid, "Found chaining mode setting in XML config with value: " + chaining, null);
				( (DefaultPKIConfiguration)config).setChainingMode(chaining);
			}

			NodeList dbdriverList = XPathAPI.selectNodeList(doc, common + prefix + ":DBDriver");
			Element driver;
			// Each driver class is loaded by name; a failure is only logged as a warning, so one
			// bad driver does not stop the remaining ones or the configuration.
			for(int i=0;i<dbdriverList.getLength();i++) {
				driver = (Element)dbdriverList.item(i);
				try {
					log_.debug(tid, "Loading DB driver: "+driver.getAttribute("value"), null);
					Class.forName(driver.getAttribute("value"));
				} catch (Exception e) {
					log_.warn(tid, "Cannot load JDBC driver: "+driver.getAttribute("value"), e);
				}
			}

			// Each Property element is set globally through Configurator in document order, not
			// stored in the returned configuration.
			NodeList propertyList = XPathAPI.selectNodeList(doc, common + prefix + ":Property");
			for(int i=0;i<propertyList.getLength();i++) {
				Element prop = (Element)propertyList.item(i);
				String key = prop.getAttribute("name");
				String value = prop.getAttribute("value");
				log_.debug(tid, "Setting PKI parameter: " + key + "=" + value, null);
				Configurator.setPKIProperty(key, value);
			}

			// Archive revocation sources sit directly under the root element, each giving a type
			// and a uri attribute.
			NodeList archiveSourceList = XPathAPI.selectNodeList(doc, root + prefix + ":ArchiveRevocationSource");
			for (int i = 0; i < archiveSourceList.getLength(); i++) {
				Element source = (Element) archiveSourceList.item(i);
				( (DefaultPKIConfiguration)config).setArchiveRevocationInfo(source.getAttribute("type"), source.getAttribute("uri"));
			}

			return config;
		}
		catch (Exception e) {
			// Every failure inside the try, including XPath errors and null dereferences from
			// missing elements, ends up here with the cause attached.
			throw new ParserException("Error while reading XML configuration.",
									  e, "XMLConfigLoader:0");
		}
	}

	/**
	 * Collects store parameters by kind in a fixed order (LDAP, directory, memory, database), so
	 * the returned array follows that grouping rather than document order.
	 */
	private CertStoreParameters [] readCertStores(TransactionId tid, Document doc) throws TransformerException, ParserException {
		String prefix = doc.getDocumentElement().getPrefix();
		prefix = (prefix == null) ? "" : prefix;
		String root = "/" + prefix + ":PKIConfiguration/";

		Vector encounteredCertStores = new Vector();

		Element certStore;

		NodeList ldapList = XPathAPI.selectNodeList(doc, root + prefix + ":LDAPCertStore");
		log_.debug(tid, "Number of LDAP certstores in XML configuration: " + ldapList.getLength(), null);
		for (int i = 0; i < ldapList.getLength(); i++) {
			certStore = (Element) ldapList.item(i);
			// The port attribute is parsed with 389 passed as the default value.
			encounteredCertStores.addElement(new DefaultLDAPCertStoreParameters(certStore.getAttribute("id"),
				certStore.getAttribute("host"),
				readInt(certStore.getAttribute("port"), 389),
				certStore.getAttribute("basedn"), readBoolean(certStore.getAttribute("readonly"))));
		}

		NodeList dirList = XPathAPI.selectNodeList(doc, root + prefix + ":DirectoryCertStore");
		log_.debug(tid, "Number of Directory certstores in XML configuration: " + dirList.getLength(), null);
		for (int i = 0; i < dirList.getLength(); i++) {
			certStore = (Element)dirList.item(i);
			encounteredCertStores.addElement(new DefaultDirectoryCertStoreParameters(certStore.getAttribute("id"),
				certStore.getAttribute("rootdir"),
				readBoolean(certStore.getAttribute("createnew")),
				readBoolean(certStore.getAttribute("readonly"))));
		}

		NodeList memoryList = XPathAPI.selectNodeList(doc, root + prefix + ":MemoryCertStore");
		log_.debug(tid, "Number of Memory certstores in XML configuration: " + memoryList.getLength(), null);
		for (int i = 0; i < memoryList.getLength(); i++) {
			certStore = (Element)memoryList.item(i);
			// Memory stores use only their id; they are always created with read-only false and
			// the type "memory".
			encounteredCertStores.addElement(new GenericCertStoreParameters(certStore.getAttribute("id"), false, "memory"));
		}
		
		NodeList dbList = XPathAPI.selectNodeList(doc, root + prefix + ":DataBaseCertStore");
		log_.debug(tid, "Number of DataBase certstores in XML configuration: " + dbList.getLength(), null);
		for (int i = 0; i < dbList.getLength(); i++) {
			certStore = (Element)dbList.item(i);
			
			// select the child elements of the current store only
			String dbCertStore = root+prefix + ":DataBaseCertStore[" + (i + 1) + "]/";
			// XPath positions start at 1, so the loop index is shifted: i = 0 selects
			// DataBaseCertStore[1], keeping the lookup within the current store's children.
			Node jdbcurl = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":JDBCUrl/@value");
			
			DefaultDataBaseParameters params = null;
			// A JDBCUrl element takes precedence; only without it are the separate connection
			// fields read.
			if (jdbcurl != null) {
				params = new DefaultDataBaseParameters(certStore.getAttribute("id"),
						jdbcurl.getNodeValue(),
						readBoolean(certStore.getAttribute("readonly")));
			} else {
				// Each of these lookups is dereferenced directly, so a missing Host, Port, DBType,
				// DataBase, User or Password element raises a NullPointerException, which
				// getPKIConfiguration turns into a ParserException.
				String host = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":Host/@value").getNodeValue();
				// The same default port 389 is passed here as for LDAP stores.
				int port = readInt(XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":Port/@value").getNodeValue(), 389);
				String dbtype = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":DBType/@value").getNodeValue();
				String db = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":DataBase/@value").getNodeValue();
				String user = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":User/@value").getNodeValue();
				String pass = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":Password/@value").getNodeValue();
				
				params = new DefaultDataBaseParameters(certStore.getAttribute("id"), dbtype, host, port, db, user, pass, 
						readBoolean(certStore.getAttribute("readonly")));
			}
			encounteredCertStores.addElement(params);
		}
		log_.debug(tid, "Number of total found certstores in XML config: " + encounteredCertStores.size(), null);
		// The vector is copied into an array sized exactly to the number of stores found; with no
		// stores it is empty.
		CertStoreParameters [] ret = new CertStoreParameters[encounteredCertStores.size()];
		encounteredCertStores.copyInto(ret);
		return ret;
	}

	/**
	 * Reads at most one database archive and registers it on the given configuration; without a
	 * DataBaseArchive element the configuration is left unchanged.
	 */
	private void setArchive(TransactionId tid, Document doc, DefaultPKIConfiguration config)
			throws TransformerException, ParserException {
		String prefix = doc.getDocumentElement().getPrefix();
		prefix = (prefix == null) ? "" : prefix;
		String root = "/" + prefix + ":PKIConfiguration/";

		Element certStore;
		// selectSingleNode returns the first match, so only the first DataBaseArchive element is
		// used.
		Node dbArchive = XPathAPI.selectSingleNode(doc, root + prefix + ":DataBaseArchive");
		if(dbArchive != null) {
			log_.debug(tid, "Found archive in XML configuration.", null);
			certStore = (Element)dbArchive;
			// The child path has no position index, which is consistent with only one archive
			// being read.
			String dbCertStore = root+prefix + ":DataBaseArchive/";
			Node jdbcurl = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":JDBCUrl/@value");
			
			DefaultDataBaseParameters params = null;
			if (jdbcurl != null) {
				params = new DefaultDataBaseParameters(certStore.getAttribute("id"),
						jdbcurl.getNodeValue(),
						readBoolean(certStore.getAttribute("readonly")));
			} else {
				String host = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":Host/@value").getNodeValue();
				int port = readInt(XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":Port/@value").getNodeValue(), 389);
				String dbtype = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":DBType/@value").getNodeValue();
				String db = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":DataBase/@value").getNodeValue();
				String user = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":User/@value").getNodeValue();
				String pass = XPathAPI.selectSingleNode(doc, dbCertStore + prefix+":Password/@value").getNodeValue();
				
				params = new DefaultDataBaseParameters(certStore.getAttribute("id"), dbtype, host, port, db, user, pass, 
						readBoolean(certStore.getAttribute("readonly")));
			}
			// The archive is registered under the type name "database".
			config.setArchive("database", params);
		}
	}

}
