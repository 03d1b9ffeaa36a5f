/*
 * Starts the naming console. It points the CORBA ORB class properties at a specific
 * implementation, parses the command-line options and initializes the ORB and BOA. It then
 * installs two policy overrides and locates a naming service from a file, the initial references,
 * or a built-in NamingContext run on its own thread. It then opens ClientWindow on that service
 * and hands the main thread to BOA.impl_is_ready.
 */
package com.veltania.CosNamingConsole;

import com.veltania.CosNaming.NamingContext;
import com.veltania.Util.BooleanOption;
import com.veltania.Util.CORBA.GUI.MessageDialog;
import com.veltania.Util.CORBA.ORBManager;
import com.veltania.Util.AppHelper;
import com.veltania.Util.GUI.GUIOptionFilter;
import com.veltania.Util.OptionException;
import com.veltania.Util.StringOption;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.omg.CORBA.Any;
import org.omg.CORBA.BOA;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.PolicyManagerHelper;
import org.omg.CORBA.PolicyManagerPackage.InvalidPolicies;
import org.omg.CORBA.SystemException;

public final class Main {

    static final String bundle_ = "com.veltania.CosNamingConsole.Util.AppResources";

    static final String serviceName_ = "NameService";

    public static void main(String[] argv) {

        Properties props = System.getProperties();

        // These properties are written back with System.setProperties and passed to
        // ORBManager.init below, so they must be set before the ORB is created.
        props.put("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
        props.put("org.omg.CORBA.ORBSingletonClass",
                "com.veltania.CORBA.ORBSingleton");

        System.setProperties(props);

        GUIOptionFilter filter = new GUIOptionFilter();
        BooleanOption helpOption = new BooleanOption('h', "help");
        BooleanOption iorOption = new BooleanOption('i', "ior");
        BooleanOption builtInOption = new BooleanOption('b', "built-in");
        BooleanOption noUpdatesOption = new BooleanOption('n', "no-updates");
        StringOption fileOption = new StringOption('f', "file");

        filter.addOption(helpOption);
        filter.addOption(iorOption);
        filter.addOption(builtInOption);
        filter.addOption(noUpdatesOption);
        filter.addOption(fileOption);

        // The resource bundle must be loaded before parsing, because usage() reads its text
        // through AppHelper.
        AppHelper.init(bundle_);

        String[] args = null;

        try {
            // On a bad option, the error is printed and usage() exits with status 1, so args is
            // never null past this point.
            args = filter.parse(argv);
        } catch (OptionException ex) {
            System.err.println("Error: " + ex.getMessage());
            System.err.println();
            usage();
        }

        if (helpOption.isDefined())
            usage();

        ORB orb = null;
        BOA boa = null;
        org.omg.CORBA.Object ns = null;

        try {
            orb = ORBManager.init(args, props);
            boa = ((com.veltania.CORBA.ORB) orb).BOA_init(args, props);

            // These two values feed the policies created below. The numeric policy types are
            // passed as they stand.
            Any any = orb.create_any();
            any.insert_boolean(true);

            Any timeout = orb.create_any();
            timeout.insert_long(5000);

            Policy[] policies = new Policy[2];

            // Failure to resolve the policy manager or to create or install a policy is ignored,
            // and startup continues without the overrides.
            try {
                policies[0] = ((com.veltania.CORBA.ORB) orb).create_policy(4, any);

                policies[1] = ((com.veltania.CORBA.ORB) orb).create_policy(5, timeout);

                PolicyManagerHelper.narrow(
                        orb.resolve_initial_references("ORBPolicyManager"))
                        .add_policy_overrides(policies);
            } catch (InvalidName ex) {
            } catch (PolicyError ex) {
            } catch (InvalidPolicies ex) {
            }

            if (fileOption.isDefined()) {

                try {
                    // The first line of the file is taken as the stringified object reference. A
                    // read error prints the trace and exits with status 1.
                    FileReader fr = new FileReader(fileOption.getValue());
                    BufferedReader br = new BufferedReader(fr);

                    String ior = br.readLine();
                    fr.close();

                    ns = orb.string_to_object(ior);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    System.exit(1);
                }

            } else if (!builtInOption.isDefined()) {
                try {
                    ns = orb.resolve_initial_references(serviceName_);
                } catch (InvalidName ex) {
                }
            }

            // Starts as true so that a null ns skips the liveness check and is handled by the
            // built-in fallback below.
            boolean isAlive = true;

            if (ns != null) {
                try {
                    // A reference that reports it does not exist, or that fails with COMM_FAILURE,
                    // is treated as unreachable.
                    isAlive = !ns._non_existent();
                } catch (COMM_FAILURE f) {
                    isAlive = false;
                }
                if (!isAlive) {
                    // Any answer from the dialog other than 0 ends the program with status 0.
                    if (MessageDialog.showConfirm(null,
                            "Couldn't access Naming Service.\nUse built-in Naming Service?") != 0) {
                        System.exit(0);
                    }
                }
            } else if (!builtInOption.isDefined()) {
                if (MessageDialog
                        .showConfirm(null,
                                "Couldn't find any Naming Service.\nUse built-in Naming Service?") != 0) {
                    System.exit(0);
                }
            }

            // Covers both a missing and an unreachable service. The built-in context is a Runnable
            // and is started on its own thread.
            if ((ns == null) || (!isAlive)) {
                ns = new NamingContext(orb, boa);
                new Thread((NamingContext) ns).start();
            }

            if ((iorOption.isDefined()) && (ns != null)) {
                // The service reference is printed to standard output so other processes can use
                // it.
                System.out.println(orb.object_to_string(ns));
            }

            // The no-updates flag is static on ClientWindow and must be set before the window is
            // constructed.
            ClientWindow.setNoUpdates(noUpdatesOption.isDefined());
            new ClientWindow(new Point(100, 100), orb, ns);

            // The BOA keeps the main thread to service requests, including those to the built-in
            // naming context.
            boa.impl_is_ready(null);

        } catch (SystemException ex) {
            ex.printStackTrace();
            System.exit(1);
        }

    }

    /**
     * Shows the message in a warning dialog with a single OK button, then exits with status 1.
     */
    private static void showError(String message) {

        Object[] options = { "OK" };

        JOptionPane.showOptionDialog(null, message, "Warning",
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
                options, options[0]);

        System.exit(1);
    }

    private static void usage() {

        System.out.println(AppHelper.getString("UsageKey"));
        // Exits with status 1 even when the usage text was requested with the help option.
        System.exit(1);
    }

}
