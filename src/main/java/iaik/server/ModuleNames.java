/*
 * Fixed lower-case identifiers for the server's component areas; interface fields are implicitly
 * public, static and final.
 */
package iaik.server;

public interface ModuleNames
{

public final String COMMON = "common";

public final String PKI = "pki";

public final String CRYPTO = "crypto";

public final String KEY = "key";

public final String XML_SIGN = "xml_sign";

public final String XML_VERIFY = "xml_verify";

public final String CMS_SIGN = "cms_sign";

public final String CMS_VERIFY = "cms_verify";



} // interface ModuleNames
