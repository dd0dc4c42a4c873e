/*
 * Extension handler that rejects processing outright: every call to handleExtension throws a
 * ValidationException, so the boolean result is never returned.
 */
package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;

public class SubjectAltNameHandler extends ExtensionHandler
{
    /**
     * Protected, so only subclasses or classes in this package can create instances.
     */
    protected SubjectAltNameHandler() {}
    
    /**
     * Processing of this extension is not supported.
     * 
     * @throws ValidationException always
     */
    @Override
    public boolean handleExtension(ValidationStatus currentStatus,
                                   X509Certificate cert,
                                   V3Extension extension,
                                   TransactionId tid)
    throws ValidationException
    {
        // The third argument is this class name plus ":1".
        throw new ValidationException("Nameconstraints processing not yet supported", null, getClass().getName()+":1");
    }
}
