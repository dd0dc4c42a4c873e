package iaik.pki.utils;

/**
 * Constants of the PKI module; the line separator is the one of {@link iaik.servertools.Constants}.
 */
public interface Constants extends iaik.servertools.Constants {
}
