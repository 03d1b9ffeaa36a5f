package com.veltania.Util.CORBA;

import org.omg.CORBA.ORB;

/**
 * The client policies of an ORB. Main sets the ORB's policy overrides itself, so this only holds
 * the ORB.
 */
public final class Policies {

    private final ORB orb_;

    public Policies(ORB orb) {
        orb_ = orb;
    }
}
