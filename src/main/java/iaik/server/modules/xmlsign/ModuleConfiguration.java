package iaik.server.modules.xmlsign;

/**
 *  Marker interface for XMLSignatureCreationModule specific configurations.
 */
public interface ModuleConfiguration
{
}
