/*
 * Data to be signed that can report its mime type.
 */
package iaik.server.modules.cmssign;

public interface DataObject
{

  public String getMimeType();
}
