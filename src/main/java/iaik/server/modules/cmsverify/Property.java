package iaik.server.modules.cmsverify;

/**
 * A signed or unsigned property of a CMS signature, such as its {@link SigningTime}.
 */
public interface Property
{
}
