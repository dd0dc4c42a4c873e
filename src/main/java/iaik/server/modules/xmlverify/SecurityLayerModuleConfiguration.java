/*
 * A marker interface that extends ModuleConfiguration and adds no members.
 */
package iaik.server.modules.xmlverify;

interface SecurityLayerModuleConfiguration extends ModuleConfiguration {
}
