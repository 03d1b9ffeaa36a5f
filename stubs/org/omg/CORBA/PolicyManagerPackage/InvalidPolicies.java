// Stand-in for the policy manager's exception (see org.omg.CORBA.PolicyManager).
package org.omg.CORBA.PolicyManagerPackage;

public final class InvalidPolicies extends org.omg.CORBA.UserException
{
    public short[] indices;
}
