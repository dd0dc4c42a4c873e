package iaik.server.modules.cmssign;

/**
 * A configuration parameter set for the SecurityLayerCreationModule. NOT
 * implemented, serves only as "marker" interface.
 */
interface SecurityLayerModuleConfiguration extends ModuleConfiguration {
}
