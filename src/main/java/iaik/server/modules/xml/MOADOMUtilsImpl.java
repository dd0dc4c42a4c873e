package iaik.server.modules.xml;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.util.DOMUtilsImpl;
import iaik.ixsil.util.DOMUtilsInterface;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This implementation of DOMUtilsInterface is based on the
 * default DOMUtilsImpl of IXSIL.
 * External entities are resolved only if permitted by the
 * ExternalReferenceChecker; the resolving of file uris can be disabled.
 */
public class MOADOMUtilsImpl extends DOMUtilsImpl   
implements DOMUtilsInterface {

	/**
	 * Consulted for every external entity the parser meets. It returns a stream it opened itself,
	 * returns null to let Xerces open the system id, or throws to abort the parse.
	 */
	static class MOAEntityResolver implements EntityResolver {

		boolean permitFileUris_ = false;
		
		public MOAEntityResolver(boolean permitFileUris) {
			permitFileUris_ = permitFileUris;
		}
		
		
		protected MOAEntityResolver() {}

		
		public InputSource resolveEntity(String publicId, String systemId) 
		{
			// A public id alone cannot be located, so it is rejected. With neither id there is
			// nothing to check, and null leaves the handling to the parser.
			if( systemId == null ) {
				if( publicId != null ) {
					throw new ExternalEntityResolvingException(
						"publicId (" + publicId + ") without systemId is not permitted." );
				}
				
				// both are null. Use SAX default behaviour to handle
				// missing system id
				return null;				
			}
			
			// When external URLs are not permitted, every entity with a system id is refused in
			// the else branch below.
			if( ExternalReferenceChecker.permitExternalURLs() ) {
				// external references are permitted
				try {				
					// A relative or malformed system id throws MalformedURLException, which
					// becomes a resolving exception below.
					URL url = new URL( systemId );
					// A "file" or empty protocol is refused unless the static file-URI flag allows
					// it. The per-URL check runs only after this one.
					String protocol = url.getProtocol();
					
					// if "file" protocol is used, check if file 
					// protocol entities are permitted
					if( ("file".equals(protocol) ||
	        			"".equals(protocol)) &&
						!permitFileURIs_) {
	    				throw new ExternalEntityResolvingException(
	    					"Resolving file entity (systemId: " + systemId + ") is not permitted.");	        	            			
	    			}
					
					if( !ExternalReferenceChecker.isUrlPermitted( url ) ) {
						throw new ExternalEntityResolvingException(
							"Resolving external entity (systemId: \""	+ systemId + "\") is not permitted.");	        	            			                     				        
	        		}else{
	        			// Permitted URLs with other protocols return null, so Xerces opens them
	        			// with its own URL handling.
	        			if(!(protocol.equals("http")||protocol.equals("https"))) {
	        					// do not handle this entity ourselves,
	        					// let xerces fetch it
	        					return null;
	        				}else{
	        		    		try {
	    							URLConnection con = url.openConnection();
	        						
	        						// Switching off redirects needs an HttpURLConnection, so other
	        						// connection types are refused.
	        						if(!(con instanceof HttpURLConnection))
	        							throw new ExternalEntityResolvingException(
	        								"Unsupported HTTP protocol implementation.");
	        						
	        						HttpURLConnection httpURLConnection = (HttpURLConnection) con;
	        						// Redirects are not followed, so the only location fetched is
	        						// the one that passed isUrlPermitted.
	        						httpURLConnection.setInstanceFollowRedirects(false);

	        						// getInputStream performs the request. Connection and I/O
	        						// failures arrive as IOException and abort the resolution.
	        						InputSource inputSource = new InputSource( con.getInputStream() );
	        						// Keeping the original system id lets relative references
	        						// inside the entity resolve against it.
	        						inputSource.setSystemId( systemId );
	        						
	        						if( publicId != null )
	        							inputSource.setPublicId( publicId );
	        						return inputSource;
	    						} catch (IOException e) {
	        						throw new ExternalEntityResolvingException( 
	        								"Error external entity (systemId: \"" + systemId + "\").", e);		        						
	    						}	        				
	        				}
	        			}
					} catch( MalformedURLException e ) {
						throw new ExternalEntityResolvingException( 
								"Error external entity (systemId: \"" + systemId + "\").", e);
					}
				}else{
					// external references are not permitted

					StringBuffer sb = new StringBuffer();
					// Example message: "Resolving external entity (publicId: P, systemId: S) is
					// not allowed."
					sb.append("Resolving external entity (");
										
					if( publicId != null ) {
						sb.append("publicId: ");
						sb.append( publicId );        			
					}

					if( systemId != null ) {
						if( publicId != null ) sb.append(", ");
						sb.append("systemId: ");
						sb.append( systemId );
					}
					
					sb.append(")");					
					sb.append(" is not allowed.");
					
					throw new ExternalEntityResolvingException( sb.toString() );					
				}
			}
	}

	
	/**
	 * This value is shared by all instances. The default of false refuses file URIs.
	 */
	static boolean permitFileURIs_ = false;
	
	/** 
	* Constructor. It does not do anything that concerns DOMUtils exceptions.
	*/
	public MOADOMUtilsImpl() throws DOMUtilsException {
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
		Utils.checkArgForCondition("validate",
			(validate!=0)&&
			(validate!=1)&&
			(validate!=2));
		try {
			DOMParser domParser=new DOMParser();
			
			MOAEntityResolver entityResolver = new MOAEntityResolver(permitFileURIs_);
			// Every external entity of the document passes through the resolver, so the
			// external-reference rules apply. Unlike MOADOMUtilsDefaultEntityResover, entity
			// loading itself stays on.
			domParser.setEntityResolver( entityResolver );
			
			// Only 0, 1 and 2 pass the check above. 0 validates against DTD and XML Schema, 1
			// turns validation off, and 2 validates only when a grammar is named.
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
			// Parsing continues after a fatal error unless the error handler rethrows, so the
			// handler decides what fails the call.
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
			// Entity references are replaced by their content, so no separate reference nodes
			// remain.
			domParser.setFeature(
				"http://apache.org/xml/features/dom/create-entity-ref-nodes",false);
			domParser.setFeature(
				"http://apache.org/xml/features/dom/defer-node-expansion", false);
			domParser.setFeature(
				"http://apache.org/xml/features/validation/schema/augment-psvi", 
				true);
			// Text keeps the form it had in the input, not its schema-normalized value.
			domParser.setFeature(
				"http://apache.org/xml/features/validation/schema/normalized-value",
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
			// The caller's element is restored at once, so only the serialized copy carries the
			// added declarations.
			removeAddedNSDecls( signatureDOMElem, addedNSDecls );
			Element returnValue;
			// The preparser and grammar pool are shared. Extra grammars are added, used and
			// removed under this lock so concurrent calls do not see each other's schemas.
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
						// Tokens come in namespace and location pairs, and only the location is
						// loaded. For example, "urn:a a.xsd" loads a.xsd.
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
				signatureParserConfig
						.setErrorHandler(new MOADOMUtilsXMLErrorHandler());
				// Create a new DOMParser using the
				// custom configuration.
				DOMParser signatureParser = new DOMParser(
						signatureParserConfig);
				signatureParser.setFeature(
						"http://apache.org/xml/features/dom/defer-node-expansion",
						false);
				
				MOAEntityResolver entityResolver = new MOAEntityResolver(permitFileURIs_);
				// Entities met while reparsing the signature are checked by the same resolver
				// rules.
				signatureParser.setEntityResolver( entityResolver );
							
				// Proceed to parsing/validation.
				XMLInputSource signatureXIS = new XMLInputSource(null, null,
						null, signatureSerialization, "UTF-8");
				// The bytes are decoded as UTF-8, so the serialization above must produce UTF-8.
				signatureParser.parse(signatureXIS);
				// Get a reference to the revalidated Signature element.
				returnValue = signatureParser.getDocument()
						.getDocumentElement();
				// The reparsed root also carries the added declarations. Removing them means it
				// declares only what the original did.
				removeAddedNSDecls(returnValue, addedNSDecls);
				} finally {
				// Remove all additional grammars loaded in the
				// grammar pool.
				for (int i = 0; i < additionalGrammars.size(); i++) {
					Grammar currentGrammar = (Grammar) additionalGrammars
							.get(i);
					// Removing the grammars from the shared pool keeps them out of later
					// validations.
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
	
	/**
	 * The change applies to every instance of this class.
	 */
	public static void setPermitFileURIsForResolvingEntities(boolean permitFileURIs) {
		permitFileURIs_ = permitFileURIs;
	}
}
