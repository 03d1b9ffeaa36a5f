/*
 * Converts ExtendedBinding values to and from CORBA streams and Any values, and builds their
 * struct TypeCode. read and write handle the fields in one fixed order (name, then union, then
 * timestamp), so the two must stay in step with each other and with the TypeCode members. insert
 * and extract wrap write and read, and type() is built once and cached in a static field.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNaming.NameHelper;

public final class ExtendedBindingHelper {
    private static TypeCode typeCode_;

    public static void insert(Any any, ExtendedBinding val) {
        OutputStream out = any.create_output_stream();
        write(out, val);
        // The value is written to a scratch stream, then the Any reads it back tagged with this
        // struct's TypeCode.
        any.read_value(out.create_input_stream(), type());
    }

    public static ExtendedBinding extract(Any any) {
        if (any.type().equal(type()))
            return read(any.create_input_stream());

        // An Any holding any other type, including an empty Any, is rejected here rather than
        // misread.
        throw new BAD_OPERATION();
    }

    public static TypeCode type() {
        if (typeCode_ == null) {
            ORB orb = ORB.init();

            StructMember[] members = new StructMember[3];
            members[0] = new StructMember();
            members[0].name = "binding_name";
            members[0].type = NameHelper.type();
            members[1] = new StructMember();
            members[1].name = "ncOrObj";
            members[1].type = NcOrObjHelper.type();
            members[2] = new StructMember();
            members[2].name = "timestamp";
            // An IDL long is a 32-bit signed integer, matching the Java int field and the
            // read_long and write_long calls below.
            members[2].type = orb.get_primitive_tc(TCKind.tk_long);

            typeCode_ = orb.create_struct_tc(id(),"ExtendedBinding",members);
        }

        return typeCode_;
    }

    public static String id() {
        return "IDL:ooc.com/CosNaming/OBNamingContext/ExtendedBinding:1.0";
    }

    public static ExtendedBinding read(InputStream _in) {
        ExtendedBinding _result = new ExtendedBinding();
        // The field order here must match write and the member order built in type().
        _result.binding_name = NameHelper.read(_in);
        _result.ncOrObj = NcOrObjHelper.read(_in);
        _result.timestamp = _in.read_long();

        return _result;
    }

    public static void write(OutputStream out, ExtendedBinding val) {
        NameHelper.write(out, val.binding_name);
        NcOrObjHelper.write(out, val.ncOrObj);
        out.write_long(val.timestamp);
    }
}
