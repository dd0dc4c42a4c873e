/*
 * Wraps one ds:Reference and tracks the digest computed for it. validateReference has the XML
 * security library dereference, transform and digest the data and stores the result, which
 * isHashValid compares byte for byte with the DigestValue. setCalculatedHashValue lets a caller
 * supply a digest instead. getTransformationList and getReferenceInputData translate the library's
 * transforms and cached digest input into the module's own transformation and data object types.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.xml.Base64TransformationImplementation;
import iaik.server.modules.xml.BinaryDataObjectImplementation;
import iaik.server.modules.xml.CanonicalizationImplementation;
import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.DataObjectFormat;
import iaik.server.modules.xml.DigestAlgorithmAdapter;
import iaik.server.modules.xml.EnvelopedSignatureTransformationImplementation;
import iaik.server.modules.xml.ExclusiveCanonicalizationImplementation;
import iaik.server.modules.xml.TransformationImplementation;
import iaik.server.modules.xml.XPathTransformationImplementation;
import iaik.servertools.Constants;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;

/**
 * A reference of SignedInfo or of a manifest. Its hash is calculated once, by
 * validateReference, or taken over from another reference over the same data.
 */
class ReferenceDataImplementation implements ReferenceData {

  /** The reference of the signature. */
  protected Reference xsectReference_;

  /** Position of the reference in its SignedInfo or manifest, starting with 1. */
  protected int index_;

  protected Log log_;

  /** The hash calculated over the referenced data; null until it is calculated. */
  protected byte[] calculatedHashValue_;

  /**
   * Null until setDataObjectFormat links a signed DataObjectFormat property to this reference.
   */
  protected DataObjectFormat dataObjectFormat_;

  /** The data the hash was calculated over, made from the reference's cached digest input. */
  protected DataObject referenceInputData_;

  protected ReferenceDataImplementation(Reference xsectReference, int index, Log log) {
    xsectReference_ = xsectReference;
    index_ = index;
    log_ = log;
  }

  /**
   * True once validateReference has succeeded or a non-null hash has been set; setting a null hash
   * makes it false again.
   */
  public boolean isHashCalculated() {
    return calculatedHashValue_ != null;
  }

  /**
   * Dereferences, transforms and hashes the referenced data and keeps the calculated hash.
   *
   * @throws ReferenceException if the data cannot be dereferenced, transformed or hashed.
   */
  public void validateReference(DOMValidateContext validateContext, Log log,
      TransactionId transactionId) throws ReferenceException {
    try {
      // Reference.validate computes the digest over the dereferenced and transformed data. A
      // digest mismatch returns false rather than throwing, so only processing failures reach the
      // catch, and isHashValid repeats the comparison later.
      xsectReference_.validate(validateContext);
    } catch (XMLSignatureException ex) {
      // The unique identifier is the class name with ":1" for processing failures and ":2" for a
      // missing digest, so callers can tell the two cases apart.
      throw new ReferenceException("Could not process reference " + index_ + " (URI \"" + getURI()
          + "\").", ex, getClass().getName() + ":1");
    }
    calculatedHashValue_ = xsectReference_.getCalculatedDigestValue();
    if (calculatedHashValue_ == null) {
      throw new ReferenceException("No hash calculated for reference " + index_ + " (URI \"" + getURI()
          + "\").", null, getClass().getName() + ":2");
    }
    // isHashValid is called here only for the debug message, and logging is skipped when no log is
    // passed.
    if (log != null && log.isDebugEnabled()) {
      log.debug(transactionId, "Reference " + index_ + " (URI \"" + getURI() + "\") hash valid: "
          + isHashValid(), null);
    }
  }

  public Reference getXSECTReference() {
    return xsectReference_;
  }

  public String getReferenceType() {
    return xsectReference_.getType();
  }

  public String getURI() {
    return xsectReference_.getURI();
  }

  public String getHashAlgorithmName() {
    return DigestAlgorithmAdapter.getAlgorithmName(xsectReference_.getDigestMethod().getAlgorithm());
  }

