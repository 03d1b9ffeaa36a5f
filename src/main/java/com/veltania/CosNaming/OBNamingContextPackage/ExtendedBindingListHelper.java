/*
 * Marshals arrays of ExtendedBinding as an unbounded IDL sequence wrapped in an alias TypeCode. An
 * array goes on the stream as a ulong element count followed by each element through
 * ExtendedBindingHelper, and is read back the same way. insert and extract pass through these via
 * an Any, and type() caches its TypeCode.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ExtendedBindingListHelper {
    private static TypeCode typeCode_;

    public static void insert(Any any, ExtendedBinding[] val) {
        OutputStream out = any.create_output_stream();
        write(out, val);
        any.read_value(out.create_input_stream(), type());
    }

    public static ExtendedBinding[] extract(Any any) {
        if (any.type().equal(type()))
            return read(any.create_input_stream());

        throw new BAD_OPERATION();
    }

    public static TypeCode type() {
        if (typeCode_ == null) {
            ORB orb = ORB.init();
            typeCode_ = orb.create_alias_tc(id(), "ExtendedBindingList",
                orb.create_sequence_tc(0, ExtendedBindingHelper.type()));
        }

        return typeCode_;
    }

    public static String id() {
        return "IDL:ooc.com/CosNaming/OBNamingContext/ExtendedBindingList:1.0";
    }

    public static ExtendedBinding[] read(InputStream _in) {
        // The count arrives as a ulong but is held in a Java int, so a count above
        // Integer.MAX_VALUE comes out negative and the array allocation throws.
        int len = _in.read_ulong();
        ExtendedBinding[] _result = new ExtendedBinding[len];

        for (int i = 0; i < len; ++i)
            _result[i] = ExtendedBindingHelper.read(_in);

        return _result;
    }

    public static void write(OutputStream out, ExtendedBinding[] val) {
        int len = val.length;
        out.write_ulong(len);

        for (int i = 0; i < len; ++i)
            ExtendedBindingHelper.write(out, val[i]);
    }
}
