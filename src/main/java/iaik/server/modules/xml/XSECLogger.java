/*
 * Turns an XML signature's processing into debug text: for each reference it dumps the resolved
 * data, the bytes fed to the digest, the stored digest value and, when validating, the calculated
 * one, and at the end the canonicalized SignedInfo. All helpers append into a StringBuffer given
 * by the caller. The Log-taking methods create those buffers and send each reference as its own
 * debug entry. log is the entry point: it runs SignedInfo references, then manifests, then
 * SignedInfo, and only log checks whether debug is enabled.
 */
package iaik.server.modules.xml;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.utils.Util;
import iaik.xml.crypto.utils.DOMUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;

import org.w3c.dom.Node;

public class XSECLogger {

  /**
   * Appends the nodes of the specified nodeset to the given StringBuffer. 
   * @param nodeSetData your nodeset
   * @param sb the StringBuffer
   */
  public static void logNodeSetData(NodeSetData nodeSetData, StringBuffer sb) {
    // The class is looked up by name, so nothing here depends on it at compile time; if it is not
    // on the classpath the lookup fails quietly and every nodeset is listed node by node.
    Class apacheNodesetDataClass = null;
    try {
      apacheNodesetDataClass = Class.forName("org.jcp.xml.dsig.internal.dom.ApacheData");
    }
    catch (ClassNotFoundException ignore) {}
    
    sb.append("\n");
    // isAssignableFrom also matches subclasses; for such data only a note is written and its nodes
    // are not iterated.
    if (apacheNodesetDataClass != null && apacheNodesetDataClass.isAssignableFrom(nodeSetData.getClass())) {
      String msg =
        "org.jcp.xml.dsig.internal.dom.ApacheData is used but not supported";
      sb.append(msg);
      sb.append("\n");
    } 
    else {
      Node node;
      // Counts the nodes written, and is appended after the listing; an empty nodeset gives a
      // count of 0.
      int normalnodecount = 0;
      Iterator iter = nodeSetData.iterator();
      while (iter.hasNext()) {
        normalnodecount++;
        node = (Node) iter.next();
        sb.append("\t");
        sb.append(DOMUtils.nodeToString(node));
        sb.append("\n");
      }
      sb.append("\nnormalnodecount: " + normalnodecount + "\n");
    }
  }
  
  /**
   * Appends the specified reference to the given StringBuffer.
   * @param reference the ref to log
   * @param referenceNumber the number of the SignedInfo refs or Manifest refs
   * @param isManifestReference true, if the <code>reference</code> is part of a Manifest 
   * @param validation true, if the calculated digest value is to be logged as well
   * @param sb the StringBuffer
   */
  public static void logReference(Reference reference, int referenceNumber, boolean isManifestReference,
                                  boolean validation, StringBuffer sb) {
    
    // The "000" pattern pads to at least three digits, so 7 becomes "007", while 1234 stays
    // "1234".
    DecimalFormat decimalFormat = new DecimalFormat("000");
    String formattedNumber = decimalFormat.format(referenceNumber);
    sb.append("\n");
    sb.append("--------------------------");
    // " SignedInfo" has 11 characters and "- Manifest" has 10, so the extra "-" added below for
    // manifests gives both headers the same length.
    if (isManifestReference) {
      sb.append("- Manifest");
    }
    else {
      sb.append(" SignedInfo");
    }
    sb.append(" reference number ");
    sb.append(formattedNumber);
    sb.append(": --------------------------");
    if (isManifestReference) {
      sb.append("-");
    }
    
    sb.append("\nURI:");
    sb.append(reference.getURI());
    sb.append("\n");
    
    // The sections are written in a fixed order: resolved data, digest input, stored digest, and
    // then the calculated digest only when validation is true.
    logDereferencedData(reference, sb);
    
    logDigestInput(reference, sb);


    logDigestValue(reference, false, sb);
    
    if (validation) {
      logDigestValue(reference, true, sb);
    }
  }

  /**
   * validation picks the calculated digest over the one stored in the reference, each with its own
   * label; a null value appends nothing at all, not even the markers.
   */
  public static void logDigestValue(Reference reference, boolean validation, StringBuffer sb) {
    byte[] digestValue = null;
    String event = null;
    
    if (validation) {
      digestValue = reference.getCalculatedDigestValue();
      event = " Calculated ";
    }
    else {
      digestValue = reference.getDigestValue();
      event = "- Reference ";
    }
    
    if (digestValue != null) {
      
      sb.append("\n");
      sb.append("----------------------");
      sb.append(event);
      sb.append("digest value: Start of output ");
      sb.append("----------------------");
      sb.append("\n");

      try {
        // An encoding failure is written as a message, so one bad digest does not stop the rest of
        // the output.
        sb.append(DOMUtils.bytesToBase64String(digestValue, null));
      }
      catch (IOException ioe) {
        sb.append("ERROR LOGGING DIGEST VALUE.");
      }      	

      sb.append("\n");
      sb.append("-----------------------");
      sb.append(event);
      sb.append("digest value: End of output ");
      sb.append("-----------------------");

    }
  }

  public static void logDereferencedData(Reference reference, StringBuffer sb) {
    
    sb.append("----------------------- Result of URI resolving: Start of output ---------------------");
    
    // Null data gets a note; data that is neither a NodeSetData nor an OctetStreamData leaves
    // nothing between the start and end markers.
    Data d = reference.getDereferencedData();
    
    if (d == null) {
      
      sb.append("\n");
      sb.append("Resolved Data is not available for logging.");
      sb.append("\n");
    }
    else if (d instanceof NodeSetData) {
      
      logNodeSetData((NodeSetData) d, sb);
    }
    else if (d instanceof OctetStreamData) {
      
      OctetStreamData o = (OctetStreamData) d;
      try {
        // The whole octet stream is read into memory before it is appended.
        byte[] b = Util.readStream(o.getOctetStream());
        sb.append(iaik.utils.Util.toASCIIString(b));
        
      }
      catch(java.io.IOException e) {
        sb.append("\nError writing derferenced OctetStreamData to logger: \n" + e.getMessage());
      }
    }
    
    sb.append("----------------------- Result of URI resolving:   End of output ---------------------");
  }
  
