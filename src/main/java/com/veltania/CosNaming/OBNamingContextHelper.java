/*
 * Converts OBNamingContext references to and from CORBA Any values and marshalling streams, and
 * narrows plain object references to that interface. insert writes the reference to a stream and
 * reads it back into the Any under type(), and extract checks the Any's TypeCode before reading.
 * read and narrow both cast directly when possible and otherwise wrap the object's delegate in a
 * StubForOBNamingContext. type() builds the interface TypeCode once and keeps it in a static
 * field.
 */
package com.veltania.CosNaming;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

// IDL:ooc.com/CosNaming/OBNamingContext:1.0

public final class OBNamingContextHelper {
    /**
     * Null until the first call to type(), which fills it.
     */
    private static TypeCode typeCode_;

    public static void insert(org.omg.CORBA.Any any, OBNamingContext that) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out, that);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        any.read_value(in, type());
    }

    public static OBNamingContext extract(org.omg.CORBA.Any any) {
        // A mismatched TypeCode gives BAD_OPERATION rather than a null result.
        if(any.type().equal(type())) {
            return read(any.create_input_stream());
        } else {
            throw new org.omg.CORBA.BAD_OPERATION();
        }
    }

    public static org.omg.CORBA.TypeCode type() {
        if(typeCode_ == null) {
            typeCode_ = ORB.init().create_interface_tc(id(), "OBNamingContext");
        }
        return typeCode_;
    }

    public static String id() {
        return "IDL:ooc.com/CosNaming/OBNamingContext:1.0";
    }

    public static com.veltania.CosNaming.OBNamingContext read(org.omg.CORBA.portable.InputStream _in) {
        org.omg.CORBA.Object obj = _in.read_Object();
        if (obj == null) return null;
        try {
            return (com.veltania.CosNaming.OBNamingContext) obj;
        } catch(ClassCastException ex) {
            // The cast failed, so the reference is rewrapped: the new stub shares the original
            // delegate, and calls on it reach the same object.
            org.omg.CORBA.portable.ObjectImpl o = ( org.omg.CORBA.portable.ObjectImpl) obj;
            com.veltania.CosNaming.StubForOBNamingContext s = new com.veltania.CosNaming.StubForOBNamingContext();
            s._set_delegate(o._get_delegate());
            return s;
        }
    }

    public static void write(org.omg.CORBA.portable.OutputStream _out, com.veltania.CosNaming.OBNamingContext _v) {
        _out.write_Object(_v);
    }

    public static com.veltania.CosNaming.OBNamingContext narrow(org.omg.CORBA.Object obj) {
        if (obj == null) return null;
        try {
            return (com.veltania.CosNaming.OBNamingContext) obj;
        } catch (ClassCastException ex) {
            // Unlike read, narrow asks the object itself whether it supports this interface id and
            // returns null if not.
            if (obj._is_a(id())) {
                org.omg.CORBA.portable.ObjectImpl o = (org.omg.CORBA.portable.ObjectImpl) obj;
                com.veltania.CosNaming.StubForOBNamingContext s = new com.veltania.CosNaming.StubForOBNamingContext();
                s._set_delegate(o._get_delegate());
                return s;
            }
        }
        return null;
    }

}
