/*
 * Carries the fields of one bind journal entry: whether it was a rebind, the naming context, the
 * name, the bound context or object, and a timestamp.
 */
package com.veltania.CosNaming.Database;

/**
 * Journal record of a binding made in the naming context nc.
 */
public final class Bind
{
    public boolean rebind;
    public org.omg.CosNaming.NamingContext nc;
    public org.omg.CosNaming.NameComponent[] name;
    /**
     * Holds the bound target itself, a union of a context or an object, not only its kind.
     */
    public com.veltania.CosNaming.OBNamingContextPackage.NcOrObj type;
    public int timestamp;

    public Bind()
    {
    }

    public Bind(boolean rebind,
                org.omg.CosNaming.NamingContext nc,
                org.omg.CosNaming.NameComponent[] name,
                com.veltania.CosNaming.OBNamingContextPackage.NcOrObj type,
                int timestamp)
    {
        this.rebind = rebind;
        this.nc = nc;
        this.name = name;
        this.type = type;
        this.timestamp = timestamp;
    }
}
