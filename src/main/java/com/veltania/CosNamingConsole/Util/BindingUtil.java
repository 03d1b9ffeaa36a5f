package com.veltania.CosNamingConsole.Util;

import com.veltania.CosNaming.OBNamingContext;
import com.veltania.CosNaming.OBNamingContextHelper;
import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNaming.OBNamingContextPackage.NcOrObj;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * Operations on naming contexts shared by the console's windows and models.
 */
public final class BindingUtil {

    private static final int chunk_ = 100;

    private BindingUtil() {
    }

    /**
     * The binding's name as text: id, or id.kind when there is a kind, components joined with "/".
     */
    public static String getFullName(ExtendedBinding binding) {
        String s = "";
        for (int i = 0; i < binding.binding_name.length; i++) {
            NameComponent c = binding.binding_name[i];
            s += (i == 0 ? "" : "/") + c.id + (c.kind.length() == 0 ? "" : "." + c.kind);
        }
        return s;
    }

    /**
     * The bindings of nc, with timestamps from list_extended on an extended context; any other
     * context is listed with list and its iterator, each binding resolved, timestamps 0.
     */
    public static ExtendedBinding[] getBindingsFromContext(NamingContext nc) {
        OBNamingContext onc = null;
        try {
            onc = OBNamingContextHelper.narrow(nc);
        } catch (BAD_PARAM ex) {
        }
        if (onc != null)
            return onc.list_extended();

        BindingListHolder list = new BindingListHolder();
        BindingIteratorHolder it = new BindingIteratorHolder();
        nc.list(chunk_, list, it);
        Vector all = new Vector();
        for (boolean more = true; more; more = it.value != null && it.value.next_n(chunk_, list)) {
            for (int i = 0; i < list.value.length; i++)
                all.addElement(list.value[i]);
        }
        if (it.value != null)
            it.value.destroy();

        Vector result = new Vector();
        for (int i = 0; i < all.size(); i++) {
            Binding b = (Binding) all.elementAt(i);
            NcOrObj u = new NcOrObj();
            try {
                org.omg.CORBA.Object obj = nc.resolve(b.binding_name);
                if (b.binding_type == BindingType.ncontext)
                    u.nc(NamingContextHelper.narrow(obj));
                else
                    u.obj(obj);
            } catch (UserException ex) {
                // Unbound since it was listed.
                continue;
            }
            result.addElement(new ExtendedBinding(b.binding_name, u, 0));
        }
        ExtendedBinding[] a = new ExtendedBinding[result.size()];
        result.copyInto(a);
        return a;
    }

    /**
     * The bindings of nc that are contexts.
     */
    public static Vector getContextsFromContext(NamingContext nc) {
        ExtendedBinding[] all = getBindingsFromContext(nc);
        Vector v = new Vector();
        for (int i = 0; i < all.length; i++) {
            if (all[i].ncOrObj.discriminator() == BindingType.ncontext)
                v.addElement(all[i]);
        }
        return v;
    }

    /**
     * The context bound under name in nc, or null if there is none.
     */
    public static NamingContext getContextByName(NamingContext nc, NameComponent[] name) {
        try {
            return NamingContextHelper.narrow(nc.resolve(name));
        } catch (UserException ex) {
        } catch (BAD_PARAM ex) {
        }
        return null;
    }

    public static String getTime(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(millis));
    }

    /**
     * Unbinds everything in nc; contexts in it are emptied and destroyed first.
     */
    public static void deleteContents(ORB orb, NamingContext nc) throws UserException {
        ExtendedBinding[] all = getBindingsFromContext(nc);
        for (int i = 0; i < all.length; i++) {
            if (all[i].ncOrObj.discriminator() == BindingType.ncontext) {
                NamingContext sub = all[i].ncOrObj.nc();
                deleteContents(orb, sub);
                sub.destroy();
            }
            nc.unbind(all[i].binding_name);
        }
    }

    /**
     * Binds the contents of from into to: objects by the same reference, contexts as new contexts
     * filled the same way.
     */
    public static void deepCopy(ORB orb, NamingContext to, NamingContext from) throws UserException {
        ExtendedBinding[] all = getBindingsFromContext(from);
        for (int i = 0; i < all.length; i++) {
            if (all[i].ncOrObj.discriminator() == BindingType.ncontext) {
                NamingContext sub = to.new_context();
                deepCopy(orb, sub, all[i].ncOrObj.nc());
                to.bind_context(all[i].binding_name, sub);
            } else {
                to.bind(all[i].binding_name, all[i].ncOrObj.obj());
            }
        }
    }
}
