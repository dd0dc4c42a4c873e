/*
 * Re-exports the SVA utility Constants interface in this package and adds no constants of its own.
 */
package iaik.server.modules;

import iaik.esi.sva.util.Constants;

public interface AdESConstants extends Constants {

}
