// Stand-in for the ORB library's client concurrency models (that library can't be had).
// The GlassFish ORB underneath is always threaded.
package com.veltania.CORBA;

public final class ORB$ConcModel
{
    public static final ORB$ConcModel ConcModelThreaded = new ORB$ConcModel();

    private ORB$ConcModel()
    {
    }
}
