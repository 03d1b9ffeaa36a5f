/*
 * Each test starts the naming server as a child JVM through server(), then waits for it either to
 * print its root IOR (ior()) or to exit (exit()), and uses it through the one client ORB created
 * in client(). The fields out and err always belong to the most recently started process. Every
 * process started is recorded and force-killed after the test. persistentService and
 * journalRefusals call kill() themselves so they can restart on the same port and journal.
 * compaction alone builds the database and root context in-process on a second ORB, then checks
 * the result through a server process.
 */
package com.veltania.CosNaming;

import static org.junit.Assert.*;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.*;
import org.omg.CosNaming.NamingContextPackage.*;

// The naming service as its users run it: Server in a process of its own, used through a client ORB.
public class ServerTest
{
    /**
     * Each test gets a fresh directory, deleted afterwards, that holds the journals and the
     * captured server output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all tests: created once in client() and shut down once in shutdown().
     */
    private static ORB orb;
    /**
     * Every process started during the current test, so kill() can stop them.
     */
    private final List<Process> servers = new ArrayList<>();
    /**
     * Replaced by each call to server(), so read(err) sees only the latest process's messages.
     */
    private File out, err;

    /**
     * Lets expect() take lambdas that throw checked exceptions, which Runnable cannot do.
     */
    interface Call
    {
        void run() throws Exception;
    }

