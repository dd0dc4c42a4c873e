package iaik.server.modules.xmlsign;

/**
 * Where an enveloped signature is inserted into its parent element.
 */
public interface XMLSignatureInsertionLocation {

  /**
   * @return the index of the child of the parent element the signature is inserted before; -1 or
   *         the number of children appends it.
   */
  public int getSignatureChildIndex();
}
