// Stand-in for the ORB library's acceptor registry (that library can't be had).
package com.veltania.OCI;

public final class AccRegistry
{
    private final Acceptor[] acceptors_;

    public AccRegistry(Acceptor[] acceptors)
    {
        acceptors_ = acceptors;
    }

    public Acceptor[] get_acceptors()
    {
        return acceptors_;
    }
}
