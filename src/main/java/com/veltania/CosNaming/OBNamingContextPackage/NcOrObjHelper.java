/*
 * Marshals NcOrObj unions and builds their union TypeCode. On the wire the BindingType
 * discriminator comes first, then the reference for the chosen arm. read uses the discriminator to
 * pick which setter to call, and write uses the value's discriminator() to pick which getter to
 * read. insert and extract round-trip through an Any under the cached TypeCode.
 */
package com.veltania.CosNaming.OBNamingContextPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.BindingTypeHelper;
import org.omg.CosNaming.NamingContextHelper;

public final class NcOrObjHelper {
    private static TypeCode typeCode_;

    public static void insert(Any any, NcOrObj val) {
        OutputStream out = any.create_output_stream();
        write(out, val);
        any.read_value(out.create_input_stream(), type());
    }

    public static NcOrObj extract(Any any) {
        if (any.type().equal(type()))
            return read(any.create_input_stream());

        throw new BAD_OPERATION();
    }

    public static TypeCode type() {
        if (typeCode_ == null) {
            ORB orb = ORB.init();

            UnionMember[] members = new UnionMember[2];
            members[0] = new UnionMember();
            members[0].name = "nc";
            members[0].type = NamingContextHelper.type();
            // Each arm's label is an Any holding the BindingType value that selects it: ncontext
            // for nc, nobject for obj.
            members[0].label = orb.create_any();
            BindingTypeHelper.insert(members[0].label,
                BindingType.from_int(BindingType._ncontext));
            members[1] = new UnionMember();
            members[1].name = "obj";
            // The obj arm is typed as the generic CORBA Object interface, so any reference fits
            // it.
            members[1].type = orb.create_interface_tc(
                "IDL:omg.org/CORBA/Object:1.0", "Object");
            members[1].label = orb.create_any();
            BindingTypeHelper.insert(members[1].label,
                BindingType.from_int(BindingType._nobject));
            TypeCode discriminator = BindingTypeHelper.type();

            typeCode_ = orb.create_union_tc(id(),"NcOrObj",
                discriminator, members);
        }

        return typeCode_;
    }

    public static String id() {
        return "IDL:ooc.com/CosNaming/OBNamingContext/NcOrObj:1.0";
    }

    public static NcOrObj read(InputStream _in) {
        NcOrObj _result = new NcOrObj();

        // A discriminator matching neither case leaves the result uninitialized, so any later
        // getter or write on it throws BAD_OPERATION.
        switch (BindingTypeHelper.read(_in).value()) {
            case BindingType._nobject:
                _result.obj(_in.read_Object());
                break;
            case BindingType._ncontext:
                _result.nc(NamingContextHelper.read(_in));
                break;
        }

        return _result;
    }

    public static void write(OutputStream out, NcOrObj val) {
        // Throws BAD_OPERATION for a never-set union before anything is written to the stream.
        BindingType discr = val.discriminator();
        BindingTypeHelper.write(out, discr);

        switch (discr.value()) {
            case BindingType._nobject:
                out.write_Object(val.obj());
                break;
            case BindingType._ncontext:
                NamingContextHelper.write(out, val.nc());
                break;
        }
    }
}
