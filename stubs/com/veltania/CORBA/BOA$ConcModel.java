// Stand-in for the ORB library's server concurrency models (that library can't be had).
// The GlassFish ORB underneath serves requests from its own thread pool under either model.
package com.veltania.CORBA;

public final class BOA$ConcModel
{
    public static final BOA$ConcModel ConcModelThreadPerRequest = new BOA$ConcModel();
    public static final BOA$ConcModel ConcModelThreadPool = new BOA$ConcModel();

    private BOA$ConcModel()
    {
    }
}
