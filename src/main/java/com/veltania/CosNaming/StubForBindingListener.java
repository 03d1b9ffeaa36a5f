/*
 * Client-side proxy for a listener of naming changes: each of the six operations builds a dynamic
 * invocation Request on this object reference, puts its arguments into Any values, and sends it
 * oneway so the caller does not wait for a reply. Naming contexts and name components go in
 * through the CosNaming helpers, plain object references through Any.insert_Object. After sending,
 * an exception recorded in the request's environment is rethrown as a CORBA SystemException.
 */
package com.veltania.CosNaming;

//
// Stub for BindingListener; all operations are sent oneway.
//
public class StubForBindingListener
    extends org.omg.CORBA.portable.ObjectImpl implements BindingListener
{
    /**
     * The single repository ID for this interface; _ids returns this shared array itself, so
     * callers must not change it.
     */
    static final String[] _ob_ids_ =
    {
        "IDL:ooc.com/CosNaming/BindingListener:1.0"
    };

    public String[] _ids()
    {
        return _ob_ids_;
    }

    // Operation context_added
    public void context_added (org.omg.CosNaming.NamingContext parent,org.omg.CosNaming.NamingContext newContext,org.omg.CosNaming.NameComponent name)
    {
        // The operation name must match the IDL operation exactly, and in-arguments must be added
        // in parameter order, since the receiver reads them by position.
        org.omg.CORBA.Request opRequest = _request("context_added");
        org.omg.CORBA.Any arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, parent);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, newContext);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, name);

        // send_oneway does not wait for a reply, so only errors raised while sending can show up
        // in the environment checked next.
        opRequest.send_oneway();
        Exception exc = opRequest.env().exception();
        if (exc != null)
        {
            // A oneway operation cannot raise user exceptions, so any recorded exception is
            // treated as a system exception and thrown to the caller.
            throw (org.omg.CORBA.SystemException) exc;
        }

    }

    // Operation context_removed
    public void context_removed (org.omg.CosNaming.NamingContext parent,org.omg.CosNaming.NameComponent name)
    {
        // Same pattern as context_added with two arguments: the parent context, then the removed
        // name component.
        org.omg.CORBA.Request opRequest = _request("context_removed");
        org.omg.CORBA.Any arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, parent);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, name);

        opRequest.send_oneway();
        Exception exc = opRequest.env().exception();
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }

    }

    // Operation context_changed
    public void context_changed (org.omg.CosNaming.NamingContext parent,org.omg.CosNaming.NamingContext newContext,org.omg.CosNaming.NameComponent oldName,org.omg.CosNaming.NameComponent newName)
    {
        // Four in-arguments in order: parent, the context, old name, new name; swapping the two
        // names would go unnoticed because both have the same type.
        org.omg.CORBA.Request opRequest = _request("context_changed");
        org.omg.CORBA.Any arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, parent);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, newContext);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, oldName);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, newName);

        opRequest.send_oneway();
        Exception exc = opRequest.env().exception();
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }

    }

    // Operation object_added
    public void object_added (org.omg.CosNaming.NamingContext parent,org.omg.CORBA.Object object,org.omg.CosNaming.NameComponent name)
    {
        org.omg.CORBA.Request opRequest = _request("object_added");
        org.omg.CORBA.Any arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, parent);
        arg = opRequest.add_in_arg();
        // A plain object reference has no CosNaming helper, so it goes into the Any through the
        // built-in insert_Object.
        arg.insert_Object(object);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, name);

        opRequest.send_oneway();
        Exception exc = opRequest.env().exception();
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }

    }

    // Operation object_removed
    public void object_removed (org.omg.CosNaming.NamingContext parent,org.omg.CosNaming.NameComponent name)
    {
        // Only the operation name differs from context_removed; the arguments are the same parent
        // and name component.
        org.omg.CORBA.Request opRequest = _request("object_removed");
        org.omg.CORBA.Any arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, parent);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, name);

        opRequest.send_oneway();
        Exception exc = opRequest.env().exception();
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }

    }

    // Operation object_changed
    public void object_changed (org.omg.CosNaming.NamingContext parent,org.omg.CORBA.Object object,org.omg.CosNaming.NameComponent oldName,org.omg.CosNaming.NameComponent newName)
    {
        // Combines object_added and context_changed: the object reference through insert_Object,
        // then the old and new names.
        org.omg.CORBA.Request opRequest = _request("object_changed");
        org.omg.CORBA.Any arg = opRequest.add_in_arg();
        org.omg.CosNaming.NamingContextHelper.insert(arg, parent);
        arg = opRequest.add_in_arg();
        arg.insert_Object(object);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, oldName);
        arg = opRequest.add_in_arg();
        org.omg.CosNaming.NameComponentHelper.insert(arg, newName);

        opRequest.send_oneway();
        Exception exc = opRequest.env().exception();
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }

    }

}
