/*
 * Converts Unbind structs, a NamingContext reference plus a Name, to and from CDR streams and Any
 * values. read and write process nc then name through NamingContextHelper and NameHelper, matching
 * the member order type() declares. insert and extract build on read and write, and type() creates
 * the struct TypeCode once and caches it in typeCode_.
 */
package com.veltania.CosNaming.Database;

public final class UnbindHelper
{
    public static void
    insert(org.omg.CORBA.Any any, com.veltania.CosNaming.Database.Unbind that)
    {
        // Encodes into the Any's own stream and reads back under type(), leaving the Any holding
        // the struct and its TypeCode.
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out, that);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        any.read_value(in, type());
    }
    
    public static com.veltania.CosNaming.Database.Unbind
    extract(org.omg.CORBA.Any any)
    {
        // Any other TypeCode is rejected with BAD_OPERATION.
        if(!any.type().equal(type()))
            throw new org.omg.CORBA.BAD_OPERATION();
        
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        
        
        return com.veltania.CosNaming.Database.UnbindHelper.read(in);
    }
    
    private static org.omg.CORBA.TypeCode typeCode_;
    
    public static org.omg.CORBA.TypeCode
    type()
    {
        // Built only on the first call; afterwards typeCode_ is returned as is.
        if(typeCode_ == null)
        {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[2];

            members[0] = new org.omg.CORBA.StructMember();
            members[0].name = "nc";
            members[0].type = org.omg.CosNaming.NamingContextHelper.type();

            
            members[1] = new org.omg.CORBA.StructMember();
            members[1].name = "name";
            members[1].type = org.omg.CosNaming.NameHelper.type();

            typeCode_ = orb.create_struct_tc(id(), "Unbind", members);
            
        }

        return typeCode_;
    }

    public static String
    id()
    {
        return "IDL:ooc.com/CosNaming/Database/Unbind:1.0";
    }

    
    public static com.veltania.CosNaming.Database.Unbind
    read(org.omg.CORBA.portable.InputStream in)
    {
        com.veltania.CosNaming.Database.Unbind value = new com.veltania.CosNaming.Database.Unbind();
        // nc must be read before name because write emits them in that order.
        value.nc = org.omg.CosNaming.NamingContextHelper.read(in);
        value.name = org.omg.CosNaming.NameHelper.read(in);
        return value;
    }

    public static void
    write(org.omg.CORBA.portable.OutputStream out, com.veltania.CosNaming.Database.Unbind value)
    {
        org.omg.CosNaming.NamingContextHelper.write(out, value.nc);
        org.omg.CosNaming.NameHelper.write(out, value.name);
    }
}
