/*
 * Moves BindingListener references into and out of Any values under the listener's repository id.
 * It builds the interface type code on the first call to type and caches it in typeCode_ for later
 * calls.
 */
package com.veltania.CosNaming;

// IDL:ooc.com/CosNaming/BindingListener:1.0
public final class BindingListenerHelper
{
    private static org.omg.CORBA.TypeCode typeCode_;

    public static void insert(org.omg.CORBA.Any any, BindingListener that)
    {
        any.insert_Object(that, type());
    }

    // A reference that is not a BindingListener here gets a stub sharing its delegate.
    public static BindingListener extract(org.omg.CORBA.Any any)
    {
        org.omg.CORBA.Object obj = any.extract_Object();
        // A null reference comes back as null, and a reference that is already a BindingListener
        // is returned as it is.
        if (obj == null || obj instanceof BindingListener)
            return (BindingListener)obj;
        StubForBindingListener s = new StubForBindingListener();
        s._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
        return s;
    }

    public static org.omg.CORBA.TypeCode type()
    {
        // Uses the singleton ORB from ORB.init() only to build the type code.
        if (typeCode_ == null)
            typeCode_ = org.omg.CORBA.ORB.init().create_interface_tc(id(), "BindingListener");
        return typeCode_;
    }

    public static String id()
    {
        return "IDL:ooc.com/CosNaming/BindingListener:1.0";
    }
}
