// Stand-in for the ORB's SSL layer's BadKey exception (that layer can't be had).
package com.veltania.FSSL.ManagerPackage;

public final class BadKey extends org.omg.CORBA.UserException
{
}
