// Stand-in for the ORB library's singleton ORB (that library can't be had): GlassFish's.
package com.veltania.CORBA;

public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton
{
}
