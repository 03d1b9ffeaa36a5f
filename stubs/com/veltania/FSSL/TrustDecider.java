// Stand-in for the ORB's SSL layer's trust decider (that layer can't be had): the
// application's say on a peer's certificate chain.
package com.veltania.FSSL;

public interface TrustDecider
{
    boolean is_trusted(Certificate[] chain);
}
