// Stand-in for the ORB's SSL layer (that layer can't be had): the ids of its anonymous
// Diffie-Hellman cipher suites.
package com.veltania.FSSL;

public final class FSSL
{
    public static int[] get_ADH_ciphers()
    {
        return new int[] { 21, 22, 23, 24, 25 };
    }
}
