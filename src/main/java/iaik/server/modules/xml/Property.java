package iaik.server.modules.xml;

/**
 * Marks a (XAdES) qualifying property of a signature.
 */
public interface Property {
}
