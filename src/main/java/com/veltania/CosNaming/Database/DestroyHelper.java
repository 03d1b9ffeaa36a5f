/*
 * Encodes and decodes Destroy structs, whose single member is a NamingContext reference handled
 * entirely by NamingContextHelper. insert and extract pass through write and read, and type()
 * lazily builds and caches the one-member struct TypeCode that both Any methods rely on.
 */
package com.veltania.CosNaming.Database;

public final class DestroyHelper
{
    public static void
    insert(org.omg.CORBA.Any any, com.veltania.CosNaming.Database.Destroy that)
    {
        // Round-trips the value through a stream so the Any stores it together with type().
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        write(out, that);
        org.omg.CORBA.portable.InputStream in = out.create_input_stream();
        any.read_value(in, type());
    }
    
    public static com.veltania.CosNaming.Database.Destroy
    extract(org.omg.CORBA.Any any)
    {
        // Rejects an Any of any other TypeCode with BAD_OPERATION.
        if(!any.type().equal(type()))
            throw new org.omg.CORBA.BAD_OPERATION();
        
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        
        
        return com.veltania.CosNaming.Database.DestroyHelper.read(in);
    }
    
    private static org.omg.CORBA.TypeCode typeCode_;
    
    public static org.omg.CORBA.TypeCode
    type()
    {
        // Created once; later calls reuse typeCode_.
        if(typeCode_ == null)
        {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[1];

            members[0] = new org.omg.CORBA.StructMember();
            members[0].name = "nc";
            members[0].type = org.omg.CosNaming.NamingContextHelper.type();

            typeCode_ = orb.create_struct_tc(id(), "Destroy", members);
            
        }

        return typeCode_;
    }

    public static String
    id()
    {
        return "IDL:ooc.com/CosNaming/Database/Destroy:1.0";
    }

    
    public static com.veltania.CosNaming.Database.Destroy
    read(org.omg.CORBA.portable.InputStream in)
    {
        com.veltania.CosNaming.Database.Destroy value = new com.veltania.CosNaming.Database.Destroy();
        // The whole payload is the object reference, so reading consumes only what
        // NamingContextHelper.write produced.
        value.nc = org.omg.CosNaming.NamingContextHelper.read(in);
        return value;
    }

    public static void
    write(org.omg.CORBA.portable.OutputStream out, com.veltania.CosNaming.Database.Destroy value)
    {
        org.omg.CosNaming.NamingContextHelper.write(out, value.nc);
    }
}
