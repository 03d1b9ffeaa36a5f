/*
 * Mutable box for an NcOrObj used as an out or inout parameter; its Streamable methods hand off to
 * NcOrObjHelper, so writing an unset union throws BAD_OPERATION.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NcOrObjHolder implements Streamable {
    public NcOrObj value;

    public void _read(InputStream in) {
        value = NcOrObjHelper.read(in);
    }

    public void _write(OutputStream out) {
        NcOrObjHelper.write(out, value);
    }

    public TypeCode _type() {
        return NcOrObjHelper.type();
    }

    public NcOrObjHolder() {
    }

    public NcOrObjHolder(NcOrObj val) {
        value = val;
    }
}
