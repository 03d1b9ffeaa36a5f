package com.veltania.CosNaming.Database;

/**
 * Journal record of a destroyed naming context.
 */
public final class Destroy
{
    public org.omg.CosNaming.NamingContext nc;

    public Destroy()
    {
    }

    public Destroy(org.omg.CosNaming.NamingContext nc)
    {
        this.nc = nc;
    }
}
