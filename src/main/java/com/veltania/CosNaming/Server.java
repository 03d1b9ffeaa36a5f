/*
 * Starts the naming service process: it installs the veltania ORB classes as the system ORB,
 * initializes the ORB and then the BOA, and removes each layer's options from the argument array
 * in turn. Settings come first from ooc.naming.* properties and then from command-line flags,
 * which override them, and both are checked before any service object is built. When a database
 * file is given, a NamingDatabase and a periodic Logger share one Hashtable of contexts with the
 * root NamingContext, and the Logger runs until the BOA event loop returns. Option and setup
 * errors end the process with status 1.
 */
package com.veltania.CosNaming;

import com.veltania.CORBA.BOA;

import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.SystemException;

public final class Server
{
    /**
     * Prints the option summary to standard error; callers exit right after, with 0 for --help and
     * 1 after a parse error.
     */
    static void
    usage(String appName)
    {
        System.err.println("Usage:");
        System.err.println(appName + " [options]\n" +
                           "\n" +
                           "Options:\n" +
                           "-h, --help             Show this message.\n" +
                           "-v, --version          Show Naming Service version.\n" +
                           "-i, --ior              Print IOR on standard output.\n" +
                           "-n, --no-updates       No automatic updates with ORBacus Names.\n" +
                           "-s, --start            Run for the first time.\n" +
                           "-d, --database FILE    Use FILE as the database.\n" +
                           "-t, --timeout MINS     Purge the database every MINS minutes.\n" +
                           "                       (The default is 5 minutes.)\n");
    }

