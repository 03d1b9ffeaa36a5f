// Stand-in for the ORB's SSL layer's BadCipher exception (that layer can't be had).
package com.veltania.FSSL.ManagerPackage;

public final class BadCipher extends org.omg.CORBA.UserException
{
}
