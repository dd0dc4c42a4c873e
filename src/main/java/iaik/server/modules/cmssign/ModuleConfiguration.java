package iaik.server.modules.cmssign;

/**
 *  Marker interface for CMSSignatureCreationModule specific configurations.
 */

interface ModuleConfiguration
{  
}
