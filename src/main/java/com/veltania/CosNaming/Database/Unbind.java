package com.veltania.CosNaming.Database;

/**
 * Journal record of a binding removed from the naming context nc.
 */
public final class Unbind
{
    public org.omg.CosNaming.NamingContext nc;
    public org.omg.CosNaming.NameComponent[] name;

    public Unbind()
    {
    }

    public Unbind(org.omg.CosNaming.NamingContext nc,
                  org.omg.CosNaming.NameComponent[] name)
    {
        this.nc = nc;
        this.name = name;
    }
}