  /**
   * The transforms of the reference as iaik.server.modules.xml.Transformation objects.
   */
  public List getTransformationList() {
    // A new list is built on every call, with one entry per transform in the reference's order.
    List transformationList = new ArrayList();
    Iterator transformIterator = xsectReference_.getTransforms().iterator();
    while (transformIterator.hasNext()) {
      Transform transform = (Transform) transformIterator.next();
      String algorithm = transform.getAlgorithm();
      if (CanonicalizationMethod.EXCLUSIVE.equals(algorithm)
          || CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS.equals(algorithm)) {
        // Without an ExcC14NParameterSpec, exclusive canonicalization gets an empty
        // inclusive-prefix list rather than null.
        List prefixes = (transform.getParameterSpec() instanceof ExcC14NParameterSpec)
            ? ((ExcC14NParameterSpec) transform.getParameterSpec()).getPrefixList() : new ArrayList();
        transformationList.add(new ExclusiveCanonicalizationImplementation(algorithm, prefixes));
      } else if (CanonicalizationMethod.INCLUSIVE.equals(algorithm)
          || CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS.equals(algorithm)) {
        transformationList.add(new CanonicalizationImplementation(algorithm));
      } else if (Transform.ENVELOPED.equals(algorithm)) {
        transformationList.add(new EnvelopedSignatureTransformationImplementation(algorithm));
      } else if (Transform.BASE64.equals(algorithm)) {
        transformationList.add(new Base64TransformationImplementation(algorithm));
      } else if (Transform.XPATH.equals(algorithm)
          && transform.getParameterSpec() instanceof XPathFilterParameterSpec) {
        XPathFilterParameterSpec spec = (XPathFilterParameterSpec) transform.getParameterSpec();
        transformationList.add(new XPathTransformationImplementation(algorithm, spec.getXPath(),
            spec.getNamespaceMap()));
      } else {
        transformationList.add(new TransformationImplementation(algorithm));
      }
    }
    return transformationList;
  }

  public byte[] getCalculatedHashValue() {
    return calculatedHashValue_;
  }

  /**
   * Lets a hash calculated for another reference over the same data be taken over without
   * digesting again. The value set here also decides isHashValid and isHashCalculated.
   */
  public void setCalculatedHashValue(byte[] calculatedHashValue) {
    calculatedHashValue_ = calculatedHashValue;
  }

  public boolean isHashValid() {
    // Arrays.equals compares content, and before any hash exists the result is false rather than
    // an error.
    return calculatedHashValue_ != null
        && Arrays.equals(calculatedHashValue_, xsectReference_.getDigestValue());
  }

  public DataObjectFormat getDataObjectFormat() {
    return dataObjectFormat_;
  }

  public void setDataObjectFormat(DataObjectFormat dataObjectFormat) {
    dataObjectFormat_ = dataObjectFormat;
  }

  /**
   * The data the hash was calculated over, or <code>null</code> if the reference did not keep it
   * (see DOMCryptoContext.CACHE_REFERENCE).
   */
  public DataObject getReferenceInputData() {
    // Built once and then reused. The library keeps digest input only when reference caching is
    // enabled, so while the stream is null each call tries again.
    if (referenceInputData_ == null) {
      InputStream digestInput = xsectReference_.getDigestInputStream();
      if (digestInput != null) {
        // Carries the reference's URI, Id and type alongside the digest input stream.
        referenceInputData_ = new BinaryDataObjectImplementation(getURI(), xsectReference_.getId(),
            getReferenceType(), null, digestInput);
      }
    }
    return referenceInputData_;
  }

  /**
   * Calls isHashValid and getHashAlgorithmName, so the reference needs a DigestMethod; before
   * validation, "hash valid" prints false.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append("reference ").append(index_).append(": URI \"").append(getURI()).append("\"");
    buffer.append(", type \"").append(getReferenceType()).append("\"");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("hash algorithm: ").append(getHashAlgorithmName());
    buffer.append(", hash calculated: ").append(isHashCalculated());
    buffer.append(", hash valid: ").append(isHashValid());
    return buffer.toString();
  }
}
