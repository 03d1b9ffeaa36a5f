package com.veltania.CosNaming.Database;

/**
 * Journal record of the journal format version.
 */
public final class Version
{
    public String ver;

    public Version()
    {
    }

    public Version(String ver)
    {
        this.ver = ver;
    }
}
