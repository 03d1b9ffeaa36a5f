/*
 * Moves Bind values between Java objects, CDR streams and Any containers. write and read handle
 * the five fields in one fixed order, and insert and extract are built on them, so read must
 * consume exactly what write produced. type() builds the struct TypeCode on first use and caches
 * it in typeCode_; insert tags the Any with it, and extract compares against it before decoding.
 * id() supplies the repository id that names that TypeCode.
 */
package com.veltania.CosNaming.Database;

public final class BindHelper
{
    public static void
    insert(org.omg.CORBA.Any any, com.veltania.CosNaming.Database.Bind that)
    {
        // Encodes into a stream the Any creates, then reads it back with type() so the Any ends up
        // holding both the encoded struct and its TypeCode.
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out, that);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        any.read_value(in, type());
    }
    
    public static com.veltania.CosNaming.Database.Bind
    extract(org.omg.CORBA.Any any)
    {
        // An Any carrying a different TypeCode is refused with BAD_OPERATION before any bytes are
        // read.
        if(!any.type().equal(type()))
            throw new org.omg.CORBA.BAD_OPERATION();
        
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        

        return com.veltania.CosNaming.Database.BindHelper.read(in);
    }
    
    private static org.omg.CORBA.TypeCode typeCode_;
    
    public static org.omg.CORBA.TypeCode
    type()
    {
        // Built only while typeCode_ is still null; later calls return the cached object.
        if(typeCode_ == null)
        {
            // The argument-less ORB.init() returns the singleton ORB, which is enough for creating
            // TypeCodes.
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[5];

            // Member order here must match the order used by read and write below.
            members[0] = new org.omg.CORBA.StructMember();
            members[0].name = "rebind";
            members[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean);

            
            members[1] = new org.omg.CORBA.StructMember();
            members[1].name = "nc";
            members[1].type = org.omg.CosNaming.NamingContextHelper.type();

            members[2] = new org.omg.CORBA.StructMember();
            members[2].name = "name";
            members[2].type = org.omg.CosNaming.NameHelper.type();

            members[3] = new org.omg.CORBA.StructMember();
            members[3].name = "type";
            members[3].type = com.veltania.CosNaming.OBNamingContextPackage.NcOrObjHelper.type();

            members[4] = new org.omg.CORBA.StructMember();
            members[4].name = "timestamp";
            members[4].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long);

            typeCode_ = orb.create_struct_tc(id(), "Bind", members);
            
        }

        return typeCode_;
    }

    public static String
    id()
    {
        return "IDL:ooc.com/CosNaming/Database/Bind:1.0";
    }

    
    public static com.veltania.CosNaming.Database.Bind
    read(org.omg.CORBA.portable.InputStream in)
    {
        com.veltania.CosNaming.Database.Bind value = new com.veltania.CosNaming.Database.Bind();
        // Fields come off the stream as rebind, nc, name, type, timestamp, the order write emits
        // them; reordering either side would misread every later field.
        value.rebind = in.read_boolean();
        value.nc = org.omg.CosNaming.NamingContextHelper.read(in);
        value.name = org.omg.CosNaming.NameHelper.read(in);
        value.type = com.veltania.CosNaming.OBNamingContextPackage.NcOrObjHelper.read(in);
        value.timestamp = in.read_long();
        return value;
    }

    public static void
    write(org.omg.CORBA.portable.OutputStream out, com.veltania.CosNaming.Database.Bind value)
    {
        out.write_boolean(value.rebind);
        org.omg.CosNaming.NamingContextHelper.write(out, value.nc);
        org.omg.CosNaming.NameHelper.write(out, value.name);
        com.veltania.CosNaming.OBNamingContextPackage.NcOrObjHelper.write(out, value.type);
        out.write_long(value.timestamp);
    }
}
