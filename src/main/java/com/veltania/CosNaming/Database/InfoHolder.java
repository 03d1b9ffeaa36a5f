package com.veltania.CosNaming.Database;

public final class InfoHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Lets one Info travel as a Streamable; each Streamable call is passed to InfoHelper.
     */
    public InfoHolder()
    {
    }

    public InfoHolder(com.veltania.CosNaming.Database.Info initial)
    {
        value = initial;
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in)
    {
        value = com.veltania.CosNaming.Database.InfoHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out)
    {
        com.veltania.CosNaming.Database.InfoHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return com.veltania.CosNaming.Database.InfoHelper.type();
    }
    
    /**
     * Null until given by the constructor or replaced by _read.
     */
    public com.veltania.CosNaming.Database.Info value;
}
