/*
 * Converts Version structs, holding one string ver, to and from CDR streams and Any values. insert
 * and extract rely on write and read, and both tie the Any to the struct TypeCode that type()
 * builds on its first call and caches in typeCode_.
 */
package com.veltania.CosNaming.Database;

public final class VersionHelper
{
    public static void
    insert(org.omg.CORBA.Any any, com.veltania.CosNaming.Database.Version that)
    {
        // Round-trips through a stream so the Any stores the encoded string under type().
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out, that);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        any.read_value(in, type());
    }
    
    public static com.veltania.CosNaming.Database.Version
    extract(org.omg.CORBA.Any any)
    {
        // BAD_OPERATION is thrown when the Any holds a different TypeCode.
        if(!any.type().equal(type()))
            throw new org.omg.CORBA.BAD_OPERATION();
        
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        
        
        return com.veltania.CosNaming.Database.VersionHelper.read(in);
    }
    
    private static org.omg.CORBA.TypeCode typeCode_;
    
    public static org.omg.CORBA.TypeCode
    type()
    {
        // Cached after the first build.
        if(typeCode_ == null)
        {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[1];

            members[0] = new org.omg.CORBA.StructMember();
            members[0].name = "ver";
            members[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);

            typeCode_ = orb.create_struct_tc(id(), "Version", members);
            
        }

        return typeCode_;
    }

    public static String
    id()
    {
        return "IDL:ooc.com/CosNaming/Database/Version:1.0";
    }

    
    public static com.veltania.CosNaming.Database.Version
    read(org.omg.CORBA.portable.InputStream in)
    {
        com.veltania.CosNaming.Database.Version value = new com.veltania.CosNaming.Database.Version();
        // The struct is just the string, so one read_string consumes what write_string produced.
        value.ver = in.read_string();
        return value;
    }

    public static void
    write(org.omg.CORBA.portable.OutputStream out, com.veltania.CosNaming.Database.Version value)
    {
        out.write_string(value.ver);
    }
}
