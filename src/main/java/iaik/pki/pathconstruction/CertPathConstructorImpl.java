package iaik.pki.pathconstruction;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.certretriever.CertIssuerFinder;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.pki.store.certinfo.CertInfoStoreException;
import iaik.pki.store.certinfo.CertIssuer;
import iaik.pki.store.truststore.TrustStore;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * Constructs certificate paths from an end-entity certificate up to a
 * trusted certificate.
 */
class CertPathConstructorImpl
    implements CertPathConstructor {

  /**
   * The logger for this class
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Creates a new certpath constructor object.
   */
  public CertPathConstructorImpl() {
  }

  /**
   * Get the issuer certificate from an AIA url
   *
   * @param tid the transaction id
   * @param cert the subject certificate
   * @return the downloaded certificate or null
   */
  protected static X509Certificate getAIACertificates(TransactionId tid, CertInfo cert) throws PathConstructionException {
    // Every failure here is logged and yields null: an unavailable subject certificate, no
    // download stream, or a response that cannot be parsed.
    X509Certificate xcert;
    try {
      xcert = cert.getCertificate(tid);
    } catch (CertInfoStoreException e) {
      log_.error(tid, "Certificate no longer available", e);
      return null;
    }
    CertIssuerFinder cif = CertIssuerFinder.getInstance();
    InputStream is = null;
    try {
      is = cif.getCertificateInputStream(xcert, tid);
      if (is == null) {
        return null;
      }
      X509Certificate dcert = new X509Certificate(is);
      return dcert;
    } catch (Exception ce) {
      log_.info(tid, "Cannot download certificate", ce);
      return null;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          log_.debug(tid, "Cannot close download stream", e);
        }
      }
    }
  }

  /**
   * Create a new cert info for the given certificate in the given store.
   * @param cert the X.509 certificate
   * @param cis the cert info store in which the certInfo is created
   * @param tid the transaction id
   * @return the certInfo or null
   */
  protected CertInfo createAndAdd(X509Certificate cert, CertInfoStore cis, TransactionId tid) throws PathConstructionException {
    // A null certificate yields null, so the result of getAIACertificates can be passed in
    // unchecked.
    if (cert == null) {
      return null;
    }
    try {
      CertInfo ci = cis.createCertInfo(cert, tid);
      return ci;
    } catch (PKIException e) {
      throw new PathConstructionException("Cannot create and add cert info", e, getClass().getName() + ":20");
    }
  }

  /**
   * Construct certificate paths by a depth first search over the issuers.
   * @param params the construction parameters
   * @return the first or all paths found
   */
  protected ConstructionResult constructSimple(ConstructionParameters params, TransactionId tid) throws PathConstructionException {

    CertInfo cert = params.getEECertificate();

    if (cert == null) {
      throw new PathConstructionException("End-Entity certificate must be set", null, getClass().getName() + ":1");
    }
    CertInfoStore infoStore = cert.getCertInfoStore();

    //get the truststore
    TrustStore trustStore = params.getTrustStore();

    // A missing trust store raises a NullPointerException, unlike the missing end-entity
    // certificate.
    if (trustStore == null) {
      throw new NullPointerException("Truststore mustn't be null");
    }

    // This is a depth-first search. The stack holds partial chains, each ending with the
    // certificate whose issuers are looked up next.
    Stack incompleteChains = new Stack();

    CertChain chain = new CertChain();
    chain.add(cert);
    // Each chain records its own visited nodes, which keeps issuer loops from extending a chain
    // forever.
    chain.addVisitedNode(cert);
    try {
      chain.addHardReference(cert.getCertificate(tid));
    } catch (CertInfoStoreException e) {
      log_.error(tid, "Enduser certificate no longer available", e);
      throw new PathConstructionException("EE certificate not available anymore", e, getClass().getName() + ":2");
    }
    incompleteChains.push(chain);

    CertChain currentChain = new CertChain();
    ConstructionResultImpl result = new ConstructionResultImpl();

    while (!incompleteChains.empty()) {
      currentChain = (CertChain) incompleteChains.pop();
      log_.debug(tid, "Constructing chain, current size " + currentChain.size(), null);
      //get the last entry of the chain to search issuers.
      cert = (CertInfo) currentChain.get(currentChain.size() - 1);

      //we just check, if the certificate is trusted or not.
      //Exception thrown, if the certificate is (for a reason) no longer
      //available.
      boolean skip = false;
      try {
        // A trusted certificate closes the chain: it is recorded and not extended further. A
        // trusted end-entity certificate therefore gives a one-element chain.
        if (trustStore.isCertificateTrusted(cert.getCertificate(tid), tid)) {
          //If the truststore contains this certificate, we have found a
          //valid chain.
          result.addCertChain(currentChain);
          skip = true;
          if (!params.constructAllChains()) {
            //if the params determine to stop with first chain
            return result;
          }
        }
      } catch (CertInfoStoreException e) {
        log_.error(tid, "Internal error, certificate no longer available", e);
        // A certificate that vanished from the store drops only this chain, and the search goes on
        // with the others.
        skip = true;
      }

      X509Certificate aiaHandle = null;
      if (!skip) {
        //collect the issuers in a set to avoid duplicates

        Set issuers = new HashSet();
        // When all chains are wanted, the cert stores (as configured) and AIA are always
        // consulted. Otherwise each further source is tried only while no issuer has been found.
        if (params.constructAllChains()) {
          log_.debug(tid, "Searching certstores: " + params.searchCertStores(), null);
          CertIssuer[] is = cert.getIssuers(tid, params.searchCertStores());
          for (int i = 0; i < is.length; i++) {
            issuers.add(is[i]);
          }
          if (params.useAuthorityInfoAccess()) {
            //check, if cert has aia
            log_.debug(tid, "Using authority info access", null);
            aiaHandle = getAIACertificates(tid, cert);
            CertInfo ci = createAndAdd(aiaHandle, infoStore, tid);
            if (ci != null) {
              CertIssuer issuer = infoStore.createCertIssuer(ci, 0, tid);
              issuers.add(issuer);
            }
          }
        } else {
          CertIssuer[] is = cert.getIssuers(tid, false);
          if (params.searchCertStores() && is.length == 0) {
            //nothing found so far, search the cert stores as well
            is = cert.getIssuers(tid, true);
          }
          if (is.length == 0 && params.useAuthorityInfoAccess()) {
            aiaHandle = getAIACertificates(tid, cert);
            CertInfo ci = createAndAdd(aiaHandle, infoStore, tid);
            if (ci != null) {
              CertIssuer issuer = infoStore.createCertIssuer(ci, 0, tid);
              issuers.add(issuer);
            }
            if (ci != null) {
              is = new CertIssuer[]{infoStore.createCertIssuer(ci, 0, tid)};
            }
          }
          for (int i = 0; i < is.length; i++) {
            issuers.add(is[i]);
          }
        }

        //continue the chain with each issuer not yet visited
        for (Iterator iter = issuers.iterator(); iter.hasNext();) {
          CertIssuer issuer = (CertIssuer) iter.next();
          if (currentChain.nodeAlreadyVisited(issuer)) {
            //issuer already used?
            continue;
          }
          if (issuer.getStatus() == -1) {
            //skip, if not available
            continue;
          }
          try {
            // The certificate is fetched before any chain is touched, so a failure leaves
            // currentChain unchanged.
            X509Certificate realCert = issuer.getCertificate(tid);

            CertChain newChain = null;
            // Every issuer but the last gets a copy of the chain. The last one reuses
            // currentChain, which is not used again after this loop.
            if (iter.hasNext()) {
              newChain = (CertChain) (currentChain.clone());
            } else {
              newChain = currentChain;
            }
            newChain.add(issuer);
            newChain.addVisitedNode(issuer);
            //we also add the hard reference
            newChain.addHardReference(realCert);
            //lets push this newChain onto our stack here
            incompleteChains.push(newChain);
          } catch (CertInfoStoreException e) {
            //don't add this chain
            log_.error(tid, "Issuer certificate no longer available", e);
          }
        }

      } //endif
    }
    // The result is empty when no chain reached a trusted certificate.
    return result;
  }

  /**
   * Construct a certificate path upon a given end-entity certificate
   *
   * @param params parameters for the path construction, including a
   * trust store and some settings
   * @return a construction result that wraps all the information about
   * the certpaths found -- or none at all, if it couldn't
   * find anything.
   */
  public ConstructionResult constructCertPath(ConstructionParameters params, TransactionId tid) throws PathConstructionException {
    // Null parameters raise a NullPointerException, not a PathConstructionException.
    if (params == null) {
      throw new NullPointerException("Params mustn't be null");
    }
    return constructSimple(params, tid);
  }
}
