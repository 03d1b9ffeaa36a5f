package com.veltania.CosNaming.Database;

/**
 * Journal record of the host and port the journal belongs to.
 */
public final class Info
{
    public String host;
    public short port;

    public Info()
    {
    }

    public Info(String host, short port)
    {
        this.host = host;
        this.port = port;
    }
}
