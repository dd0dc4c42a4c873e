/*
 * Marker subtype of ResultCode for the error category, adding no members.
 */
package iaik.server.modules;

public interface ResultCodeError extends ResultCode {

}
