// Stand-in for the ORB library's IIOP acceptor information (that library can't be had):
// the host and port a BOA listens on.
package com.veltania.OCI.IIOP;

public final class AcceptorInfo extends com.veltania.CORBA.LocalObject
{
    private final String host_;
    private final short port_;

    public AcceptorInfo(String host, short port)
    {
        host_ = host;
        port_ = port;
    }

    public String host()
    {
        return host_;
    }

    public short port()
    {
        return port_;
    }
}
