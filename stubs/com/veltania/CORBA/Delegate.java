// Stand-in for the ORB library's object delegate (that library can't be had):
// every delegate the ORB creates is one, on GlassFish's client delegate.
package com.veltania.CORBA;

import com.sun.corba.ee.spi.transport.ContactInfoList;

public class Delegate extends com.sun.corba.ee.impl.protocol.ClientDelegateImpl
{
    Delegate(com.sun.corba.ee.spi.orb.ORB orb, ContactInfoList list)
    {
        super(orb, list);
    }

    // True when the object is served in this process.
    public boolean is_local()
    {
        return is_local(null);
    }
}
