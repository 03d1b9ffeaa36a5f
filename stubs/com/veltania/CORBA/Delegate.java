// Stand-in for the ORB library's object delegate (that library can't be had):
// every delegate the ORB creates is one, on GlassFish's client delegate.
package com.veltania.CORBA;

import com.sun.corba.ee.impl.ior.WireObjectKeyTemplate;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfile;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate;
import com.sun.corba.ee.spi.transport.ContactInfoList;

import java.util.Arrays;

import org.omg.CORBA.portable.ObjectImpl;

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

    // An object that the server no longer has does not exist: GlassFish raises OBJECT_NOT_EXIST.
    public boolean non_existent(org.omg.CORBA.Object self)
    {
        try
        {
            return super.non_existent(self);
        }
        catch (org.omg.CORBA.OBJECT_NOT_EXIST ex)
        {
            return true;
        }
    }

    // A reference by a plain key (corbaloc::host:port/KEY) and the reference the adapter made for
    // that key name the same object.
    public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object other)
    {
        if (super.is_equivalent(self, other))
            return true;
        if (!(other instanceof ObjectImpl) || !(((ObjectImpl)other)._get_delegate() instanceof Delegate))
            return false;
        IIOPProfile a = (IIOPProfile)getContactInfoList().getTargetIOR().getProfile();
        IIOPProfile b = (IIOPProfile)((Delegate)((ObjectImpl)other)._get_delegate())
            .getContactInfoList().getTargetIOR().getProfile();
        return (a.getObjectKeyTemplate() instanceof WireObjectKeyTemplate
                || b.getObjectKeyTemplate() instanceof WireObjectKeyTemplate)
            && Arrays.equals(a.getObjectId().getId(), b.getObjectId().getId())
            && address(a).equals(address(b));
    }

    private static Object address(IIOPProfile p)
    {
        return ((IIOPProfileTemplate)p.getTaggedProfileTemplate()).getPrimaryAddress();
    }
}
