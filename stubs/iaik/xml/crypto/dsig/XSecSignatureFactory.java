// Stand-in for the XML security library's DOM signature factory (outside code): hands every
// creation on to the JDK's XML-DSig factory (java.xml.crypto, mechanism "DOM") and gives out its
// references, manifests, objects, SignedInfos and signatures wrapped in the library's classes
// (ReferenceImpl, ManifestImpl, XMLObjectImpl, SignedInfoImpl, XMLSignatureImpl); unmarshalled
// signatures are wrapped the same way.
package iaik.xml.crypto.dsig;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

public class XSecSignatureFactory extends XMLSignatureFactory {
  private final XMLSignatureFactory jdk_ = XMLSignatureFactory.getInstance("DOM");

  static List<Reference> toJdk(XMLSignatureFactory jdk, List<ReferenceImpl> references) {
    List<Reference> result = new ArrayList<>();
    for (ReferenceImpl reference : references) {
      result.add(reference.toJdk(jdk));
    }
    return result;
  }

  private static List<ReferenceImpl> wrap(List<?> references) {
    List<ReferenceImpl> result = new ArrayList<>();
    for (Object reference : references) {
      result.add(reference instanceof ReferenceImpl ? (ReferenceImpl) reference : new ReferenceImpl((Reference) reference));
    }
    return result;
  }

  private static XMLSignatureImpl wrap(XMLSignatureFactory jdk, XMLSignature signature) {
    SignedInfo si = signature.getSignedInfo();
    List<XMLObject> objects = new ArrayList<>();
    for (Object o : signature.getObjects()) {
      XMLObject object = (XMLObject) o;
      List<XMLStructure> content = new ArrayList<>();
      for (Object structure : object.getContent()) {
        content.add(structure instanceof Manifest
            ? new ManifestImpl(((Manifest) structure).getId(), wrap(((Manifest) structure).getReferences()))
            : (XMLStructure) structure);
      }
      objects.add(new XMLObjectImpl(content, object.getId(), object.getMimeType(), object.getEncoding()));
    }
    return new XMLSignatureImpl(jdk, new SignedInfoImpl(si.getCanonicalizationMethod(), si.getSignatureMethod(),
        wrap(si.getReferences()), si.getId(), si), signature.getKeyInfo(), objects, signature.getId(),
        signature.getSignatureValue() == null ? null : signature.getSignatureValue().getId(), signature);
  }

  public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
    return newXMLSignature(si, ki, null, null, null);
  }

  public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
    SignedInfoImpl signedInfo = (si instanceof SignedInfoImpl) ? (SignedInfoImpl) si
        : new SignedInfoImpl(si.getCanonicalizationMethod(), si.getSignatureMethod(), wrap(si.getReferences()), si.getId(), si);
    return new XMLSignatureImpl(jdk_, signedInfo, ki, objects == null ? new ArrayList<>() : new ArrayList<>(objects),
        id, signatureValueId, null);
  }

  public Reference newReference(String uri, DigestMethod dm) {
    return new ReferenceImpl(jdk_.newReference(uri, dm));
  }

  public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
    return new ReferenceImpl(jdk_.newReference(uri, dm, transforms, type, id));
  }

  public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id, byte[] digestValue) {
    return new ReferenceImpl(jdk_.newReference(uri, dm, transforms, type, id, digestValue));
  }

  public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, Data result, List transforms,
      String type, String id) {
    return new ReferenceImpl(jdk_.newReference(uri, dm, appliedTransforms, result, transforms, type, id));
  }

  public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
    return newSignedInfo(cm, sm, references, null);
  }

  public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
    List<ReferenceImpl> wrapped = wrap(references);
    return new SignedInfoImpl(cm, sm, wrapped, id, jdk_.newSignedInfo(cm, sm, toJdk(jdk_, wrapped), id));
  }

  public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
    return new XMLObjectImpl(content == null ? new ArrayList<>() : new ArrayList<XMLStructure>(content), id, mimeType,
        encoding);
  }

  public Manifest newManifest(List references) {
    return newManifest(references, null);
  }

  public Manifest newManifest(List references, String id) {
    return new ManifestImpl(id, wrap(references));
  }

  public SignatureProperty newSignatureProperty(List content, String target, String id) {
    return jdk_.newSignatureProperty(content, target, id);
  }

  public SignatureProperties newSignatureProperties(List properties, String id) {
    return jdk_.newSignatureProperties(properties, id);
  }

  public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return jdk_.newDigestMethod(algorithm, params);
  }

  public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return jdk_.newSignatureMethod(algorithm, params);
  }

  public Transform newTransform(String algorithm, TransformParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return jdk_.newTransform(algorithm, params);
  }

  public Transform newTransform(String algorithm, XMLStructure params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return jdk_.newTransform(algorithm, params);
  }

  public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return jdk_.newCanonicalizationMethod(algorithm, params);
  }

  public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return jdk_.newCanonicalizationMethod(algorithm, params);
  }

  public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
    return wrap(jdk_, jdk_.unmarshalXMLSignature(context));
  }

  public XMLSignature unmarshalXMLSignature(XMLStructure xmlStructure) throws MarshalException {
    return wrap(jdk_, jdk_.unmarshalXMLSignature(xmlStructure));
  }

  public boolean isFeatureSupported(String feature) {
    return jdk_.isFeatureSupported(feature);
  }

  public URIDereferencer getURIDereferencer() {
    return jdk_.getURIDereferencer();
  }
}