    public static void
    main(String[] args)
    {
        // Naming the veltania ORB and singleton classes before ORB.init is what makes init create
        // them, and the casts to com.veltania.CORBA.ORB below depend on it.
        Properties properties = System.getProperties();
        properties.put("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
        properties.put("org.omg.CORBA.ORBSingletonClass",
                       "com.veltania.CORBA.ORBSingleton");
        System.setProperties(properties);

        try
        {
            String appName = "com.veltania.CosNaming.Server";

            //
            // Initialize ORB.
            //
            ORB orb = ORB.init(args, properties);

            //
            // Remove the ORB options from the command line.
            //
            args = ((com.veltania.CORBA.ORB)orb).filter_options(args);

            //
            // Get the initial NameService reference, if there is one.
            //
            String objName = "NameService";
            // A missing initial NameService reference is not an error: oref stays null and is
            // passed as null to set_iiop_port_from_object.
            org.omg.CORBA.Object oref = null;
            try
            {
                oref = orb.resolve_initial_references(objName);
            }
            catch (InvalidName ex)
            {
                //
                // Ignored; the reference stays null.
                //
            }

            //
            // Take the IIOP port from the initial reference. This has
            // to happen before the BOA is initialized.
            //
            BOA.set_iiop_port_from_object(oref);

            //
            // Create BOA and filter options.
            //
            BOA boa = (BOA)((com.veltania.CORBA.ORB)orb).BOA_init(args, properties);

            //
            // Set the Concurrency Model for the server-side
            //
            com.veltania.CORBA.ORB.conc_model(com.veltania.CORBA.ORB.ConcModel.ConcModelThreaded);

            //
            // Use thread-per-request unless a thread pool or
            // thread-per-request model is already set
            //
            BOA.ConcModel cm = BOA.conc_model();
            if (cm != BOA.ConcModel.ConcModelThreadPool && 
                cm != BOA.ConcModel.ConcModelThreadPerRequest)
            {
                BOA.conc_model(BOA.ConcModel.ConcModelThreadPerRequest);
            }

            // BOA options must be removed before the option loop, since any that start with "-"
            // would otherwise be reported as unknown and end the process.
            args = boa.filter_options(args);

            //
            // Parse ooc.naming.* properties.
            //
            boolean noUpdates = false;
            boolean first = false;
            int sleep = 5;              // timeout in minutes
            String databaseFile = null;
            boolean displayRootIOR = false;
            com.veltania.CORBA.Properties props = com.veltania.CORBA.Properties.instance();
            // Only keys with the ooc.naming. prefix are seen here; an unrecognized key just prints
            // a warning and the loop goes on.
            String[] keys = props.getKeys("ooc.naming.");
            for (int i = 0; i < keys.length; i++)
            {
                String key = keys[i];
                String value = props.getProperty(key);
                if (key.equals("ooc.naming.database"))
                {
                    databaseFile = value;
                }
                else if (key.equals("ooc.naming.timeout"))
                {
                    try
                    {
                        // A non-numeric value exits at once; zero or a negative number parses here
                        // and is rejected only by the check after the command line.
                        sleep = Integer.parseInt(value);
                    }
                    catch (NumberFormatException ex)
                    {
                        System.err.println("Invalid value for ooc.naming.timeout");
                        System.exit(1);
                    }
                }
                else if (key.equals("ooc.naming.no_updates"))
                {
                    // Only "true" in any letter case or exactly "1" turns updates off; any other
                    // value, such as "yes", sets noUpdates back to false.
                    noUpdates = value.toLowerCase().equals("true") || value.equals("1");
                }
                else
                {
                    System.err.println(appName + ": `" + key + "': " +
                                       "unknown property");
                }
            }

            //
            // Parse command line options. Command line options override
            // properties.
            //
            int index;
            // The loop stops at the first argument not starting with "-", so that argument and all
            // after it are ignored; flags override properties because this loop runs second.
            for (index = 0; index < args.length; ++index)
            {
                if (!args[index].startsWith("-"))
                {
                    break;
                }
                if (args[index].equals("--help") || args[index].equals("-h"))
                {
                    usage(appName);
                    System.exit(0);
                }
                else if (args[index].equals("--version") ||
                    args[index].equals("-v"))
                {
                    System.err.println("ORBacus Naming Service 3.3");
                    System.exit(0);
                }
                else if (args[index].equals("--ior") || args[index].equals("-i"))
                {
                    displayRootIOR = true;
                }
                else if (args[index].equals("--no-updates") || args[index].equals("-n"))
                {
                    noUpdates = true;
                }
                else if (args[index].equals("--timeout") || args[index].equals("-t"))
                {
                    // The pre-increment moves index onto the option's value, so args[index - 1] is
                    // the option itself; for args {"-t"} index becomes 1, equal to the length, and
                    // the process exits.
                    if (++index >= args.length)
                    {
                        System.err.println(
                            appName + ": " + args[index - 1] + " expects argument");
                        usage(appName);
                        System.exit(1);
                    }
                    try
                    {
                        sleep = Integer.parseInt(args[index]);
                    }
                    catch (NumberFormatException ex)
                    {
                        System.err.println(
                            appName + ": " + args[index - 1] + " expects a number");
                        usage(appName);
                        System.exit(1);
                    }
                }
                else if (args[index].equals("--database") || args[index].equals("-d"))
                {
                    if (++index >= args.length)
                    {
                        System.err.println(
                            appName + ": " + args[index - 1] + " expects argument");
                        usage(appName);
                        System.exit(1);
                    }
                    databaseFile = args[index];
                }
                else if (args[index].equals("--start") || args[index].equals("-s"))
                {
                    first = true;
                }
                else
                {
                    System.err.println(appName + ": unknown option `" +
                                       args[index] + "'\n");
                    usage(appName);
                    System.exit(1);
                }
            }

            // Checked after both sources, so a zero or negative timeout from either a property or
            // -t stops the process before any service object exists.
            if (sleep <= 0)
            {
                System.err.println(appName + ": timeout value must be > 0");
                System.exit(1);
            }

            // Without a file no NamingDatabase is built, so --start alone is rejected instead of
            // silently ignored.
            if (first && databaseFile == null)
            {
                System.err.println(appName +
                                   ": --start (-s) requires the the " +
                                   "--database (-d) option");
                System.exit(1);
            }

            // The IOR flag is only stored here, as the string "true" or "false" in the shared
            // Properties instance.
            props.setProperty("ooc.naming.display_root_ior",
                              displayRootIOR ? "true" : "false");

            //
            // Table shared by the database and the naming contexts.
            //
            Hashtable ncs = new Hashtable(63);
            
            NamingDatabase database = null;
            Logger logger = null;
            if (databaseFile != null)
            {
                database = new NamingDatabase(boa, orb, databaseFile, ncs,
                                              noUpdates, first);
                // Logger takes the interval in seconds: the default 5 minutes becomes 5 * 60 =
                // 300. It starts before impl_is_ready so it runs alongside request handling.
                logger = new Logger(database, sleep * 60);
                logger.start();
            }

            // The root context is created on a first run or when there is no database; with a
            // database and no --start, none is created here.
            if (first || databaseFile == null)
            {
                new NamingContext(orb, database, ncs,
                                  "NameService", noUpdates);
            }

            //
            // Run the server.
            //
            boa.impl_is_ready(null);

            //
            // Stop the logger
            //
            if (logger != null)
            {
                // impl_is_ready blocks while requests are served, so the logger is halted only
                // after it returns.
                logger.halt();
            }
        }
        catch (org.omg.CORBA.SystemException ex)
        {
            // A CORBA system exception from setup or the event loop ends the process with status
            // 1; a normal return reaches exit(0).
            ex.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
}
