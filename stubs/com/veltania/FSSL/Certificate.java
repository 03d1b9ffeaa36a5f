// Stand-in for the ORB's SSL layer's certificate, a local object (that layer can't be had).
package com.veltania.FSSL;

public interface Certificate extends org.omg.CORBA.Object
{
    boolean is_signed_by(Certificate cert);

    String issuer_DN();

    String subject_DN();
}
