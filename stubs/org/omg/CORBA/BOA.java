// Stand-in for the OMG Basic Object Adapter interface, which the OMG API jar served here lacks.
package org.omg.CORBA;

public interface BOA
{
    // Serves requests; blocks until the ORB is shut down.
    void impl_is_ready(org.omg.CORBA.Object impl);
}
