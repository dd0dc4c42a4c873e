/*
 * Turns a Transformation description into an executable transform, choosing the implementation by
 * testing its algorithm URI against known URI sets and fixed canonicalization URIs. One create
 * builds an IXSIL Transform and configures it from the subtype's data: stylesheet and resolver, an
 * XPath with namespace declarations, XPath2 filters, or inclusive namespace prefixes. The other
 * create turns the same data into a TransformParameterSpec and asks the given XMLSignatureFactory
 * for a JSR-105 Transform. In both, entries whose prefix is null are dropped, and failures surface
 * as TransformationException tagged with the class name and a numeric suffix.
 */
package iaik.server.modules.xmlsign;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplXPath2;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.URIException;
import iaik.server.modules.xml.Base64Transformation;
import iaik.server.modules.xml.EnvelopedSignatureTransformation;
import iaik.server.modules.xml.ExclusiveCanonicalization;
import iaik.server.modules.xml.Transformation;
import iaik.server.modules.xml.XPath2Transformation;
import iaik.server.modules.xml.XPathTransformation;
import iaik.server.modules.xml.XSLTTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;
import javax.xml.crypto.dsig.spec.XSLTTransformParameterSpec;
import javax.xml.transform.URIResolver;

import org.w3c.dom.Element;

/**
 * Has no fields, and every method is static and works only on its arguments, so there is nothing
 * to initialise before calling it.
 */
class TransformationFactory {

