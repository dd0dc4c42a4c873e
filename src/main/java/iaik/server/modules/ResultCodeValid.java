/*
 * Marker subtype of ResultCode for the valid category, adding no members.
 */
package iaik.server.modules;

public interface ResultCodeValid extends ResultCode {

}
