// Stand-in for the ORB library's CDR input stream (that library can't be had):
// a GlassFish CDR encapsulation on the ORB the program initialised, so that references read
// from it to objects served here come back as the servants themselves.
package com.veltania.CORBA;

import com.sun.corba.ee.impl.encoding.EncapsInputStream;

public final class InputStream extends EncapsInputStream
{
    public InputStream(byte[] data)
    {
        super(ORB.current(), data, data.length);
    }

    // Reads the byte-order flag that starts an encapsulation and reads the rest in that order.
    public void _OB_readEndian()
    {
        consumeEndian();
    }
}
