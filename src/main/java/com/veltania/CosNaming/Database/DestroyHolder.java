package com.veltania.CosNaming.Database;

public final class DestroyHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Lets one Destroy travel as a Streamable; _read, _write and _type each delegate to
     * DestroyHelper.
     */
    public DestroyHolder()
    {
    }

    public DestroyHolder(com.veltania.CosNaming.Database.Destroy initial)
    {
        value = initial;
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in)
    {
        value = com.veltania.CosNaming.Database.DestroyHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out)
    {
        com.veltania.CosNaming.Database.DestroyHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return com.veltania.CosNaming.Database.DestroyHelper.type();
    }
    
    /**
     * Null until given by the constructor or replaced by _read.
     */
    public com.veltania.CosNaming.Database.Destroy value;
}
