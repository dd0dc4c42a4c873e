package iaik.server.modules.xml;

import iaik.ixsil.exceptions.ExternalReferenceResolverException;
import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.InputStream;
import java.net.URL;

public class ExternalReferenceResolver
  implements ExternalReferenceResolverInterface {

  protected URI base_;

  // if set to true, the resolver will also retrieve data using
  // file:// and empty ("") URI schemes
  // if set to false, data referred by these URIs will not be
  // returned
  boolean permitFileUris_ =  false;

  public ExternalReferenceResolver (URI base, boolean permitFileUris) {
    Utils.checkArgForNull (base, "base");
    Utils.checkArgForCondition ("base", (base.isAbsolute() == false));
    base_ = base;
    permitFileUris_ = permitFileUris;
  }

  /**
     * Resolves the given URI against the base URI and opens a stream
     * to the referred data.
     *
     * @param uri The URI to be resolved.
     * @return An InputStream to the resolved data.
     * @throws  ExternalReferenceResolverException If the resolving is not successfull.
     */
  public InputStream resolve (URI uri)
    throws ExternalReferenceResolverException {

    Utils.checkArgForNull (uri, "uri");

    // unless permitted, reject any scheme that is file or empty scheme
    if (! permitFileUris_) {
      String scheme = uri.getScheme();
      if ((scheme == null) || "file".equalsIgnoreCase (scheme) || "".equals (scheme)) {
        throw new ExternalReferenceResolverException ("ExternalReferenceResolver.02", new Object[] {uri.toString()}, null);
      }
    }

    URI absoluteURI;

    try {
      absoluteURI = URI.absolutizeURI (base_, new URI (uri.getURIWithoutReference()));
    } catch (Exception e) {
      throw new ExternalReferenceResolverException ("ExternalReferenceResolver.01",
                                                    new Object[] {base_.toString(), uri.toString()}, e);
    } // catch

    try {

      URL url = new URL (absoluteURI.toString());
      InputStream referredData = url.openStream();
      return referredData;

    } catch (Exception e) {
      throw new ExternalReferenceResolverException ("ExternalReferenceResolver.02",
                                                    new Object[] {absoluteURI.toString()}, e);
    } // catch

  }


  public void setBaseURI(URI baseURI) {
    Utils.checkArgForNull(baseURI, "baseURI");
    base_ = baseURI;
  }


}
