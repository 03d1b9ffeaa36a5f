/*
 * Mutable box for an ExtendedBinding so it can be passed as an out or inout parameter; its
 * Streamable methods hand marshalling and the TypeCode to ExtendedBindingHelper.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ExtendedBindingHolder implements Streamable {
    public ExtendedBinding value;

    public void _read(InputStream in) {
        // Replaces value with a newly read instance rather than filling the existing one.
        value = ExtendedBindingHelper.read(in);
    }

    public void _write(OutputStream out) {
        ExtendedBindingHelper.write(out, value);
    }

    public TypeCode _type() {
        return ExtendedBindingHelper.type();
    }

    public ExtendedBindingHolder() {
    }

    public ExtendedBindingHolder(ExtendedBinding val) {
        value = val;
    }
}
