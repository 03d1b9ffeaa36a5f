// Stand-in for the ORB library's base class of local objects (that library can't be had).
package com.veltania.CORBA;

public abstract class LocalObject extends org.omg.CORBA.LocalObject
{
}
