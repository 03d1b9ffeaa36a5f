// Stand-in for the helper of the ORB library's policy manager (see PolicyManager).
package org.omg.CORBA;

public final class PolicyManagerHelper
{
    public static PolicyManager narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null || obj instanceof PolicyManager)
            return (PolicyManager)obj;
        throw new BAD_PARAM();
    }
}
