/*
 * Lets a single Bind be read, written and typed through the Streamable interface, with each call
 * handed to BindHelper.
 */
package com.veltania.CosNaming.Database;

public final class BindHolder
    implements org.omg.CORBA.portable.Streamable
{
    public BindHolder()
    {
    }

    public BindHolder(com.veltania.CosNaming.Database.Bind initial)
    {
        value = initial;
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in)
    {
        value = com.veltania.CosNaming.Database.BindHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out)
    {
        com.veltania.CosNaming.Database.BindHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return com.veltania.CosNaming.Database.BindHelper.type();
    }
    
    /**
     * Null until set by the one-argument constructor or replaced by _read.
     */
    public com.veltania.CosNaming.Database.Bind value;
}
