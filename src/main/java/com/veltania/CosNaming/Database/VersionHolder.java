package com.veltania.CosNaming.Database;

public final class VersionHolder
    implements org.omg.CORBA.portable.Streamable
{
    /**
     * Lets one Version travel as a Streamable; _read, _write and _type each delegate to
     * VersionHelper.
     */
    public VersionHolder()
    {
    }

    public VersionHolder(com.veltania.CosNaming.Database.Version initial)
    {
        value = initial;
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in)
    {
        value = com.veltania.CosNaming.Database.VersionHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out)
    {
        com.veltania.CosNaming.Database.VersionHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return com.veltania.CosNaming.Database.VersionHelper.type();
    }
    
    /**
     * Null until given by the constructor or replaced by _read.
     */
    public com.veltania.CosNaming.Database.Version value;
}
