// Stand-in for the ORB library's policy manager interface, which the OMG API jar served here
// lacks. The GlassFish ORB offers no ORBPolicyManager initial reference, so callers get
// InvalidName before they could use one.
package org.omg.CORBA;

public interface PolicyManager extends org.omg.CORBA.Object
{
    void add_policy_overrides(Policy[] policies)
        throws org.omg.CORBA.PolicyManagerPackage.InvalidPolicies;
}
