/*
 * Mutable box for an ExtendedBinding array used as an out or inout parameter; reading, writing and
 * the TypeCode all come from ExtendedBindingListHelper.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ExtendedBindingListHolder implements Streamable {
    public ExtendedBinding[] value;

    public void _read(InputStream in) {
        value = ExtendedBindingListHelper.read(in);
    }

    public void _write(OutputStream out) {
        // value must be non-null here, since the helper takes its length.
        ExtendedBindingListHelper.write(out, value);
    }

    public TypeCode _type() {
        return ExtendedBindingListHelper.type();
    }

    public ExtendedBindingListHolder() {
    }

    public ExtendedBindingListHolder(ExtendedBinding[] val) {
        value = val;
    }
}
