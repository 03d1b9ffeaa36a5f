/*
 * Converts Info structs, a host string and a short port, to and from CDR streams and Any values.
 * read and write handle host then port, the same order type() declares. insert and extract go
 * through those two methods, with type() building the struct TypeCode once and caching it in
 * typeCode_.
 */
package com.veltania.CosNaming.Database;

public final class InfoHelper
{
    public static void
    insert(org.omg.CORBA.Any any, com.veltania.CosNaming.Database.Info that)
    {
        // The value is encoded, then read back into the Any under type(), so the Any carries both
        // data and TypeCode.
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out, that);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        any.read_value(in, type());
    }
    
    public static com.veltania.CosNaming.Database.Info
    extract(org.omg.CORBA.Any any)
    {
        // A TypeCode mismatch raises BAD_OPERATION before decoding.
        if(!any.type().equal(type()))
            throw new org.omg.CORBA.BAD_OPERATION();
        
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        
        
        return com.veltania.CosNaming.Database.InfoHelper.read(in);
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
            members[0].name = "host";
            members[0].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_string);

            
            members[1] = new org.omg.CORBA.StructMember();
            members[1].name = "port";
            // tk_short is the 16-bit signed IDL short, matching read_short and write_short, so
            // port is carried in the range -32768 to 32767.
            members[1].type = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_short);

            typeCode_ = orb.create_struct_tc(id(), "Info", members);
            
        }

        return typeCode_;
    }

    public static String
    id()
    {
        return "IDL:ooc.com/CosNaming/Database/Info:1.0";
    }

    
    public static com.veltania.CosNaming.Database.Info
    read(org.omg.CORBA.portable.InputStream in)
    {
        com.veltania.CosNaming.Database.Info value = new com.veltania.CosNaming.Database.Info();
        // Host first, then port, mirroring write.
        value.host = in.read_string();
        value.port = in.read_short();
        return value;
    }

    public static void
    write(org.omg.CORBA.portable.OutputStream out, com.veltania.CosNaming.Database.Info value)
    {
        out.write_string(value.host);
        out.write_short(value.port);
    }
}
