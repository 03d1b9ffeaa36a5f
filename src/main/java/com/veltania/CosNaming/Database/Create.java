package com.veltania.CosNaming.Database;

/**
 * Journal record of a naming context created under key.
 */
public final class Create
{
    public String key;
    public int timestamp;

    public Create()
    {
    }

    public Create(String key, int timestamp)
    {
        this.key = key;
        this.timestamp = timestamp;
    }
}
