// Stand-in for the ORB library's hex converter (that library can't be had):
// each octet becomes two hex digits, and back.
package com.veltania.CORBA;

public final class HexConverter
{
    private static final byte[] digits_ = "0123456789abcdef".getBytes();

    public static byte[] octetsToAsciiBytes(byte[] octets, int count)
    {
        byte[] ascii = new byte[count * 2];
        for (int i = 0; i < count; i++)
        {
            ascii[2 * i] = digits_[(octets[i] >> 4) & 0xf];
            ascii[2 * i + 1] = digits_[octets[i] & 0xf];
        }
        return ascii;
    }

    public static byte[] asciiToOctets(String ascii)
    {
        byte[] octets = new byte[ascii.length() / 2];
        for (int i = 0; i < octets.length; i++)
            octets[i] = (byte)Integer.parseInt(ascii.substring(2 * i, 2 * i + 2), 16);
        return octets;
    }
}