    // Listener on the client side: records the operations of the callbacks.
    static class Listener extends org.omg.CORBA.DynamicImplementation
    {
        /**
         * Synchronized because the ORB's threads add to the list while the test thread reads its
         * size.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public String[] _ids()
        {
            // Reporting the BindingListener repository id makes the server see this servant as a
            // BindingListener.
            return new String[] { BindingListenerHelper.id() };
        }

        public void invoke(org.omg.CORBA.ServerRequest request)
        {
            // Only the operation name is recorded; the arguments are not read.
            calls.add(request.operation());
        }
    }

    @BeforeClass
    public static void client()
    {
        Properties p = new Properties();
        p.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        orb = ORB.init(new String[0], p);
    }

    @AfterClass
    public static void shutdown()
    {
        // shutdown(false) does not wait for requests in progress; destroy() then releases the ORB.
        orb.shutdown(false);
        orb.destroy();
    }

    @After
    public void kill() throws Exception
    {
        for (Process p : servers)
        {
            // The forced kill is followed by a wait of up to 10 s per process, so the port and the
            // journal are released before a restart or the next test.
            p.destroyForcibly();
            p.waitFor(10, TimeUnit.SECONDS);
        }
        // Cleared so the @After call that follows a test's own kill() finds nothing left to stop.
        servers.clear();
    }

    // Options and ooc.naming.* properties that end the program.
    @Test
    public void options() throws Exception
    {
        int port = port();
        // -h and --version print to stderr and exit with 0.
        assertEquals(0, exit(server(null, port, "-h")));
        assertTrue(read(err).contains("Usage:"));
        assertEquals(0, exit(server(null, port, "--version")));
        assertTrue(read(err).contains("3.3"));
        // Each row holds the arguments followed by the expected error text. copyOf drops the last
        // element, so {"-t", "0", "must be > 0"} runs the server with "-t 0", expects exit code 1
        // and expects stderr to contain "must be > 0".
        String[][] refused = { { "-x", "unknown option" }, { "-d", "expects argument" },
                               { "-t", "0", "must be > 0" }, { "-s", "requires" } };
        for (String[] a : refused)
        {
            assertEquals(1, exit(server(null, port, Arrays.copyOf(a, a.length - 1))));
            assertTrue(read(err).contains(a[a.length - 1]));
        }
        // An invalid property value also ends the program with 1 before it serves anything.
        assertEquals(1, exit(server("-Dooc.naming.timeout=x", port)));
        assertTrue(read(err).contains("Invalid value for ooc.naming.timeout"));
    }

    // The transient service through the standard CosNaming calls.
    @Test
    public void transientService() throws Exception
    {
        int port = port();
        // An unknown ooc.naming property is only a warning, and the server still serves.
        server("-Dooc.naming.bogus=1", port, "-i");
        // Waiting for the IOR first ensures the warning has been written to stderr before it is
        // checked.
        String ior = ior();
        assertTrue(read(err).contains("`ooc.naming.bogus': unknown property"));
        NamingContextExt root = root(port);
        // The printed IOR and the corbaloc reference denote the same root context.
        NamingContextExt byIor = NamingContextExtHelper.narrow(orb.string_to_object(ior));
        org.omg.CosNaming.NamingContext a = root.bind_new_context(n("a"));
        // new_context makes an unbound context, which bind_context then binds under a/b.
        org.omg.CosNaming.NamingContext b = root.new_context();
        root.bind_context(n("a", "b"), b);
        root.bind(n("a", "b", "o"), root);
        // rebind replaces the object bound at a/b/o; the result is checked through the IOR
        // reference.
        root.rebind(n("a", "b", "o"), b);
        assertTrue(b._is_equivalent(byIor.resolve_str("a/b/o")));
        // After this, a/b resolves to a itself, so the graph contains a cycle.
        root.rebind_context(n("a", "b"), a);
        assertTrue(a._is_equivalent(root.resolve(n("a", "b"))));
        // b is emptied before it is destroyed; destroying it while it still held o would raise
        // NotEmpty, as nameErrors checks.
        root.unbind(n("a", "b"));
        b.unbind(n("o"));
        b.destroy();
        for (int i = 0; i < 3; i++)
            a.bind(n("o" + i), b);
        BindingListHolder bl = new BindingListHolder();
        BindingIteratorHolder bi = new BindingIteratorHolder();
        // list(1) returns one binding directly and the other two through the iterator: next_n(5)
        // returns those two and true, and next_one then returns false.
        a.list(1, bl, bi);
        assertEquals(1, bl.value.length);
        assertTrue(bi.value.next_n(5, bl));
        assertEquals(2, bl.value.length);
        assertFalse(bi.value.next_one(new BindingHolder()));
        // Destroys the iterator so the server can release it.
        bi.value.destroy();
        // to_string escapes '/' and '.' with a backslash and writes an empty id and kind as ".";
        // ("a/b", "c.d") becomes a\/b.c\.d and ("", "") becomes ".".
        String s = root.to_string(new NameComponent[] { new NameComponent("a/b", "c.d"),
                                                        new NameComponent("", "") });
        assertEquals("a\\/b.c\\.d/.", s);
        // to_name reverses the escaping and yields two components.
        NameComponent[] name = root.to_name(s);
        assertEquals("a/b|c.d||", name[0].id + "|" + name[0].kind + "|" + name[1].id + "|"
                     + name[1].kind);
        // The space is percent-encoded as %20, while the '/' between components is kept.
        assertEquals("corbaname::127.0.0.1:1#a%20b/c", root.to_url(":127.0.0.1:1", "a b/c"));
    }

    // NotFound, AlreadyBound, InvalidName, NotEmpty and CannotProceed where the names call for them.
    @Test
    public void nameErrors() throws Exception
    {
        int port = port();
        server(null, port, "-i");
        ior();
        NamingContextExt root = root(port);
        root.bind(n("o"), root);
        org.omg.CosNaming.NamingContext c = root.bind_new_context(n("c"));
        c.bind(n("x"), root);
        // m is missing, so the reason is missing_node and rest_of_name holds both m and x.
        NotFound nf = expect(NotFound.class, () -> root.resolve(n("m", "x")));
        assertEquals(NotFoundReason._missing_node, nf.why.value());
        assertEquals(2, nf.rest_of_name.length);
        // o is bound to an object, so o/x cannot be traversed and the reason is not_context.
        nf = expect(NotFound.class, () -> root.unbind(n("o", "x")));
        assertEquals(NotFoundReason._not_context, nf.why.value());
        // rebind on c, which is bound as a context, gives not_object.
        nf = expect(NotFound.class, () -> root.rebind(n("c"), root));
        assertEquals(NotFoundReason._not_object, nf.why.value());
        expect(AlreadyBound.class, () -> root.bind(n("o"), root));
        expect(AlreadyBound.class, () -> root.bind_new_context(n("c")));
        // An empty name, a component with an empty id, and an empty component between slashes are
        // each rejected as InvalidName.
        expect(InvalidName.class, () -> root.resolve(new NameComponent[0]));
        expect(InvalidName.class, () -> root.bind_context(n("c", ""), c));
        expect(InvalidName.class, () -> root.to_name("a//b"));
        // c still holds x, so destroying it raises NotEmpty.
        expect(NotEmpty.class, () -> c.destroy());
        // d stays bound after it is destroyed, so resolving through it gives CannotProceed with
        // the two components d and x left.
        org.omg.CosNaming.NamingContext d = root.bind_new_context(n("d"));
        d.destroy();
        CannotProceed cp = expect(CannotProceed.class, () -> root.resolve(n("d", "x")));
        assertEquals(2, cp.rest_of_name.length);
    }

    // The extensions: list_extended, rename, listeners and their callbacks, callbacks_active.
    @Test
    public void extensions() throws Exception
    {
        int port = port();
        server(null, port, "-i");
        ior();
        // Narrowing to OBNamingContext gives access to the extension operations.
        OBNamingContext root = OBNamingContextHelper.narrow(root(port));
        assertTrue(root.callbacks_active());
        Listener l = new Listener();
        // Connecting the servant and giving a BindingListener stub the servant's delegate produces
        // a reference the server can call back.
        orb.connect(l);
        StubForBindingListener bl = new StubForBindingListener();
        bl._set_delegate(l._get_delegate());
        assertTrue(root.add_listener(bl));
        // The time in seconds before the changes, used as the lower bound for the binding's
        // timestamp.
        int t = (int)(System.currentTimeMillis() / 1000);
        // These five successful changes are expected to produce exactly the five callbacks checked
        // below; the failed renames and the bind made after remove_listener add none.
        root.bind(n("o"), root);
        root.bind_new_context(n("c"));
        root.rename(n("o"), n("p"));
        root.rebind(n("p"), root);
        root.unbind(n("p"));
        // o was already renamed, so it is missing; renaming c onto itself counts as AlreadyBound.
        expect(NotFound.class, () -> root.rename(n("o"), n("q")));
        expect(AlreadyBound.class, () -> root.rename(n("c"), n("c")));
        // After p is unbound, only c remains.
        ExtendedBinding[] eb = root.list_extended();
        assertEquals(1, eb.length);
        assertEquals("c", eb[0].binding_name[0].id);
        assertTrue(eb[0].timestamp >= t && eb[0].timestamp <= System.currentTimeMillis() / 1000);
        // Callbacks arrive on their own schedule, so the test polls up to 100 times 100 ms (10 s)
        // until five have arrived.
        for (int i = 0; i < 100 && l.calls.size() < 5; i++)
            Thread.sleep(100);
        assertTrue(root.remove_listener(bl));
        // The 300 ms pause gives any stray callback for this bind time to arrive, so the equality
        // check below would catch it.
        root.bind(n("o"), root);
        Thread.sleep(300);
        // The list is copied and sorted because callbacks may arrive in any order.
        List<String> calls = new ArrayList<>(l.calls);
        Collections.sort(calls);
        assertEquals(Arrays.asList("context_added", "object_added", "object_changed",
                                   "object_changed", "object_removed"), calls);
        orb.disconnect(l);

        // A second server on a new port with updates switched off; the first one keeps running
        // until kill().
        port = port();
        server("-Dooc.naming.no_updates=true", port, "-i");
        ior();
        OBNamingContext quiet = OBNamingContextHelper.narrow(root(port));
        // With updates off, callbacks_active is false and add_listener refuses the listener.
        assertFalse(quiet.callbacks_active());
        assertFalse(quiet.add_listener(bl));
    }

    // A first run with -s makes the journal; the next run restores it with the same references.
    @Test
    public void persistentService() throws Exception
    {
        int port = port();
        String file = new File(tmp.getRoot(), "ns.log").getPath();
        // -s creates a new journal at the path given by the property; the restart below reads the
        // same journal with -d.
        server("-Dooc.naming.database=" + file, port, "-s", "-i");
        String ior = ior();
        NamingContextExt root = root(port);
        org.omg.CosNaming.NamingContext c = root.bind_new_context(n("c"));
        c.bind(n("o"), root);
        // rebind_context, rename, bind/unbind/destroy and a final bind all go into the journal, so
        // the replay must handle each kind of entry.
        root.rebind_context(n("r"), c);
        OBNamingContextHelper.narrow(root).rename(n("r"), n("s"));
        org.omg.CosNaming.NamingContext d = root.bind_new_context(n("d"));
        root.unbind(n("d"));
        d.destroy();
        // z is the last change, and the checks made after restored(root, "z") rely on the earlier
        // entries having been replayed by then.
        root.bind(n("z"), root);
        // The stringified reference of c is kept to show that the restarted server accepts the
        // same reference.
        String ref = orb.object_to_string(c);
        // The timestamp of o, the only binding in c, which must survive the restart.
        int ts = OBNamingContextHelper.narrow(c).list_extended()[0].timestamp;
        // Stopping the server closes the journal; the later @After then finds the list empty.
        kill();

        // The same port is used because a journal written for another port is refused, as
        // journalRefusals shows.
        server(null, port, "-d", file, "-i");
        // The root reference is identical across the restart.
        assertEquals(ior, ior());
        restored(root, "z");
        OBNamingContext c2 = OBNamingContextHelper.narrow(orb.string_to_object(ref));
        assertTrue(root._is_equivalent(c2.resolve(n("o"))));
        assertEquals(ts, c2.list_extended()[0].timestamp);
        assertTrue(c2._is_equivalent(root.resolve(n("s"))));
        // d was unbound and destroyed, so it must not come back.
        expect(NotFound.class, () -> root.resolve(n("d")));
    }

    // The journal refusals of NamingDatabase (existing with -s, missing, other port) and the
    // recovery from .bak.
    @Test
    public void journalRefusals() throws Exception
    {
        int port = port();
        String file = new File(tmp.getRoot(), "ns.log").getPath();
        // Creates a journal containing one context, c.
        server(null, port, "-s", "-d", file, "-i");
        ior();
        root(port).bind_new_context(n("c"));
        kill();
        // -s refuses a journal that already exists.
        assertEquals(1, exit(server(null, port, "-s", "-d", file)));
        assertTrue(read(err).contains("existing"));
        // Without -s, a journal that does not exist is refused.
        assertEquals(1, exit(server(null, port, "-d", file + ".x")));
        assertTrue(read(err).contains("not present"));
        // A journal written for another port is refused.
        assertEquals(1, exit(server(null, port(), "-d", file)));
        assertTrue(read(err).contains("Wrong host or port"));
        // Leaving only the .bak file makes the server recover from it and write the journal again.
        assertTrue(new File(file).renameTo(new File(file + ".bak")));
        server(null, port, "-d", file, "-i");
        ior();
        assertTrue(read(err).contains("Using backup file"));
        restored(root(port), "c");
        assertTrue(new File(file).exists());
    }

    // The Logger compacts the journal through .new and .bak, and the result restores.
    @Test
    public void compaction() throws Exception
    {
        int port = port();
        File file = new File(tmp.getRoot(), "ns.log");
        Properties p = new Properties();
        p.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        ORB sorb = ORB.init(new String[0], p);
        Logger logger = null;
        try
        {
            // The in-process BOA takes its port from this corbaloc reference, so the journal
            // records the same port the server started later uses; otherwise that restart would be
            // refused.
            com.veltania.CORBA.BOA.set_iiop_port_from_object(
                sorb.string_to_object("corbaloc::127.0.0.1:" + port + "/NameService"));
            org.omg.CORBA.BOA boa = ((com.veltania.CORBA.ORB)sorb).BOA_init(new String[0], p);
            // The same table is given to the database and to the root context.
            Hashtable ncs = new Hashtable();
            NamingDatabase db = new NamingDatabase(boa, sorb, file.getPath(), ncs, false, true);
            NamingContext root = new NamingContext(sorb, db, ncs, "NameService", false);
            // Five rebinds of the same name add entries that compaction can shrink.
            for (int i = 0; i < 5; i++)
                root.rebind(n("o"), root);
            root.bind_new_context(n("c")).bind(n("x"), root);
            // A compaction that can't make its .new file leaves the journal open for appending.
            File blocked = new File(file + ".new");
            // Deleting the directory afterwards lets the later compaction create its .new file.
            assertTrue(blocked.mkdir());
            expect(org.omg.CORBA.PERSIST_STORE.class, db::updateJournal);
            assertTrue(blocked.delete());
            // This bind shows the journal still accepts appends after the failed compaction, and p
            // must be restored at the end.
            root.bind(n("p"), root);
            // The size before compaction, used to detect that the file has shrunk.
            long before = file.length();
            File bak = new File(file + ".bak");
            logger = new Logger(db, 1);
            logger.start();
            // Polls up to 10 s until the journal exists, is smaller than before, and .bak has been
            // removed.
            for (int i = 0; i < 100 && !(file.exists() && file.length() < before && !bak.exists()); i++)
                Thread.sleep(100);
            assertTrue(file.length() < before);
            assertFalse(new File(file + ".new").exists() || bak.exists());
        }
        finally
        {
            // The Logger is stopped before the ORB is closed.
            if (logger != null)
                logger.halt();
            // Destroying the ORB leaves its listener open.
            for (com.sun.corba.ee.spi.transport.Acceptor a :
                     ((com.sun.corba.ee.spi.orb.ORB)sorb).getCorbaTransportManager().getAcceptors())
                a.close();
            // shutdown(true) waits for requests in progress before destroy().
            sorb.shutdown(true);
            sorb.destroy();
        }
        // The compacted journal must restore the nested binding and both rebound and bound
        // objects.
        server(null, port, "-d", file.getPath(), "-i");
        ior();
        restored(root(port), "c/x");
        restored(root(port), "o");
        restored(root(port), "p");
    }

    // Starts the server on port, with a JVM property (or null) and options.
    private Process server(String prop, int port, String... args) throws Exception
    {
        // The server runs in the same Java installation and class path as the tests, bound to
        // loopback, with its NameService set to the chosen port through -ORBInitRef.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-Dcom.sun.corba.ee.ORBServerHost=127.0.0.1",
            "-cp", System.getProperty("java.class.path"), "com.veltania.CosNaming.Server",
            "-ORBInitRef", "NameService=corbaloc::127.0.0.1:" + port + "/NameService"));
        // Inserted at index 1 so it acts as a JVM option before -cp, not as a program argument.
        if (prop != null)
            cmd.add(1, prop);
        cmd.addAll(Arrays.asList(args));
        // New files for each process, so out and err refer to the latest server.
        out = tmp.newFile();
        err = tmp.newFile();
        Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
        servers.add(p);
        return p;
    }

    private static int exit(Process p) throws Exception
    {
        // Fails if the process is still running after 30 s; otherwise returns its exit code.
        assertTrue("server did not exit", p.waitFor(30, TimeUnit.SECONDS));
        return p.exitValue();
    }

    // The root's reference that -i prints once the server serves.
    private String ior() throws Exception
    {
        // Polls for up to 30 s. A trailing newline is required, so a partly written IOR is never
        // taken.
        for (int i = 0; i < 300; i++)
        {
            String s = read(out);
            if (s.startsWith("IOR:") && s.endsWith("\n"))
                return s.trim();
            Thread.sleep(100);
        }
        // Reports stderr to help diagnose the failure; the return that follows is never reached.
        fail("no IOR: " + read(err));
        return null;
    }

    private static String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static int port() throws Exception
    {
        // Binds an ephemeral loopback port and closes it again, returning the number; another
        // process could still take the port before the server binds it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return s.getLocalPort();
        }
    }

    private static NamingContextExt root(int port)
    {
        return NamingContextExtHelper.narrow(
            orb.string_to_object("corbaloc::127.0.0.1:" + port + "/NameService"));
    }

    // The ORB serves while the journal is still being replayed: waits until name resolves.
    private static void restored(NamingContextExt root, String name) throws Exception
    {
        // Only NotFound is retried, up to 50 times 100 ms apart (about 5 s), before it is
        // rethrown; any other exception propagates at once.
        for (int i = 0; ; i++)
        {
            try
            {
                root.resolve_str(name);
                return;
            }
            catch (NotFound ex)
            {
                if (i == 50)
                    throw ex;
                Thread.sleep(100);
            }
        }
    }

    private static NameComponent[] n(String... ids)
    {
        // Each id gets an empty kind.
        NameComponent[] n = new NameComponent[ids.length];
        for (int i = 0; i < ids.length; i++)
            n[i] = new NameComponent(ids[i], "");
        return n;
    }

    private static <T extends Exception> T expect(Class<T> type, Call call) throws Exception
    {
        try
        {
            call.run();
        }
        catch (Exception ex)
        {
            // Returns the expected exception for further checks and rethrows any other; if no
            // exception is thrown, the test fails.
            if (type.isInstance(ex))
                return type.cast(ex);
            throw ex;
        }
        fail("no " + type.getSimpleName());
        return null;
    }
}
