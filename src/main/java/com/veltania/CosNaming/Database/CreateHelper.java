/*
 * Converts Create structs, a string key plus a long timestamp, to and from CDR streams and Any
 * values. read and write keep the key-then-timestamp order that type() also declares, and insert
 * and extract route through them. The struct TypeCode is built on the first type() call and cached
 * in typeCode_.
 */
package com.veltania.CosNaming.Database;

public final class CreateHelper
{
    public static void
    insert(org.omg.CORBA.Any any, com.veltania.CosNaming.Database.Create that)
    {
        // Writing to the Any's own stream and reading it back with type() leaves the Any holding
        // the encoded struct tagged with its TypeCode.
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out, that);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        any.read_value(in, type());
    }
    
    public static com.veltania.CosNaming.Database.Create
    extract(org.omg.CORBA.Any any)
    {
        // An Any whose TypeCode differs raises BAD_OPERATION instead of being decoded.
        if(!any.type().equal(type()))
            throw new org.omg.CORBA.BAD_OPERATION();
        
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        
        
        return com.veltania.CosNaming.Database.CreateHelper.read(in);
    }
    
    private static org.omg.CORBA.TypeCode typeCode_;
    
    public static org.omg.CORBA.TypeCode
    type()
    {
        if(typeCode_ == null)
        {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[2];

            members[0] = new org.omg.CORBA.StructMember();
            members[0].name = "key";
            members[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);

            
            members[1] = new org.omg.CORBA.StructMember();
            members[1].name = "timestamp";
            // tk_long is the 32-bit IDL long, matching read_long and write_long below.
            members[1].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long);

            typeCode_ = orb.create_struct_tc(id(), "Create", members);
            
        }

        return typeCode_;
    }

    public static String
    id()
    {
        return "IDL:ooc.com/CosNaming/Database/Create:1.0";
    }

    
    public static com.veltania.CosNaming.Database.Create
    read(org.omg.CORBA.portable.InputStream in)
    {
        com.veltania.CosNaming.Database.Create value = new com.veltania.CosNaming.Database.Create();
        // Key first, then timestamp, mirroring write.
        value.key = in.read_string();
        value.timestamp = in.read_long();
        return value;
    }

    public static void
    write(org.omg.CORBA.portable.OutputStream out, com.veltania.CosNaming.Database.Create value)
    {
        out.write_string(value.key);
        out.write_long(value.timestamp);
    }
}
