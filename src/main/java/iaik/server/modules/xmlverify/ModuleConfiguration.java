package iaik.server.modules.xmlverify;

/**
 *  Marker interface for XMLSignatureVerificationModule specific configurations.
 */
public interface ModuleConfiguration
{
}
