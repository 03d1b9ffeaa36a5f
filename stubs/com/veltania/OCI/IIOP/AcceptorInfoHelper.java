// Stand-in for the ORB library's IIOP acceptor information helper (that library can't be had).
package com.veltania.OCI.IIOP;

public final class AcceptorInfoHelper
{
    public static AcceptorInfo narrow(org.omg.CORBA.Object info)
    {
        return info instanceof AcceptorInfo ? (AcceptorInfo)info : null;
    }
}