  /**
   * Factory class method for creating the implementations of 
   * {@link iaik.ixsil.algorithms.Transform} interface.
   * @param ixsilTransform the Transformation objects for which to get the Transform object
   * @param uriResolver the URIResolver used. 
   * @return the created instance, if not found an Exception will be thrown
   */
  public static Transform create(Transformation ixsilTransform,URIResolver uriResolver) throws TransformationException{
    // Rejected up front because the very next step calls getAlgorithmURI on it.
    if(ixsilTransform == null){
      throw new NullPointerException("Argument \"ixsilTransform\" must not be null.");
    }

    Transform ret = null;
    // The branches test this URI in a fixed order and the first match wins; each cast below
    // assumes the object's subtype fits its URI set, and a mismatch ends in ClassCastException
    // rather than TransformationException.
    String transformationURI = ixsilTransform.getAlgorithmURI();

    // XSLT Transformation
    if(XSLTTransformation.ALL.contains(transformationURI)){
      XSLTTransformation xsltTransformation = (XSLTTransformation)ixsilTransform;
      Element stylesheetElement = xsltTransformation.getStylesheetElement();
      ret = new iaik.ixsil.algorithms.TransformImplXSLT();
      // An AlgorithmException from either setter is wrapped with suffix ":1", the same suffix used
      // when no branch matches at all.
      try{
        ((iaik.ixsil.algorithms.TransformImplXSLT)ret).setStyleSheet(stylesheetElement,null);
        ((iaik.ixsil.algorithms.TransformImplXSLT)ret).setURIResolver(uriResolver);
      }catch(AlgorithmException ae){
        throw new TransformationException("Unknwon transformation algorithm: " + transformationURI,ae,TransformationFactory.class.getName()+":1");
      }
    }
    // XPath Transformation
    else if(XPathTransformation.ALL.contains(transformationURI)){
      XPathTransformation xpathTransformation = (XPathTransformation)ixsilTransform;
      ret = new iaik.ixsil.algorithms.TransformImplXPath();
      Map nsDeclarations = xpathTransformation.getNamespaceDeclarations();
      // Keys that are null are skipped, so only prefixed declarations reach addNSDeclaration.
      Iterator nsDeclIt = nsDeclarations.keySet().iterator();
      while(nsDeclIt.hasNext()){
        String nsPrefix = (String)nsDeclIt.next();
        if(nsPrefix != null){
          String nsUriString = (String)nsDeclarations.get(nsPrefix);
          try{
            // A value that does not parse as a URI aborts the whole creation with suffix ":2";
            // declarations added before it are discarded along with the transform.
            iaik.ixsil.util.URI nsUri = new iaik.ixsil.util.URI(nsUriString);
            ((iaik.ixsil.algorithms.TransformImplXPath)ret).addNSDeclaration(nsPrefix, nsUri);
          }catch(URIException ue){
            throw new TransformationException("Object is not an URI: " + nsUriString, ue, TransformationFactory.class.getName()+":2");
          }
        }
      }
      ((iaik.ixsil.algorithms.TransformImplXPath)ret).setXPath(xpathTransformation.getXPathExpression());
    }
    // XPath2 Transformation
    else if(XPath2Transformation.ALL.contains(transformationURI)){
      XPath2Transformation xpath2Transformation = (XPath2Transformation)ixsilTransform;
      ret = new iaik.ixsil.algorithms.TransformImplXPath2();
      // Filters are added in list order, which matters because each XPath2 filter is applied to
      // the result of the ones before it.
      List xpathFilters = xpath2Transformation.getXPathFilters();
      Iterator xpathFilterIt = xpathFilters.iterator();
      while(xpathFilterIt.hasNext()){
        int filterType;
        XPath2Transformation.XPath2Filter xpathFilter2 = (XPath2Transformation.XPath2Filter) xpathFilterIt.next();
        // The comparisons are case-sensitive, so "Union" is rejected; a null type throws
        // NullPointerException at equals instead of the TransformationException below.
        String filterTypeString = xpathFilter2.getFilterType();
        // filter modes: 0 = intersect, 1 = subtract, 2 = union
        if(filterTypeString.equals("intersect")){
          filterType = 0;
        }else if(filterTypeString.equals("subtract")){
          filterType = 1;
        }else if(filterTypeString.equals("union")){
          filterType = 2;
        } else{
          throw new TransformationException("Not a valid XPath2 filter type: " + filterTypeString, null, TransformationFactory.class.getName()+":2");
        }
        Map namespaces = xpathFilter2.getNamespaceDeclarations();
        // A fresh map per filter, so each filter sees only its own namespace declarations and not
        // those of earlier filters.
        HashMap nsMap = new HashMap();
        Iterator nsDeclIt = namespaces.keySet().iterator();
        while(nsDeclIt.hasNext()){
          String nsPrefix = (String)nsDeclIt.next();
          if(nsPrefix != null){
            String nsUriString = (String)namespaces.get(nsPrefix);
            try{
              iaik.ixsil.util.URI nsUri = new iaik.ixsil.util.URI(nsUriString);
              nsMap.put(nsPrefix, nsUri);
            }catch(URIException ue){
              throw new TransformationException("Object is not an URI: " + nsUriString, ue,TransformationFactory.class.getName()+":2");
            }
          }
        }
        ((TransformImplXPath2)ret).addXPathFilter(xpathFilter2.getXPathExpression(), filterType, nsMap);
      }
    }
    // Inclusive Canonical XML Transformation
    else if(transformationURI.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315")){
      ret = new iaik.ixsil.algorithms.TransformImplCanonicalXML();
    }
    // Inclusive Canonical XML with comments Transformation
    else if(transformationURI.equals("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments")){
      ret = new iaik.ixsil.algorithms.TransformImplCanonicalXMLWithComments();
    }
    // Exclusive Canonical XML Transformation
    else if(transformationURI.equals("http://www.w3.org/2001/10/xml-exc-c14n#")){
      ret = new iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXML();
      // The URI alone does not guarantee this subtype; any other Transformation carrying this URI
      // gets the default transform with no inclusive prefixes.
      if(ixsilTransform instanceof ExclusiveCanonicalization){
        ExclusiveCanonicalization exclusiveCanonicalization = (ExclusiveCanonicalization)ixsilTransform;
        // convertListToString joins with single spaces, e.g. ["ds", "xs"] becomes "ds xs", and
        // yields null for a null or empty list, in which case the setter is not called.
        String prefixesString = Utility.convertListToString(exclusiveCanonicalization.getInclusiveNamespacePrefixes());
        if(prefixesString != null){
          ((iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXML)ret).setInclusiveNamespacePrefixes(prefixesString);
        }
      }
    }
    // Exclusive Canonical XML with comments Transformation
    else if(transformationURI.equals("http://www.w3.org/2001/10/xml-exc-c14n#WithComments")){
      ret = new iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXMLWithComments();
      // Same handling as the non-comment variant: prefixes are set only for an
      // ExclusiveCanonicalization with a non-empty list.
      if(ixsilTransform instanceof ExclusiveCanonicalization){
        ExclusiveCanonicalization exclusiveCanonicalization = (ExclusiveCanonicalization)ixsilTransform;
        String prefixesString = Utility.convertListToString(exclusiveCanonicalization.getInclusiveNamespacePrefixes());
        if(prefixesString != null){
          ((iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXMLWithComments)ret).setInclusiveNamespacePrefixes(prefixesString);
        }
      }
    }
    // Base64 decode Transformation
    else if(Base64Transformation.ALL.contains(transformationURI)){
      ret = new iaik.ixsil.algorithms.TransformImplBase64Decode();
    }
    // Enveloped signature Transformation
    else if(EnvelopedSignatureTransformation.ALL.contains(transformationURI)){
      ret = new iaik.ixsil.algorithms.TransformImplEnvelopedSignature();
    } else{
      // Reached for any URI not matched above; the message shows the object's toString rather than
      // the URI.
      throw new TransformationException("Unknwon transformation: " + ixsilTransform, null, TransformationFactory.class.getName()+":1");
    }
    return ret;
  }