  public static void logDigestInput(Reference reference, StringBuffer sb) {
    
    sb.append("\n");
    sb.append("---------------------------- Digest Input: Start of output ---------------------------");
    sb.append("\n");

    // A null stream is passed on unchanged; logStream writes a fixed message for it.
    InputStream is = reference.getDigestInputStream();
    logStream(is, sb);
    
    sb.append("\n");
    sb.append("---------------------------- Digest Input: End of output -----------------------------");
  }
  
  /**
   * Reads the stream to its end, so the caller cannot read it again afterwards.
   */
  public static void logStream(InputStream is, StringBuffer sb) {

    if (is == null) {
      
      sb.append("Digest Input is not available for logging.");
    }
    else {
      
      try {
        byte[] b = Util.readStream(is);
        sb.append(iaik.utils.Util.toASCIIString(b));
        
      }
      catch(java.io.IOException e) {
        sb.append("\nError writing DigestInputStream to logger: \n" + e.getMessage());
      }
    }
    
  }
  
  public static void logManifests(javax.xml.crypto.dsig.XMLSignature signature, boolean validation, 
                                  Log log, TransactionId tid) {
    
    Reference manifestReference;
    StringBuffer sb = null;
    // Manifests are counted from 1 across all objects and all their content, so the second
    // manifest in the signature is "002" even if it sits in another object.
    List objects = (List)signature.getObjects();
    int manifestCount=0;
    if (objects != null & !objects.isEmpty()) {
      XMLObject object;
      List content;
      XMLStructure xmlSt;
      Manifest manifest;
      List manifestReferences;
      Iterator objectIt = objects.iterator();
      while (objectIt.hasNext()) { 
        object = (XMLObject)objectIt.next();
        content = object.getContent();
        Iterator contentIt = content.iterator();
        while (contentIt.hasNext()) {
          xmlSt = (XMLStructure)contentIt.next();
          if (xmlSt instanceof Manifest) {
            manifestCount++;
            manifest = (Manifest)xmlSt;
            // Each manifest gets a new buffer; its header is sent together with its first
            // reference's debug entry, so a manifest with no references is never logged.
            sb = new StringBuffer();
            DecimalFormat decimalFormat = new DecimalFormat("000");
            String formattedNumber = decimalFormat.format(manifestCount);
            sb.append("\n");
            sb.append("--------------------------- ");
            sb.append("Signature manifest number ");
            sb.append(formattedNumber);
            sb.append(": --------------------------- ");
            
            manifestReferences = manifest.getReferences();
            Iterator manifestRefIt = manifestReferences.iterator();
            int k=0;
            while (manifestRefIt.hasNext()) {
              manifestReference = (Reference)manifestRefIt.next();
              try {
                // Reference numbers restart at 1 for each manifest.
                logReference(manifestReference, k+1, true, validation, sb);
                log.debug(tid, sb.toString(), null);
                sb = new StringBuffer();
              }
              catch(Throwable t) {
                // The buffer is replaced so that half-written text is not sent with the next
                // reference; only a generic error is logged, without the Throwable.
                sb = new StringBuffer();
                log.error(tid, "Error during logging.", null);	
              }
              k++;
            }
          }
        }
      }
    }
  }
    
  /**
   * Writes the canonicalized SignedInfo bytes between start and end markers as a single debug
   * entry.
   */
  public static void logSignedInfo(SignedInfo signedInfo, Log log, TransactionId tid) {
    
    StringBuffer sb = new StringBuffer("\n");
    sb.append("---------------------- Canonicalized SignedInfo: Start of output ---------------------");
    sb.append("\n");
    InputStream is = signedInfo.getCanonicalizedData();
    logStream(is, sb);
    sb.append("\n");
    sb.append("---------------------- Canonicalized SignedInfo: End of output -----------------------");
    log.debug(tid, sb.toString(), null);
  }

  /**
   * Logs the specified signature using the debug logging level.
   * @param signature the signature to log
   * @param validation true, if the calculated digest values are to be logged as well
   * @param log the log to write to
   * @param tid the transaction ID
   */
  public static void log(javax.xml.crypto.dsig.XMLSignature signature, boolean validation, Log log, TransactionId tid) {
  
    // Nothing is read or built unless debug is enabled.
    if (log.isDebugEnabled()) { 
      StringBuffer sb = null;

      Reference ref;

      SignedInfo signedInfo = signature.getSignedInfo();
      int i;
      List refs = (List)signedInfo.getReferences();
      Iterator refIt = refs.iterator();      
      
      i = 0;
      while (refIt.hasNext()) {
        ref = (Reference)refIt.next();
        // A new buffer for each reference, which is numbered from 1 in SignedInfo order.
        sb = new StringBuffer();
        try {
          logReference(ref, i+1, false, validation, sb);

          log.debug(tid, sb.toString(), null);
        }
        catch(Throwable t) {      
          // Any failure for one reference is logged as an error and the loop moves on to the next
          // one.
          sb = null;      
          log.error(tid, "Error during logging.", null);   
        }
        i++;
      }
      
      sb = null;
     

      // Manifests are logged after the SignedInfo references, and the canonicalized SignedInfo is
      // logged last.
      logManifests(signature, validation, log, tid);

      logSignedInfo(signedInfo, log, tid);
    
    }
  }

}
