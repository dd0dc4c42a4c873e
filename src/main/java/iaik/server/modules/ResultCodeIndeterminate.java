/*
 * Marker subtype of ResultCode for the indeterminate category, adding no members.
 */
package iaik.server.modules;

public interface ResultCodeIndeterminate extends ResultCode {

}
