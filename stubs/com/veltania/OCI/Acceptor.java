// Stand-in for the ORB library's acceptor (that library can't be had): the listener of a BOA.
package com.veltania.OCI;

public final class Acceptor
{
    private final org.omg.CORBA.Object info_;

    public Acceptor(org.omg.CORBA.Object info)
    {
        info_ = info;
    }

    public org.omg.CORBA.Object get_info()
    {
        return info_;
    }
}
