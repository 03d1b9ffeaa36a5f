package com.veltania.Util.CORBA;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Creates the application's ORB and keeps it for the helpers that are given none
 * (EnterIORDialog, IORStatusBar).
 */
public final class ORBManager {

    private static ORB orb_;

    private ORBManager() {
    }

    public static ORB init(String[] args, Properties props) {
        orb_ = ORB.init(args, props);
        return orb_;
    }

    public static ORB getORB() {
        return orb_;
    }
}
