// Stand-in for the ORB library's CDR output stream (that library can't be had):
// a GlassFish CDR encapsulation on the ORB the program initialised.
package com.veltania.CORBA;

import com.sun.corba.ee.impl.encoding.EncapsOutputStream;

public final class OutputStream extends EncapsOutputStream
{
    public OutputStream()
    {
        super(ORB.current());
    }

    // Writes the byte-order flag that starts an encapsulation.
    public void _OB_writeEndian()
    {
        putEndian();
    }

    public byte[] _OB_buffer()
    {
        return toByteArray();
    }

    public int _OB_count()
    {
        return getIndex();
    }
}
