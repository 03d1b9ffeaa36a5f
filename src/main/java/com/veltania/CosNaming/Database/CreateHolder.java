package com.veltania.CosNaming.Database;

public final class CreateHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Lets one Create travel as a Streamable; _read, _write and _type each delegate to
     * CreateHelper.
     */
    public CreateHolder()
    {
    }

    public CreateHolder(com.veltania.CosNaming.Database.Create initial)
    {
        value = initial;
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in)
    {
        value = com.veltania.CosNaming.Database.CreateHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out)
    {
        com.veltania.CosNaming.Database.CreateHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return com.veltania.CosNaming.Database.CreateHelper.type();
    }
    
    /**
     * Null until given by the constructor or replaced by _read.
     */
    public com.veltania.CosNaming.Database.Create value;
}
