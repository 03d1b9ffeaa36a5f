/*
 * Serves the bindings left over after a list call through the dynamic skeleton interface. invoke
 * picks the operation by name, declares its arguments in an NVList, lets the request fill them,
 * calls next_one, next_n or destroy, and writes the outcome back into the same Any values. A
 * cursor walks a fixed array under the object's lock. The constructor adds the iterator to the
 * owner's vector and connects it to the ORB, and destroy undoes both.
 */
package com.veltania.CosNaming;

import java.util.Vector;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.NVList;
import org.omg.CORBA.TCKind;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHelper;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingListHelper;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;

/**
 * Servant (DSI) of the iterator that list hands out for the bindings beyond how_many. It is
 * served transiently and belongs to the context that made it, which disconnects it on destroy.
 */
final class BindingIteratorImpl extends org.omg.CORBA.DynamicImplementation
    implements org.omg.CosNaming.BindingIterator
{
    private org.omg.CORBA.ORB orb_;
    private Binding[] bindings_;
    /**
     * Index of the first binding not yet handed out; it only grows and never passes
     * bindings_.length.
     */
    private int next_;
    private Vector owner_;

    BindingIteratorImpl(org.omg.CORBA.ORB orb, Binding[] bindings, Vector owner)
    {
        orb_ = orb;
        bindings_ = bindings;
        owner_ = owner;
        // Registering in the owner's vector lets the owning context disconnect this iterator when
        // the context is destroyed.
        owner.addElement(this);
        orb.connect(this);
    }

    public String[] _ids()
    {
        return new String[] { org.omg.CosNaming.BindingIteratorHelper.id() };
    }

    public synchronized boolean next_one(BindingHolder b)
    {
        if (next_ < bindings_.length)
        {
            b.value = bindings_[next_++];
            return true;
        }
        // Once the cursor is at the end, the out parameter still gets a well-formed binding with
        // an empty name, so the reply can be marshalled.
        b.value = new Binding(new NameComponent[0], BindingType.nobject);
        return false;
    }

    public synchronized boolean next_n(int how_many, BindingListHolder bl)
    {
        // A count of zero is refused with BAD_PARAM.
        if (how_many == 0)
            throw new org.omg.CORBA.BAD_PARAM();
        // n starts as the number of bindings left. A negative how_many (a large unsigned count) or
        // one at least that large keeps n as it is. Example: 5 left, how_many 2 gives n 2;
        // how_many 10 or -1 gives n 5. The method returns false only when nothing was left, and
        // then it hands out an empty array.
        int n = bindings_.length - next_;
        if (how_many > 0 && how_many < n)
            n = how_many;
        bl.value = new Binding[n];
        System.arraycopy(bindings_, next_, bl.value, 0, n);
        next_ += n;
        return n > 0;
    }

    public void destroy()
    {
        owner_.removeElement(this);
        orb_.disconnect(this);
    }

    public void invoke(org.omg.CORBA.ServerRequest request)
    {
        // The NVList must hold every argument's type and mode before request.arguments unmarshals
        // into it. Out values are inserted into those same Any objects after the call.
        String op = request.operation();
        NVList list = orb_.create_list(0);
        Any result = orb_.create_any();
        if (op.equals("next_one"))
        {
            Any b = NamingContext.arg(orb_, list, BindingHelper.type(), ARG_OUT.value);
            request.arguments(list);
            BindingHolder h = new BindingHolder();
            result.insert_boolean(next_one(h));
            BindingHelper.insert(b, h.value);
        }
        else if (op.equals("next_n"))
        {
            Any n = NamingContext.arg(orb_, list, orb_.get_primitive_tc(TCKind.tk_ulong),
                                      ARG_IN.value);
            Any bl = NamingContext.arg(orb_, list, BindingListHelper.type(), ARG_OUT.value);
            request.arguments(list);
            BindingListHolder h = new BindingListHolder();
            result.insert_boolean(next_n(n.extract_ulong(), h));
            BindingListHelper.insert(bl, h.value);
        }
        else if (op.equals("destroy"))
        {
            // destroy takes no arguments, but the list is still handed over. It returns before
            // set_result because the operation has no result.
            request.arguments(list);
            destroy();
            return;
        }
        else
            throw new org.omg.CORBA.BAD_OPERATION();
        request.set_result(result);
    }
}
