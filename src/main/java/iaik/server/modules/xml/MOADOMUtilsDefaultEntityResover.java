package iaik.server.modules.xml;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.util.DOMUtilsImpl;
import iaik.ixsil.util.DOMUtilsInterface;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.parsers.IntegratedParserConfiguration;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * DOM utilities that set no entity resolver. Instead they turn off loading of external general and
 * parameter entities, for document parsing and for signature revalidation alike.
 */
public class MOADOMUtilsDefaultEntityResover extends DOMUtilsImpl  
implements DOMUtilsInterface {

    protected final static String SAXFEATURE_INCLUDE_EXTERNAL_GENERAL_ENTITIES =
        "http://xml.org/sax/features/external-general-entities";
    protected final static String SAXFEATURE_INCLUDE_EXTERNAL_PARAMETER_ENTITIES =
        "http://xml.org/sax/features/external-parameter-entities";

	/** 
	* Constructor. It does not do anything that concerns DOMUtils exceptions.
	*/
	public MOADOMUtilsDefaultEntityResover() throws DOMUtilsException {
		super();
	}

	
	public Document createDocumentFromXMLInstance(
		InputStream xmlDocStream,
		URI xmlDocBaseURI,
		int validate,
		String noNamespaceSchemaLocation,
		String schemaLocations)
		throws DOMUtilsException {
		Utils.checkArgForNull(xmlDocStream,"xmlDocStream");
		// Only 0, 1 and 2 are accepted. 0 validates against DTD and XML Schema, 1 turns validation
		// off, and 2 validates only when the document names a grammar.
		Utils.checkArgForCondition("validate",
			(validate!=0)&&
			(validate!=1)&&
			(validate!=2));
		try {
			DOMParser domParser=new DOMParser();
			switch (validate) {
				case 0:
					domParser.setFeature(
						"http://xml.org/sax/features/validation", true);
					domParser.setFeature(
						"http://apache.org/xml/features/validation/schema", 
						true);
				break;
				case 1:
					domParser.setFeature(
						"http://xml.org/sax/features/validation", false);
				break;
				case 2:
					domParser.setFeature(
						"http://apache.org/xml/features/validation/dynamic",
						true);
				break;
				default:
					throw new IXSILRuntimeException("IXSILRuntime.01");
			}
			// With this on, Xerces keeps parsing after a fatal error. The parse stops only if the
			// error handler rethrows, so the handler decides which problems fail the call.
			domParser.setFeature(
				"http://apache.org/xml/features/continue-after-fatal-error", true);
			domParser.setErrorHandler(
				new MOADOMUtilsSAXErrorHandler());
			domParser.setFeature(
				"http://apache.org/xml/features/dom/include-ignorable-whitespace", 
				true);
			domParser.setFeature(
				"http://xml.org/sax/features/namespaces", 
				true);
			// Entity references are replaced by their content instead of appearing as separate
			// nodes.
			domParser.setFeature(
				"http://apache.org/xml/features/dom/create-entity-ref-nodes",false);
			domParser.setFeature(
				"http://apache.org/xml/features/dom/defer-node-expansion", false);
			domParser.setFeature(
				"http://apache.org/xml/features/validation/schema/augment-psvi", 
				true);
			// Text keeps the form it had in the input rather than being replaced with
			// schema-normalized values.
			domParser.setFeature(
				"http://apache.org/xml/features/validation/schema/normalized-value",
				false);
			// External general and parameter entities are skipped, so parsing never fetches them.
			domParser.setFeature(SAXFEATURE_INCLUDE_EXTERNAL_GENERAL_ENTITIES,
				false);
			domParser.setFeature(SAXFEATURE_INCLUDE_EXTERNAL_PARAMETER_ENTITIES,
				false);
			if (noNamespaceSchemaLocation!=null) {
				domParser.setProperty(
					"http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", 
					noNamespaceSchemaLocation);
			}
			if (schemaLocations!=null) {
				domParser.setProperty(
					"http://apache.org/xml/properties/schema/external-schemaLocation",
					schemaLocations);
			}
			InputSource xmlDocInputSource=new InputSource(xmlDocStream);
			// The base URI becomes the system id, which relative references in the document
			// resolve against.
			if (xmlDocBaseURI!=null) xmlDocInputSource.setSystemId(xmlDocBaseURI.toString());
			domParser.parse(xmlDocInputSource);
			return domParser.getDocument();
		} catch (Exception e) {
			throw new DOMUtilsException("DOMUtils.01", e);
		}
	}

	public Element schemaValidateSignatureElement(
		Element signatureDOMElem,
		String additionalNoNamespaceSchemaLocation,
		String additionalSchemaLocations)
		throws DOMUtilsException {
		Utils.checkArgForNull(signatureDOMElem, "signatureDOMElem");
		Utils.checkArgForCondition(
			additionalSchemaLocations,
			!isValidSchemaLocationsArgument(additionalSchemaLocations));
		try {
			// Add all in-scope namespace declarations to the signature
			// element explicitly (not as inherited attributes), so
			// that its validation is not "disturbed" by the namespace
			// declarations on the document level.
			List addedNSDecls = addInScopeNSDecls( signatureDOMElem );

			// Extract the Signature element from the document
			// in order to validate it separately. Otherwise
			// all the single IDREF entries in Signature Reference
			// elements will be added to the pool of global IDREFs,
			// provoking an ID/IDREF resolution failure afterwards,
			// if there are two Signature elements with equal ID entries.
			ByteArrayOutputStream elementSurfaceOS=new ByteArrayOutputStream();
			serializeElement(signatureDOMElem,elementSurfaceOS);
			InputStream signatureSerialization= new ByteArrayInputStream(elementSurfaceOS.toByteArray());
			// The added declarations are undone at once, so the caller's element is left as it was
			// and only the serialized copy carries them.
			removeAddedNSDecls( signatureDOMElem, addedNSDecls );
			Element returnValue;
			// The preparser and grammar pool are shared. The extra grammars are added, used and
			// removed under this lock so concurrent calls do not validate against each other's
			// schemas.
			synchronized (grammarPreparser_) {
				// Create a vector with the additional grammars used,
				// tokenize the additionalSchemaLocations string and
				// add the prepared grammars to the vector.
				Vector additionalGrammars = new Vector();
				try {
				if (additionalSchemaLocations != null) {
					StringTokenizer schemaLocTokenizer = new StringTokenizer(
							additionalSchemaLocations, " ");
					while (schemaLocTokenizer.hasMoreTokens()) {
						// The string holds namespace and location pairs, as in xsi:schemaLocation.
						// The namespace token is skipped and only the location is loaded, so
						// "urn:a a.xsd urn:b b.xsd" loads a.xsd and b.xsd.
						schemaLocTokenizer.nextToken();
						String currentSchemaLocation = schemaLocTokenizer
								.nextToken();
						XMLInputSource currentGrammarLocXIS = new XMLInputSource(
								null, currentSchemaLocation, null);
						Grammar g = grammarPreparser_.preparseGrammar(
								XMLGrammarDescription.XML_SCHEMA,
								currentGrammarLocXIS);
						additionalGrammars.add(g);
					}
				}
				// If there is an additional grammar to be used without
				// target namespace, prepare that grammar and add it
				// to additionalGrammars vector.
				if (additionalNoNamespaceSchemaLocation != null) {
					XMLInputSource grammarLocXIS = new XMLInputSource(null,
							additionalNoNamespaceSchemaLocation, null);
					Grammar g = grammarPreparser_.preparseGrammar(
							XMLGrammarDescription.XML_SCHEMA, grammarLocXIS);
					additionalGrammars.add(g);
				}
				// Construct the parser configuration with a new
				// symbol table and the shared grammar pool.
				IntegratedParserConfiguration signatureParserConfig = new IntegratedParserConfiguration(
						new SymbolTable(2039), grammarPool_);
				signatureParserConfig.setFeature(
						"http://xml.org/sax/features/namespaces", true);
				signatureParserConfig.setFeature(
						"http://xml.org/sax/features/validation", true);
				signatureParserConfig.setFeature(
						"http://apache.org/xml/features/validation/schema",
						true);
				signatureParserConfig
						.setFeature(
								"http://apache.org/xml/features/validation/schema/augment-psvi",
								true);
				signatureParserConfig
						.setFeature(
								"http://apache.org/xml/features/validation/schema/normalized-value",
								false);
				// The revalidation parse gets the same entity restriction as document parsing.
				signatureParserConfig.setFeature(SAXFEATURE_INCLUDE_EXTERNAL_GENERAL_ENTITIES,
					false);
				signatureParserConfig.setFeature(SAXFEATURE_INCLUDE_EXTERNAL_PARAMETER_ENTITIES,
					false);
				signatureParserConfig
						.setErrorHandler(new MOADOMUtilsXMLErrorHandler());
				// Create a new DOMParser using the
				// custom configuration.
				DOMParser signatureParser = new DOMParser(
						signatureParserConfig);
				signatureParser.setFeature(
						"http://apache.org/xml/features/dom/defer-node-expansion",
						false);
				// Proceed to parsing/validation.
				XMLInputSource signatureXIS = new XMLInputSource(null, null,
						null, signatureSerialization, "UTF-8");
				// The bytes are decoded as UTF-8, so the serialization above must produce UTF-8.
				signatureParser.parse(signatureXIS);
				// Get a reference to the revalidated Signature element.
				returnValue = signatureParser.getDocument()
						.getDocumentElement();
				// The reparsed root also carries the added declarations. Removing them means the
				// returned element declares only what the original did.
				removeAddedNSDecls(returnValue, addedNSDecls);
				} finally {
				// Remove all additional grammars loaded in the
				// grammar pool.
				for (int i = 0; i < additionalGrammars.size(); i++) {
					Grammar currentGrammar = (Grammar) additionalGrammars
							.get(i);
					// The grammars are taken out of the shared pool by their description so they
					// do not affect later validations.
					grammarPool_.removeGrammar(currentGrammar
							.getGrammarDescription());
				}
				}
			}
			// Return a reference to the revalidated element.
			return returnValue;
		} catch (Exception e) {
			throw new DOMUtilsException("DOMUtils.04", e);
		}
	}

}
