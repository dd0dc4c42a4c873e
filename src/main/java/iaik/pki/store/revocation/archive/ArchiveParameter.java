package iaik.pki.store.revocation.archive;

/**
 * Marks the parameters of an archive; each archive type has its own kind.
 */
public interface ArchiveParameter {
}
