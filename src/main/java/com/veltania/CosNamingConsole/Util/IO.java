package com.veltania.CosNamingConsole.Util;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNamingConsole.GUI.WindowFactory;
import com.veltania.Util.MessageLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;

/**
 * A context's bindings in a .ctx file, one a line, fields separated by tabs:
 * <pre>
 * NamingContext  id  kind          (first line: the saved context's own name)
 * O  id  kind  IOR                 (an object)
 * C  id  kind                      (a context; its bindings follow, up to its E line)
 * E
 * </pre>
 */
public final class IO {

    private static final String header_ = "NamingContext";

    private IO() {
    }

    public static void save(ORB orb, File file, NamingContext nc, Binding binding, MessageLogger logger)
            throws IOException {
        ExtendedBinding[] all = BindingUtil.getBindingsFromContext(nc);
        PrintWriter out = new PrintWriter(new FileWriter(file));
        try {
            NameComponent c = binding.binding_name[0];
            out.println(header_ + "\t" + c.id + "\t" + c.kind);
            write(orb, out, all, logger);
            if (out.checkError())
                throw new IOException(file.getName());
        } finally {
            out.close();
        }
    }

    private static void write(ORB orb, PrintWriter out, ExtendedBinding[] all, MessageLogger logger) {
        for (int i = 0; i < all.length; i++) {
            NameComponent c = all[i].binding_name[0];
            try {
                if (all[i].ncOrObj.discriminator() == BindingType.ncontext) {
                    ExtendedBinding[] sub = BindingUtil.getBindingsFromContext(all[i].ncOrObj.nc());
                    out.println("C\t" + c.id + "\t" + c.kind);
                    write(orb, out, sub, logger);
                    out.println("E");
                } else {
                    out.println("O\t" + c.id + "\t" + c.kind + "\t" + orb.object_to_string(all[i].ncOrObj.obj()));
                }
            } catch (SystemException ex) {
                logger.printException(ex, BindingUtil.getFullName(all[i]));
            }
        }
    }

    /**
     * Binds the file's bindings into nc. A binding that can't be made is logged in the error
     * window and skipped (a context with its contents); false is returned then.
     */
    public static boolean load(ORB orb, File file, NamingContext nc) throws FileNotFoundException, IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line = in.readLine();
            if (line == null || !line.startsWith(header_ + "\t"))
                throw new IOException(file.getName() + ": not a naming context file");
            return read(orb, in, nc);
        } finally {
            in.close();
        }
    }

    /**
     * Reads bindings up to an E line or the end; nc null skips them.
     */
    private static boolean read(ORB orb, BufferedReader in, NamingContext nc) throws IOException {
        MessageLogger logger = WindowFactory.getErrorWindowInstance().getLogger();
        boolean ok = true;
        String line;
        while ((line = in.readLine()) != null && !line.equals("E")) {
            String[] f = line.split("\t", -1);
            if (f.length < 3 || !(f[0].equals("C") || f[0].equals("O") && f.length == 4))
                throw new IOException("bad line: " + line);
            NameComponent[] name = { new NameComponent(f[1], f[2]) };
            NamingContext sub = null;
            try {
                if (nc != null) {
                    if (f[0].equals("C"))
                        sub = nc.bind_new_context(name);
                    else
                        nc.bind(name, orb.string_to_object(f[3]));
                }
            } catch (UserException ex) {
                logger.printException(ex, f[1]);
                ok = false;
            } catch (SystemException ex) {
                logger.printException(ex, f[1]);
                ok = false;
            }
            if (f[0].equals("C"))
                ok &= read(orb, in, sub);
        }
        return ok;
    }
}
