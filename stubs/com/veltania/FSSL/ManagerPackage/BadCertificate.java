// Stand-in for the ORB's SSL layer's BadCertificate exception (that layer can't be had).
package com.veltania.FSSL.ManagerPackage;

public final class BadCertificate extends org.omg.CORBA.UserException
{
}
