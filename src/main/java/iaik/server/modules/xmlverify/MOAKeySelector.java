/*
 * Gathers every X509Certificate from the X509Data entries of a KeyInfo and picks as signer the
 * certificate that issued none of the other non-self-signed ones. It then walks from the signer
 * through issuers, matched by name, to build the returned chain. The purpose, algorithm and
 * context arguments play no part in the choice.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.TransactionId;
import iaik.xml.crypto.utils.X509KeySelectorResult;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the signer's key from the certificates in the X509Data of the signature's KeyInfo. The
 * signer certificate is the one that issued none of the others; the result holds the signer's
 * public key and the certificates as iaik.x509.X509Certificate, the signer first, each followed
 * by its issuer where that is among them.
 */
class MOAKeySelector extends KeySelector {

  protected TransactionId transactionId_;

  public MOAKeySelector(TransactionId transactionId) {
    transactionId_ = transactionId;
  }

  public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
      XMLCryptoContext context) throws KeySelectorException {
    if (keyInfo == null) {
      throw new KeySelectorException("Signature contains no KeyInfo.");
    }
    // Certificates from several X509Data elements go into one pool, and any other X509Data
    // content, such as issuer serials or subject names, is ignored.
    List certificates = new ArrayList();
    Iterator keyInfoIterator = keyInfo.getContent().iterator();
    while (keyInfoIterator.hasNext()) {
      XMLStructure structure = (XMLStructure) keyInfoIterator.next();
      if (structure instanceof X509Data) {
        Iterator dataIterator = ((X509Data) structure).getContent().iterator();
        while (dataIterator.hasNext()) {
          Object content = dataIterator.next();
          if (content instanceof X509Certificate) {
            certificates.add(content);
          }
        }
      }
    }
    X509Certificate signer = null;
    for (int i = 0; i < certificates.size() && signer == null; i++) {
      X509Certificate candidate = (X509Certificate) certificates.get(i);
      boolean issuesOther = false;
      for (int j = 0; j < certificates.size(); j++) {
        X509Certificate other = (X509Certificate) certificates.get(j);
        if (j != i && other.getIssuerX500Principal().equals(candidate.getSubjectX500Principal())
            && !other.getSubjectX500Principal().equals(other.getIssuerX500Principal())) {
          issuesOther = true;
        }
      }
      if (!issuesOther) {
        signer = candidate;
      }
    }
    // Reached when the pool is empty, or when every certificate issues another, as with two
    // certificates that name each other as issuer.
    if (signer == null) {
      throw new KeySelectorException("Signature contains no X509Data with the signer certificate.");
    }
    List chain = new ArrayList();
    try {
      X509Certificate current = signer;
      while (current != null) {
        // Re-encoding into the iaik type can fail with CertificateException, which becomes a
        // KeySelectorException below.
        chain.add(new iaik.x509.X509Certificate(current.getEncoded()));
        // Removing each placed certificate keeps it from being found again as an issuer, so the
        // walk ends even on a loop of names.
        certificates.remove(current);
        X509Certificate issuer = null;
        // A self-signed certificate ends the chain. Otherwise the first remaining certificate
        // whose subject matches the issuer name is taken, and if none matches the chain also ends.
        if (!current.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
          for (int j = 0; j < certificates.size() && issuer == null; j++) {
            X509Certificate other = (X509Certificate) certificates.get(j);
            if (other.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
              issuer = other;
            }
          }
        }
        current = issuer;
      }
    } catch (CertificateException ex) {
      throw new KeySelectorException("Could not read the signer certificate chain.", ex);
    }
    return new X509KeySelectorResult(signer.getPublicKey(), chain);
  }
}
