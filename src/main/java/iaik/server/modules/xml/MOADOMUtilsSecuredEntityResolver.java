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
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Specific implementation of the DOMUtils interface that refuses to resolve
 * external XML entities. Additionally it provides custom error handling.
 */
public class MOADOMUtilsSecuredEntityResolver extends DOMUtilsImpl
    implements DOMUtilsInterface {

  /**
   * Rejects every external entity by throwing an unchecked exception, which aborts the parse. Only
   * an entity with neither a public nor a system id gets through.
   */
  static class SecuredEntityResolver implements EntityResolver {
    
    /* (non-Javadoc)
     * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
     */
    public InputSource resolveEntity(String publicId, String systemId) {
      // With no id there is nothing to fetch. Returning null leaves the entity to the parser's
      // default handling instead of raising an error.
      if (publicId == null && systemId == null) {
        return null;
      }
      // Builds the message, e.g. "Resolving external entity (publicId: P, systemId: S) is not
      // allowed."; an id that is null is left out together with its label.
      StringBuffer sb = new StringBuffer();
      sb.append("Resolving external entity (");
      if (publicId != null) {
        // publicId is defined
        sb.append("publicId: ");
        sb.append(publicId);
      }
      if (systemId != null) {
        // systemId is defined
        if (publicId != null) {
          // publicId and systemId are defined
          sb.append(", ");
        }
        sb.append("systemId: ");
        sb.append(systemId);
      }
      sb.append(")");
      sb.append(" is not allowed.");
      // resolveEntity declares no checked exceptions, so this exception must be unchecked. Both
      // parse methods below catch it and wrap it in a DOMUtilsException.
      throw new ExternalEntityResolvingException(sb.toString());
    }

  }
  
  /**
   * Constructor.
   *
   * @throws DOMUtilsException if a configuration exception occurs
   */
  public MOADOMUtilsSecuredEntityResolver ()
      throws DOMUtilsException {
    super ();
  }
  
  /**
   * This methods creates a DOM document from an 
   * XML instance stream (an InputStream is given).
   * 
   * This version of the method rejects any external XML entity.
   *
   * @param xmlDocStream The XML instance stream.
   * @param xmlDocBaseURI the base URI of the document stream.
   * @return the DOM document
   * @throws DOMUtilsException on I/O, DOM or XML error.
   */
  public Document createDocumentFromXMLInstance(InputStream xmlDocStream, 
      URI xmlDocBaseURI, int validate, String noNamespaceSchemaLocation, 
      String schemaLocations) 
      throws DOMUtilsException {
      
    // checking the arguments
    Utils.checkArgForNull(xmlDocStream, "xmlDocStream");
    // The condition is true for any value outside 0, 1 and 2, so the switch below only ever sees
    // those three values.
    Utils.checkArgForCondition("validate", validate != 0
        && validate != 1 && validate != 2);
        
    try {
      DOMParser domParser = new DOMParser();
      
      // set an entity resolver that rejects all external entities
      SecuredEntityResolver entityResolver = new SecuredEntityResolver();
      domParser.setEntityResolver(entityResolver);
      
      // select the validation mode
      switch(validate) {
        // 0 turns on DTD and XML Schema validation, 1 turns validation off and 2 selects Xerces
        // dynamic validation.
        case 0:
          // full validation including XML schema
          domParser.setFeature(
              "http://xml.org/sax/features/validation", true);
          domParser.setFeature(
              "http://apache.org/xml/features/validation/schema", true);
          break;
        case 1:
          // no validation
          domParser.setFeature(
              "http://xml.org/sax/features/validation", false);
          break;
        case 2:
          // dynamic validation
          domParser.setFeature(
              "http://apache.org/xml/features/validation/dynamic", true);
          break;
        default:
          // Cannot be reached, because of the argument check above.
          throw new IXSILRuntimeException("IXSILRuntime.01"); // case will not occur    
      }

      // continue parsing after fatal errors
      domParser.setFeature(
          "http://apache.org/xml/features/continue-after-fatal-error", 
          true);

      // set error handler
      domParser.setErrorHandler(new MOADOMUtilsSAXErrorHandler());
      
      // preserve ignorable whitespaces
      domParser.setFeature(
          "http://apache.org/xml/features/dom/include-ignorable-whitespace", 
          true);
      
      // use the new namespace feature
      domParser.setFeature(
          "http://xml.org/sax/features/namespaces",
          true);

      // don't create entity ref nodes
      domParser.setFeature(
          "http://apache.org/xml/features/dom/create-entity-ref-nodes", 
          false);

      // do not defer DOM node expansion
      domParser.setFeature(
          "http://apache.org/xml/features/dom/defer-node-expansion", 
          false);
      
      // enable type augmentation
      domParser.setFeature(
          "http://apache.org/xml/features/validation/schema/augment-psvi", 
          true);

      // disable normalized value feature
      domParser.setFeature(
          "http://apache.org/xml/features/validation/schema/normalized-value",
          false);

      // append additional schema locations if provided
      if(noNamespaceSchemaLocation != null) {
        // Only set when given. Otherwise the parser relies on the schema hints in the document
        // itself.
        domParser.setProperty(
          "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
          noNamespaceSchemaLocation);
      }
      // In Xerces this property holds whitespace-separated pairs of namespace and schema location.
      if(schemaLocations != null) {
        domParser.setProperty(
          "http://apache.org/xml/properties/schema/external-schemaLocation",
          schemaLocations);
      }
      
      // create an input source from the document stream
      InputSource xmlDocInputSource = new InputSource(xmlDocStream);
      // Relative locations met during parsing, such as schema hints, are resolved against this
      // system id. Without it they have no base.
      if (xmlDocBaseURI != null) {
        xmlDocInputSource.setSystemId(xmlDocBaseURI.toString());
      }
     
      // parse the document
      domParser.parse(xmlDocInputSource);
      
      // return the resulting document
      return domParser.getDocument();
      
    } catch (Exception e) {
      // Every failure, including a rejected external entity, is reported as DOMUtils.01 with the
      // cause attached.
      throw new DOMUtilsException("DOMUtils.01", e);   
    }
  }
  
  /**
   * Schema validates the given signature element.
   * 
   * This version of the method rejects any external XML entity.
   *
   * @param additionalNoNamespaceSchemaLocation list of URLs (according to XMLSchema standard).
   * @param additionalSchemaLocations list of pairs URIs + URLs (according to XMLSchema standard).
   * 
   * @return the validated signatureDOMElem
   * 
   * @throws DOMUtilsException on any error.
   */
  public Element schemaValidateSignatureElement(
      Element signatureDOMElem, String additionalNoNamespaceSchemaLocation,
      String additionalSchemaLocations) 
      throws DOMUtilsException {
    // check arguments
    Utils.checkArgForNull(signatureDOMElem, "signatureDOMElem");
    // The loop below reads the tokens of additionalSchemaLocations two at a time, as namespace and
    // location.
    Utils.checkArgForCondition(additionalSchemaLocations, 
      !isValidSchemaLocationsArgument(additionalSchemaLocations));
    try {

      // add in scope namespaces to the signature element
      List addedNSDecls = addInScopeNSDecls(signatureDOMElem);
      
      // serialize the element so that it can be re-parsed with validation
      ByteArrayOutputStream elementSurfaceOS = new ByteArrayOutputStream(); 
      serializeElement(signatureDOMElem, elementSurfaceOS);
      InputStream signatureSerialization = 
        new ByteArrayInputStream(elementSurfaceOS.toByteArray());
      // Takes the copied declarations off again so the caller's element keeps its original
      // attributes.
      removeAddedNSDecls(signatureDOMElem, addedNSDecls);
      
      Element returnValue;

      // The additional grammars are added to the shared grammarPool_ and removed again inside this
      // one block. Concurrent calls of this method therefore never see or unload each other's
      // grammars.
      synchronized(grammarPreparser_) {
        // load schemas given in additionalSchemaLocations and additionalNoNamespaceSchemaLocation 
        // to grammar pool and save them additionally in grammar vector
        Vector additionalGrammars = new Vector();
        try {
        if (additionalSchemaLocations != null) {
          // Splits on the space character only. E.g. "urn:a a.xsd urn:b b.xsd" preparses a.xsd and
          // b.xsd; the namespace tokens are discarded because the target namespace comes from the
          // schema.
          StringTokenizer schemaLocTokenizer = new StringTokenizer(additionalSchemaLocations, " ");
          while (schemaLocTokenizer.hasMoreTokens()) {
            // skip namespace
            schemaLocTokenizer.nextToken();
            // get schema location
            String currentSchemaLocation = schemaLocTokenizer.nextToken();
  
            XMLInputSource currentGrammarLocXIS = new XMLInputSource(null, 
                    currentSchemaLocation, null);
            Grammar g = 
              grammarPreparser_.preparseGrammar("http://www.w3.org/2001/XMLSchema", 
                  currentGrammarLocXIS);
            additionalGrammars.add(g);
          }
        }
  
        // load schema without target namespace
        if (additionalNoNamespaceSchemaLocation != null) {
          XMLInputSource grammarLocXIS = new XMLInputSource(null, 
              additionalNoNamespaceSchemaLocation, null);
          Grammar g = 
            grammarPreparser_.preparseGrammar("http://www.w3.org/2001/XMLSchema",
                grammarLocXIS);
          additionalGrammars.add(g);
        }
        
        // create configuration
        IntegratedParserConfiguration signatureParserConfig = 
          new IntegratedParserConfiguration(new SymbolTable(2039), 
              grammarPool_);
  
        // set features of configuration
        signatureParserConfig.setFeature("http://xml.org/sax/features/namespaces", 
            true);
        signatureParserConfig.setFeature("http://xml.org/sax/features/validation", 
            true);
        signatureParserConfig.setFeature("http://apache.org/xml/features/validation/schema", 
            true);
        signatureParserConfig.setFeature("http://apache.org/xml/features/validation/schema/augment-psvi", 
            true);
        signatureParserConfig.setFeature("http://apache.org/xml/features/validation/schema/normalized-value",
            false);
        // The XNI handler decides by configuration whether a problem throws and aborts the parse.
        signatureParserConfig.setErrorHandler(new MOADOMUtilsXMLErrorHandler());
        
        // create parser
        DOMParser signatureParser = new DOMParser(signatureParserConfig);
        signatureParser.setFeature(
            "http://apache.org/xml/features/dom/defer-node-expansion", 
            false);
      
        // reject external entities here as well
        SecuredEntityResolver entityResolver = new SecuredEntityResolver();
        // Also rejects any external entity referenced from the serialized element.
        signatureParser.setEntityResolver(entityResolver);
      
        // use the configuration (grammar pool) to parse ...
        XMLInputSource signatureXIS = new XMLInputSource(null, 
            null, null, signatureSerialization, "UTF-8");
      
        signatureParser.parse(signatureXIS);
        
        // The result belongs to the newly parsed document, not to signatureDOMElem.
        returnValue = signatureParser.getDocument().getDocumentElement();
        // The copied declarations were serialized with the element, so they are removed from the
        // copy too.
        removeAddedNSDecls(returnValue, addedNSDecls);
        
        } finally {
        // unload additional schemas
        for (int i = 0; i < additionalGrammars.size(); i++) {
          Grammar currentGrammar = (Grammar) (additionalGrammars.get(i));
          // Grammars are removed by description, returning the pool to the state it had before
          // this call.
          grammarPool_.removeGrammar(currentGrammar.getGrammarDescription());
        }
        }
      }

      return returnValue;

    } catch (Exception e) {
      // All failures of this method are reported as DOMUtils.04.
      throw new DOMUtilsException("DOMUtils.04", e);
    }
  }

}