  /**
   * Factory class method creating a JSR-105 transform by the algorithm URI and the parameters of
   * the given transformation.
   * @param transformation the Transformation object for which to get the Transform object
   * @param signatureFactory the factory creating the transform
   * @param domSignContext the sign context of the signature the transform belongs to
   * @return the created transform
   */
  public static javax.xml.crypto.dsig.Transform create(Transformation transformation,
      XMLSignatureFactory signatureFactory, DOMSignContext domSignContext) throws TransformationException {
    // Rejected up front because getAlgorithmURI is called on it immediately afterwards.
    if(transformation == null){
      throw new NullPointerException("Argument \"transformation\" must not be null.");
    }
    String transformationURI = transformation.getAlgorithmURI();
    // Remains null for algorithms without parameters, such as inclusive canonicalization, Base64
    // or the enveloped signature, and newTransform is then called with null.
    TransformParameterSpec parameters = null;
    if(XSLTTransformation.ALL.contains(transformationURI)){
      parameters = new XSLTTransformParameterSpec(
          new DOMStructure(((XSLTTransformation)transformation).getStylesheetElement()));
    }
    else if(XPathTransformation.ALL.contains(transformationURI)){
      XPathTransformation xpathTransformation = (XPathTransformation)transformation;
      // Namespace declarations pass through prefixedDeclarations, so a null-keyed entry never
      // reaches the parameter spec.
      parameters = new XPathFilterParameterSpec(xpathTransformation.getXPathExpression(),
          prefixedDeclarations(xpathTransformation.getNamespaceDeclarations()));
    }
    else if(XPath2Transformation.ALL.contains(transformationURI)){
      // Holds one XPathType per filter in the original order, mirroring the IXSIL XPath2 branch
      // but using the Filter constants instead of the numbers 0 to 2.
      List xpathTypes = new ArrayList();
      for(Iterator it = ((XPath2Transformation)transformation).getXPathFilters().iterator(); it.hasNext();){
        XPath2Transformation.XPath2Filter xpathFilter2 = (XPath2Transformation.XPath2Filter) it.next();
        String filterTypeString = xpathFilter2.getFilterType();
        XPathType.Filter filter;
        if(filterTypeString.equals("intersect")){
          filter = XPathType.Filter.INTERSECT;
        }else if(filterTypeString.equals("subtract")){
          filter = XPathType.Filter.SUBTRACT;
        }else if(filterTypeString.equals("union")){
          filter = XPathType.Filter.UNION;
        }else{
          // Suffix ":3" tells this failure apart from the same check in the IXSIL factory, which
          // uses ":2".
          throw new TransformationException("Not a valid XPath2 filter type: " + filterTypeString, null, TransformationFactory.class.getName()+":3");
        }
        xpathTypes.add(new XPathType(xpathFilter2.getXPathExpression(), filter,
            prefixedDeclarations(xpathFilter2.getNamespaceDeclarations())));
      }
      parameters = new XPathFilter2ParameterSpec(xpathTypes);
    }
    else if(transformation instanceof ExclusiveCanonicalization
        && ((ExclusiveCanonicalization)transformation).getInclusiveNamespacePrefixes() != null){
      parameters = new ExcC14NParameterSpec(((ExclusiveCanonicalization)transformation).getInclusiveNamespacePrefixes());
    }
    try{
      // Any exception from the factory, whether for an unsupported URI or for parameters it
      // rejects, is wrapped with suffix ":4".
      return signatureFactory.newTransform(transformationURI, parameters);
    }catch(Exception e){
      throw new TransformationException("Unknwon transformation: " + transformationURI, e, TransformationFactory.class.getName()+":4");
    }
  }

  /** the namespace declarations with a prefix (entries with a null prefix are skipped). */
  private static Map prefixedDeclarations(Map nsDeclarations){
    // A new map is built and the argument is left unchanged; e.g. {null → "urn:a", "ds" → "urn:b"}
    // yields {"ds" → "urn:b"}.
    Map prefixed = new HashMap();
    for(Iterator it = nsDeclarations.keySet().iterator(); it.hasNext();){
      Object nsPrefix = it.next();
      if(nsPrefix != null){
        prefixed.put(nsPrefix, nsDeclarations.get(nsPrefix));
      }
    }
    return prefixed;
  }
}
