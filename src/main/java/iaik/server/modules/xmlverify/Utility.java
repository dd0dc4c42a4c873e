/*
 * Static helpers for the XML verification classes. They render a list as text with delimiter lines
 * for the toString reports, filter a DOM NodeList down to nodes of one class, wrap a single node
 * as a NodeList, and buffer a whole input stream in memory. No state is shared between calls.
 */
package iaik.server.modules.xmlverify;

import iaik.servertools.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Utility {

  /**
   * appendList puts this line between items of a single list; the result classes use
   * ELEMENT_DELIMITER_LINE to frame whole list sections.
   */
  public static final String DATA_DELIMITER_LINE
  	="................................................................................";
  		
  public static final String ELEMENT_DELIMITER_LINE
    ="--------------------------------------------------------------------------------";
  
  /**
   * A NodeList that always holds exactly one node, which the constructor requires to be non-null:
   * getLength is always 1 and item returns the node only for index 0, so item(1) or item(-1) gives
   * null.
   */
  protected static class SingleNodeNodeList implements NodeList {
    
    protected Node node_;
    
    protected SingleNodeNodeList(Node node) {
      if (node == null) {
        throw new NullPointerException("Argument \"node\" must not be null.");
      }
      this.node_ = node; 
    }
    
    public int getLength() {
      return 1;
    }
    
    public Node item(int index) {
      return index == 0 ? node_ : null;
    }
  }
    
  protected Utility() {
    // prevent instantiation of this class
  }

  /**
   * Appends each element's string form, with a line separator, the data delimiter and another line
   * separator between neighbours and nothing before the first or after the last; an empty list
   * appends nothing, and a null element appears as "null".
   */
  public static void appendList(StringBuffer buffer, List objectList) {
    if (buffer == null) {
      throw new NullPointerException("Argument \"buffer\" must not be null.");
    } if (objectList == null) {
      throw new NullPointerException("Argument \"objectList\" must not be null.");
    }
    Iterator iterator = objectList.iterator();
    boolean first = true; 
    while (iterator.hasNext()) {
      if (! first) {
        buffer.append(Constants.LINE_SEPARATOR);
        buffer.append(DATA_DELIMITER_LINE);
        buffer.append(Constants.LINE_SEPARATOR);
      }
      buffer.append(iterator.next());
      first = false;
    }
  }

  /**
   * Keeps only nodes that are instances of objectType, in their original order, in a new
   * LinkedList; a null or empty nodelist instead returns the shared immutable
   * Collections.EMPTY_LIST, so callers must not add to the result.
   */
  public static List makeListOfType(NodeList nodelist, Class objectType) {
    if (objectType == null) {
      throw new NullPointerException("Argument \"objectType\" must not be null.");
    }
    List list;
    if (nodelist != null) {
      int nodeCount = nodelist.getLength();
      if (nodeCount > 0) {
        list = new LinkedList();
        for (int i=0; i<nodeCount; i++) {
          Node node = nodelist.item(i);
          if (objectType.isInstance(node)) {
            list.add(node);
          }
        }
      } else {
        list = Collections.EMPTY_LIST;
      }
    } else {
      list = Collections.EMPTY_LIST;
    }
    return list;
  }
  
  public static NodeList makeNodeList(Node singleNode) {
    return new SingleNodeNodeList(singleNode);
  }
  
  /**
   * Reads the stream to its end in 1024-byte chunks, so the whole content is held in memory, and
   * returns a ByteArrayInputStream over those bytes; the input is closed only when asked and only
   * if reading finished without an IOException.
   */
  public static InputStream copyStream(InputStream is, boolean closeInputStream)
  throws IOException {
    byte[] buffer = new byte[1024];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int n;
    while ((n = is.read(buffer)) != -1) {
      bos.write(buffer, 0, n);
    }
    byte[] b = bos.toByteArray();
    bos.close();
 
    if (closeInputStream) {
      is.close();
    }
    ByteArrayInputStream bas = new ByteArrayInputStream(b);
    return bas;
  }
}
