/*
 * Client-side proxy for an extended naming context: the standard CosNaming operations come from
 * the inherited NamingContextExt stub, and the five extension operations are each sent as a
 * dynamic invocation Request made by _request. Each extension method adds its in-arguments and its
 * expected return or exception TypeCodes, invokes the request synchronously, and then reads the
 * environment's exception before extracting any result. The three boolean operations share one
 * helper, which adds the listener argument only when one is given. System exceptions are rethrown
 * as they arrive, and rename turns a user exception back into its typed class.
 */
package com.veltania.CosNaming;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBindingListHelper;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.AlreadyBoundHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundHelper;

//
// Stub for OBNamingContext. The CosNaming operations are those of the standard stub; the
// extension operations are built through the dynamic invocation interface.
//
public class StubForOBNamingContext
    extends org.omg.CosNaming._NamingContextExtStub implements OBNamingContext
{
    /**
     * Repository ids this stub reports, most derived first; the extended id comes before the two
     * standard ones of its base stub.
     */
    static final String[] _ob_ids_ =
    {
        "IDL:ooc.com/CosNaming/OBNamingContext:1.0",
        "IDL:omg.org/CosNaming/NamingContextExt:1.0",
        "IDL:omg.org/CosNaming/NamingContext:1.0"
    };

    /**
     * The shared static array itself is returned, not a copy.
     */
    public String[] _ids()
    {
        return _ob_ids_;
    }

    // Operation list_extended
    public ExtendedBinding[] list_extended()
    {
        org.omg.CORBA.Request opRequest = _request("list_extended");
        // The return TypeCode is set before invoke so the result can be extracted as a sequence of
        // extended bindings.
        opRequest.set_return_type(ExtendedBindingListHelper.type());
        opRequest.invoke();
        Exception exc = opRequest.env().exception();
        // list_extended registers no user exceptions, so any exception left in the environment is
        // cast to a system exception.
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }
        return ExtendedBindingListHelper.extract(opRequest.return_value());
    }

    // Operation rename
    public void rename(NameComponent[] cn, NameComponent[] newcn)
        throws NotFound, AlreadyBound, CannotProceed, InvalidName
    {
        org.omg.CORBA.Request opRequest = _request("rename");
        NameHelper.insert(opRequest.add_in_arg(), cn);
        NameHelper.insert(opRequest.add_in_arg(), newcn);
        // Registering these four TypeCodes lets the request recognize these user exceptions in a
        // reply; each one then arrives wrapped in an UnknownUserException.
        opRequest.exceptions().add(NotFoundHelper.type());
        opRequest.exceptions().add(AlreadyBoundHelper.type());
        opRequest.exceptions().add(CannotProceedHelper.type());
        opRequest.exceptions().add(InvalidNameHelper.type());
        opRequest.invoke();
        Exception exc = opRequest.env().exception();
        if (exc instanceof org.omg.CORBA.UnknownUserException)
        {
            // A user exception arrives in an Any; its TypeCode tells which one it is.
            org.omg.CORBA.Any any = ((org.omg.CORBA.UnknownUserException) exc).except;
            if (any.type().equal(NotFoundHelper.type()))
                throw NotFoundHelper.extract(any);
            if (any.type().equal(AlreadyBoundHelper.type()))
                throw AlreadyBoundHelper.extract(any);
            if (any.type().equal(CannotProceedHelper.type()))
                throw CannotProceedHelper.extract(any);
            // A user exception that matches none of the first three is extracted as InvalidName,
            // the last type registered.
            throw InvalidNameHelper.extract(any);
        }
        // Only reached when no user exception came back; a null exception here means the rename
        // succeeded.
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }
    }

    // Operation add_listener
    public boolean add_listener(BindingListener bl)
    {
        return call("add_listener", bl);
    }

    // Operation remove_listener
    public boolean remove_listener(BindingListener bl)
    {
        return call("remove_listener", bl);
    }

    // Operation callbacks_active
    public boolean callbacks_active()
    {
        return call("callbacks_active", null);
    }

    // Sends an operation that returns a boolean and takes the listener, if one is given.
    private boolean call(String op, BindingListener bl)
    {
        org.omg.CORBA.Request opRequest = _request(op);
        // callbacks_active passes null and sends no argument; add_listener and remove_listener
        // send exactly one.
        if (bl != null)
            BindingListenerHelper.insert(opRequest.add_in_arg(), bl);
        // The result is typed as a primitive boolean so that extract_boolean can read it after
        // invoke.
        opRequest.set_return_type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
        opRequest.invoke();
        Exception exc = opRequest.env().exception();
        if (exc != null)
        {
            throw (org.omg.CORBA.SystemException) exc;
        }
        return opRequest.return_value().extract_boolean();
    }
}
