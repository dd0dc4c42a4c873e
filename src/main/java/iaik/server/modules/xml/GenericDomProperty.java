package iaik.server.modules.xml;

/**
 * A qualifying property given as DOM.
 */
public interface GenericDomProperty extends Property {
}
