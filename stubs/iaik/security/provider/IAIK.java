// Stand-in for the SSL toolkit's security provider (that toolkit can't be had): a provider
// named IAIK with no algorithms of its own; the JDK's providers do the work.
package iaik.security.provider;

public final class IAIK extends java.security.Provider
{
    public IAIK()
    {
        super("IAIK", "1.0", "SSL toolkit stand-in");
    }
}
