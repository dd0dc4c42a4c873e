// Stand-in for the maker's signature validation library (outside code): its constants interface,
// which iaik.server.modules.AdESConstants extends; nothing reads a member of it.
// Plain data (an empty interface).
package iaik.esi.sva.util;

public interface Constants {
}
