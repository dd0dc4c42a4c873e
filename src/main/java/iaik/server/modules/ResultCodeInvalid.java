/*
 * Marker subtype of ResultCode for the invalid category, adding no members.
 */
package iaik.server.modules;

public interface ResultCodeInvalid extends ResultCode {

}
