package iaik.server.modules;

/**
 * Base of the AdES form and property verification results; each subclass answers the members of
 * {@link AdESVerificationResult} from the result it wraps.
 */
public abstract class AdESVerificationResultImpl implements AdESVerificationResult {
}
