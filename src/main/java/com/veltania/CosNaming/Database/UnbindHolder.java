package com.veltania.CosNaming.Database;

public final class UnbindHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Lets one Unbind travel as a Streamable; _read, _write and _type each delegate to
     * UnbindHelper.
     */
    public UnbindHolder()
    {
    }

    public UnbindHolder(com.veltania.CosNaming.Database.Unbind initial)
    {
        value = initial;
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in)
    {
        value = com.veltania.CosNaming.Database.UnbindHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out)
    {
        com.veltania.CosNaming.Database.UnbindHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return com.veltania.CosNaming.Database.UnbindHelper.type();
    }
    
    /**
     * Null until given by the constructor or replaced by _read.
     */
    public com.veltania.CosNaming.Database.Unbind value;
}
