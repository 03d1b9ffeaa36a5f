/*
 * Drives the naming console end to end through its own window, action and utility classes. start()
 * runs once per class: it builds one ORB, serves a built-in naming context from it on daemon
 * threads, and launches a separate server JVM whose printed IOR gives a second root. Before each
 * test, empty() clears both roots and the error log. open() records every window it builds so that
 * close() can tear it down. Swing work runs through edt(), which rethrows failures on the test
 * thread. Effects that arrive later, such as service callbacks or deferred actions, are awaited
 * with until(), which polls a condition on the event thread.
 */
package com.veltania.CosNamingConsole;

import static org.junit.Assert.*;

import com.veltania.CosNamingConsole.GUI.WindowFactory;
import com.veltania.CosNamingConsole.Undo.UndoRename;
import com.veltania.CosNamingConsole.Util.BindingUtil;
import com.veltania.CosNamingConsole.Util.IO;
import com.veltania.Util.AppHelper;
import com.veltania.Util.BooleanOption;
import com.veltania.Util.Clipboard;
import com.veltania.Util.StringOption;
import com.veltania.Util.CORBA.ORBManager;
import com.veltania.Util.GUI.GUIOptionFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BOA;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * The console's uses through its own classes, against its built-in naming service and, for live
 * updates and start-up, the naming service server as a separate process.
 */
public class ConsoleTest {

    /**
     * The one ORB that every test, window and naming call in this JVM uses; start() creates it.
     */
    static ORB orb;
    /**
     * The context served in-process by this JVM's own BOA, as the console's -b option serves one.
     */
    static NamingContext root;
    /**
     * The child JVM that runs the naming server; stop() kills it forcibly.
     */
    static Process server;
    /**
     * The server's root context, narrowed from the IOR the server prints at start-up.
     */
    static NamingContext serverRoot;
    /**
     * The server root's stringified reference. It is written to a file for the console's -f option
     * and narrowed again as the extended context type in the live-update test.
     */
    static String serverIOR;
    /**
     * The port named in the server's -ORBInitRef corbaloc URL. Later corbaloc URLs with this port
     * reach the server's root, which the start-up and live-update tests rely on.
     */
    static int port;
    /**
     * Windows opened by the current test. JUnit 4 makes a new instance for each test, so the list
     * starts empty every time.
     */
    final List<ClientWindow> windows = new ArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        // The ORB class properties go into the system properties, not only into orbProps, so any
        // ORB created later in this JVM uses the same implementation. Without them, the cast to
        // the implementation's ORB class for BOA_init would fail.
        Properties props = System.getProperties();
        props.put("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
        props.put("org.omg.CORBA.ORBSingletonClass", "com.veltania.CORBA.ORBSingleton");
        AppHelper.init(Main.bundle_);
        // orbProps starts as a copy of the system properties, so the connect-timeout key added
        // next applies only to this ORB.
        Properties orbProps = new Properties();
        orbProps.putAll(props);
        // Unreachable objects fail in about a second instead of GlassFish's minute of retries.
        orbProps.put("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:1000:100:500");
        orb = ORBManager.init(new String[0], orbProps);
        BOA boa = ((com.veltania.CORBA.ORB) orb).BOA_init(new String[0], orbProps);
        com.veltania.CosNaming.NamingContext builtIn = new com.veltania.CosNaming.NamingContext(orb, boa);
        // As Main does for -b: the service's thread, then the BOA serving on another.
        daemon(builtIn);
        // The BOA gets its own daemon thread so that start() can go on. Daemon threads also do not
        // keep the JVM alive once the tests end.
        daemon(() -> boa.impl_is_ready(null));
        root = builtIn;

        port = freePort();
        // The server's stderr is inherited so that its errors appear in the test output. Its
        // stdout stays piped so the IOR can be read from it.
        server = new ProcessBuilder(java("com.veltania.CosNaming.Server", "-i", "-ORBInitRef",
                "NameService=corbaloc::127.0.0.1:" + port + "/NameService"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The server is expected to print its root's IOR as its first line. firstLine waits at
        // most 30 s for it and fails the whole class otherwise.
        serverIOR = firstLine(server);
        serverRoot = NamingContextHelper.narrow(orb.string_to_object(serverIOR));
    }

    @AfterClass
    public static void stop() {
        // The check covers the case where start() failed before the process existed.
        if (server != null)
            server.destroyForcibly();
    }

    @Before
    public void empty() throws Exception {
        // Clearing both roots means no test sees bindings left by an earlier one. Clearing the
        // error window's text means log() holds only this test's messages.
        BindingUtil.deleteContents(orb, root);
        BindingUtil.deleteContents(orb, serverRoot);
        edt(() -> find(WindowFactory.getErrorWindowInstance(), javax.swing.JTextArea.class).setText(""));
    }

    @After
    public void close() throws Exception {
        // Runs on the event thread because it touches Swing components. Each window's tree is
        // destroyed from its root node before the window is disposed.
        edt(() -> {
            for (ClientWindow w : windows) {
                ((BindingNode) w.currentNode_.getRoot()).destroy();
                w.dispose();
            }
        });
    }

    // --- start --------------------------------------------------------------------------

    @Test
    public void startFindsServiceByInitialReferenceOrFile() throws Exception {
        // parse returns the arguments it does not know, in their original order. Here -b and
        // --file a.ior are consumed, and -ORBInitRef X=y passes through for the ORB.
        GUIOptionFilter filter = new GUIOptionFilter();
        BooleanOption b = new BooleanOption('b', "built-in");
        StringOption f = new StringOption('f', "file");
        filter.addOption(b);
        filter.addOption(f);
        String[] rest = filter.parse(new String[] { "-b", "-ORBInitRef", "X=y", "--file", "a.ior" });
        assertArrayEquals(new String[] { "-ORBInitRef", "X=y" }, rest);
        assertTrue(b.isDefined());
        assertEquals("a.ior", f.getValue());

        // The marker binding lets assertServerRoot recognise the server's root among all other
        // contexts.
        serverRoot.bind(name("marker", ""), serverRoot);
        // With -i, the console is expected to print the IOR of the root it found as its first
        // line. Here that root is found through the corbaloc initial reference.
        Process p = new ProcessBuilder(java("com.veltania.CosNamingConsole.Main", "-i", "-ORBInitRef",
                "NameService=corbaloc::127.0.0.1:" + port + "/NameService")).start();
        assertServerRoot(firstLine(p));
        p.destroyForcibly();

        // The second way in is a file holding the IOR followed by a newline, passed with -f.
        File file = File.createTempFile("service", ".ior");
        Files.write(file.toPath(), (serverIOR + "\n").getBytes());
        p = new ProcessBuilder(java("com.veltania.CosNamingConsole.Main", "-i", "-f", file.getPath())).start();
        assertServerRoot(firstLine(p));
        p.destroyForcibly();
        file.delete();

        // -h prints usage first and exits with status 1.
        p = new ProcessBuilder(java("com.veltania.CosNamingConsole.Main", "-h")).start();
        assertTrue(firstLine(p).startsWith("Usage"));
        assertEquals(1, p.waitFor());
    }

    /** The reference the console printed reaches the server's root. */
    static void assertServerRoot(String ior) throws Exception {
        // resolve throws NotFound when the marker is absent, which fails the test, so no assertion
        // is needed.
        NamingContextHelper.narrow(orb.string_to_object(ior)).resolve(name("marker", ""));
    }

    // --- browse -------------------------------------------------------------------------

    @Test
    public void browseTreeTableDetailsSortOpenUp() throws Exception {
        // Context a has kind y and is also bound a second time as an object named o with kind x.
        // The table lists both bindings, while the tree holds a node only for the context binding,
        // hence one child.
        NamingContext a = root.bind_new_context(name("a", "y"));
        a.bind_new_context(name("b", ""));
        root.bind(name("o", "x"), a);
        ClientWindow w = open(root);
        edt(() -> {
            assertEquals(1, w.currentNode_.getChildCount());
            assertEquals("[a, o]", ids(w));
            // Sorting by kind puts o (kind x) before a (kind y).
            new ClientWindow.SortByKindAction(w).actionPerformed(null);
            assertEquals("[o, a]", ids(w));
            // A click at (5,5) on the header falls in the first column, so rows are sorted by id
            // again: [a, o].
            w.mouseClicked(new MouseEvent(w.table_.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1,
                    false));
            assertEquals("[a, o]", ids(w));
            // Details adds a third column. The check only requires that a's cell in it is not
            // blank.
            new ClientWindow.ShowDetailsAction(w).actionPerformed(null);
            assertEquals(3, w.table_.getColumnCount());
            assertFalse(w.table_.getValueAt(0, 2).toString().isEmpty());

            // Row 0 is a. OpenAction makes it the current node, so the table shows its one child,
            // b.
            w.table_.setRowSelectionInterval(0, 0);
            new ClientWindow.OpenAction(w).actionPerformed(null);
            assertEquals("[b]", ids(w));
            new ClientWindow.UpwardsAction(w).actionPerformed(null);
            assertEquals("[a, o]", ids(w));
            // Clearing the clipboard first means the paste further down can only use what the
            // Ctrl+C key copies.
            Clipboard.instance().setData(null);
            w.table_.requestFocus();
            w.table_.changeSelection(row(w, "o"), 0, false, false);
        });
        // The Edit menu's keys over the table and the tree.
        int ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        press(JTable.class, KeyEvent.VK_C, ctrl);
        // Delete removes o. The next check makes sure the key did not leave the table in
        // cell-editing mode.
        press(JTable.class, KeyEvent.VK_DELETE, 0);
        edt(() -> assertFalse(w.table_.isEditing()));
        until(() -> ids(w).equals("[a]"));
        // Selecting tree node a moves focus to the tree. Ctrl+V then pastes the copied o into a,
        // which the resolve confirms.
        edt(() -> w.selectNode((BindingNode) w.currentNode_.getChildAt(0)));
        press(JTree.class, KeyEvent.VK_V, ctrl);
        a.resolve(name("o", "x"));
    }

    @Test
    public void refreshShowsChangesWithoutLiveUpdates() throws Exception {
        // Opened as with -n, the window gets no callbacks. After the bind and a flush of the event
        // queue, its table still shows nothing until Refresh reloads it.
        ClientWindow w = openWithoutUpdates(root);
        root.bind_new_context(name("late", ""));
        flush();
        edt(() -> assertEquals("[]", ids(w)));
        edt(() -> new ClientWindow.RefreshAction(w).actionPerformed(null));
        edt(() -> {
            assertEquals("[late]", ids(w));
            assertEquals(1, w.currentNode_.getChildCount());
        });
    }

    // --- create -------------------------------------------------------------------------

    @Test
    public void newContextBindingAndLink() throws Exception {
        NamingContext other = root.new_context();
        ClientWindow w = open(root);
        edt(() -> {
            // Two New Context actions give NewContext and NewContext1. newEntry then adds
            // NewObject and a context binding to other named NewContext2.
            new ClientWindow.NewContextAction(w).actionPerformed(null);
            new ClientWindow.NewContextAction(w).actionPerformed(null);
            w.newEntry(BindingType.nobject, null, other);
            w.newEntry(BindingType.ncontext, other, other);
        });
        until(() -> sorted(w).equals("[NewContext, NewContext1, NewContext2, NewObject]"));
        assertTrue(root.resolve(name("NewContext2", ""))._is_equivalent(other));
        // Three tree nodes: NewContext, NewContext1 and NewContext2. The object binding NewObject
        // gets no node.
        edt(() -> assertEquals(3, w.currentNode_.getChildCount()));

        // Link with a context's reference binds the context; with a plain object's, the further
        // reference asked for is bound as an object.
        NamingContext linked = root.new_context();
        // The second reference is the window's current model. Its Link asks for a further
        // reference, which the enterIOR outside the loop answers, and that binds NewObject1.
        String plain = orb.object_to_string(w.currentNode_.getModel());
        for (String ior : new String[] { orb.object_to_string(linked), plain }) {
            edt(() -> select(w, "NewContext"));
            // invokeLater is used because LinkAction shows a modal dialog. A call through
            // invokeAndWait would not return until the dialog closed, so enterIOR fills the dialog
            // in from the test thread.
            SwingUtilities.invokeLater(() -> new ClientWindow.LinkAction(w).actionPerformed(null));
            enterIOR(ior);
        }
        enterIOR(plain);
        until(() -> sorted(w).equals("[NewContext, NewContext1, NewContext2, NewContext3, NewObject, NewObject1]"));
        assertTrue(root.resolve(name("NewContext3", ""))._is_equivalent(linked));
        assertTrue(root.resolve(name("NewObject1", ""))._is_equivalent(w.currentNode_.getModel()));
    }

    // --- change -------------------------------------------------------------------------

    @Test
    public void renameCellUndoAndTakenName() throws Exception {
        root.bind_new_context(name("c", ""));
        root.bind(name("taken", ""), root);
        ClientWindow w = open(root);
        edt(() -> {
            // Column 0 edits the id. Column 1 edits the kind of the binding just renamed to d, so
            // the tree node shows d.k.
            w.bindingTableModel_.setValueAt("d", row(w, "c"), 0);
            w.bindingTableModel_.setValueAt("k", row(w, "d"), 1);
        });
        until(() -> ids(w).equals("[d, taken]") && w.currentNode_.getChildAt(0).toString().equals("d.k"));
        root.resolve(name("d", "k"));

        // Column -1 of the table model yields the row's BindingInfo, which UndoRename changes back
        // along with the binding.
        BindingInfo info = info(w, "d");
        edt(() -> new UndoRename(info, new NameComponent("c", ""), logger()).undo());
        root.resolve(name("c", ""));
        assertEquals("c", info.getID());

        // The rename to taken fails with AlreadyBound. It is logged to the error window and the
        // table keeps [c, taken].
        edt(() -> w.bindingTableModel_.setValueAt("taken", row(w, "c"), 0));
        until(() -> log().contains("AlreadyBound"));
        assertEquals("[c, taken]", ids(w));

        // A service without callbacks, as started with -n: the tree takes the new name at once.
        NamingContext quiet = new com.veltania.CosNaming.NamingContext(orb, null, new java.util.Hashtable(),
                "Quiet", true);
        quiet.bind_new_context(name("c", ""));
        quiet.bind(name("taken", ""), quiet);
        ClientWindow q = open(quiet);
        edt(() -> {
            // Without callbacks, the tree is updated within the same event-thread call, so no
            // until is needed.
            q.bindingTableModel_.setValueAt("e", row(q, "c"), 0);
            assertEquals("e", q.currentNode_.getChildAt(0).toString());
            // A rename refused with AlreadyBound leaves the tree's name as it was.
            q.bindingTableModel_.setValueAt("taken", row(q, "e"), 0);
            assertEquals("e", q.currentNode_.getChildAt(0).toString());
        });
    }

    // --- remove -------------------------------------------------------------------------

    @Test
    public void deleteDestroysUnlinkKeeps() throws Exception {
        // Runs on the server, whose callbacks update the window. gone is deleted, kept only
        // unbound, full is non-empty, and up holds a nested cur.
        NamingContext gone = serverRoot.bind_new_context(name("gone", ""));
        NamingContext kept = serverRoot.bind_new_context(name("kept", ""));
        NamingContext full = serverRoot.bind_new_context(name("full", ""));
        full.bind_new_context(name("in", "")).bind(name("x", ""), root);
        serverRoot.bind_new_context(name("up", "")).bind_new_context(name("cur", ""));
        ClientWindow w = open(serverRoot);
        edt(() -> {
            select(w, "gone");
            new ClientWindow.DeleteAction(w).actionPerformed(null);
            select(w, "kept");
            new ClientWindow.UnlinkAction(w).actionPerformed(null);
        });
        until(() -> ids(w).equals("[full, up]"));
        // Unlink leaves kept alive and still listable, here with no bindings. Delete destroys
        // gone.
        assertEquals(0, BindingUtil.getBindingsFromContext(kept).length);
        // A destroyed context may answer _non_existent with true or raise OBJECT_NOT_EXIST; either
        // outcome passes.
        try {
            assertTrue(gone._non_existent());
        } catch (org.omg.CORBA.OBJECT_NOT_EXIST expected) {
        }

        // Deleting the current context: its parent becomes current, and Up goes on from there.
        edt(() -> {
            // Open up, then cur, then delete the current context cur.
            select(w, "up");
            new ClientWindow.OpenAction(w).actionPerformed(null);
            select(w, "cur");
            new ClientWindow.OpenAction(w).actionPerformed(null);
            new ClientWindow.DeleteAction(w).actionPerformed(null);
        });
        // After the delete, up is current and empty. Up then returns to the server root, which
        // lists [full, up].
        until(() -> w.currentNode_.toString().equals("up") && ids(w).equals("[]"));
        edt(() -> new ClientWindow.UpwardsAction(w).actionPerformed(null));
        edt(() -> assertEquals("[full, up]", ids(w)));

        // What Delete does for a non-empty context once the user confirms.
        BindingUtil.deleteContents(orb, full);
        full.destroy();
        serverRoot.unbind(name("full", ""));
    }

    // --- cut, copy, paste, selection --------------------------------------------------

    @Test
    public void copyDeepCopiesCutMovesSelectionInverts() throws Exception {
        NamingContext dst = root.bind_new_context(name("dst", ""));
        NamingContext src = root.bind_new_context(name("src", ""));
        src.bind(name("o", ""), root);
        root.bind(name("p", ""), root);
        ClientWindow w = open(root);
        edt(() -> {
            // Rows are ordered dst, p, src, so this range selects p and src. Pasting into dst
            // copies both; then p is cut and pasted into src.
            w.table_.setRowSelectionInterval(row(w, "p"), row(w, "src"));
            new ClientWindow.CopyAction(w).actionPerformed(null);
            select(w, "dst");
            new ClientWindow.PasteAction(w).actionPerformed(null);
            select(w, "p");
            new ClientWindow.CutAction(w).actionPerformed(null);
            select(w, "src");
            new ClientWindow.PasteAction(w).actionPerformed(null);
        });
        NamingContext copy = NamingContextHelper.narrow(dst.resolve(name("src", "")));
        // src is deep-copied: dst gets a new context, not src itself, holding its own binding o.
        assertFalse(copy._is_equivalent(src));
        copy.resolve(name("o", ""));
        dst.resolve(name("p", ""));
        src.resolve(name("p", ""));
        // The clipboard is empty after the cut item has been pasted.
        assertNull(Clipboard.instance().getData());
        until(() -> ids(w).equals("[dst, src]"));

        edt(() -> {
            new ClientWindow.SelectAllAction(w).actionPerformed(null);
            assertEquals(2, w.table_.getSelectedRowCount());
            w.table_.setRowSelectionInterval(0, 0);
            // With one row selected, Invert leaves only the other one, row 1.
            new ClientWindow.InvertAction(w).actionPerformed(null);
            assertArrayEquals(new int[] { 1 }, w.table_.getSelectedRows());
        });

        // Without callbacks a cut context and object leave their old parent's table and tree.
        root.bind(name("m", ""), root);
        ClientWindow q = openWithoutUpdates(root);
        edt(() -> {
            // Rows are dst, m, src, so dst and m are cut and pasted into src. The callback-free
            // window then lists only src, and its tree holds only src.
            q.table_.setRowSelectionInterval(row(q, "dst"), row(q, "m"));
            new ClientWindow.CutAction(q).actionPerformed(null);
            select(q, "src");
            new ClientWindow.PasteAction(q).actionPerformed(null);
            assertEquals("[src]", ids(q));
            assertEquals(1, q.currentNode_.getChildCount());
        });

        // A cut item pasted where its name is taken stays where it was.
        root.bind(name("p", ""), root);
        // The live window already dropped dst and m through callbacks and now shows the new p.
        until(() -> sorted(w).equals("[p, src]"));
        edt(() -> {
            select(w, "p");
            new ClientWindow.CutAction(w).actionPerformed(null);
            select(w, "src");
            new ClientWindow.PasteAction(w).actionPerformed(null);
        });
        root.resolve(name("p", ""));
    }

    // A context cut and pasted with callbacks: its node under the new parent still takes changes.
    @Test
    public void movedContextKeepsLiveUpdates() throws Exception {
        NamingContext a = root.bind_new_context(name("a", ""));
        root.bind_new_context(name("b", ""));
        ClientWindow w = open(root);
        edt(() -> {
            select(w, "a");
            new ClientWindow.CutAction(w).actionPerformed(null);
            select(w, "b");
            new ClientWindow.PasteAction(w).actionPerformed(null);
        });
        // After the paste, the tree's only child is b, and b's only child is a's node.
        until(() -> ids(w).equals("[b]") && w.currentNode_.getChildCount() == 1
                && w.currentNode_.getChildAt(0).getChildCount() == 1);
        edt(() -> assertEquals(0, w.currentNode_.getChildAt(0).getChildAt(0).getChildCount()));
        // A bind inside a, made after the move, must still reach the moved node through callbacks.
        a.bind_new_context(name("x", ""));
        until(() -> w.currentNode_.getChildAt(0).getChildAt(0).getChildCount() == 1);
    }

    // --- files --------------------------------------------------------------------------

    @Test
    public void saveAndLoadContextFile() throws Exception {
        NamingContext a = root.bind_new_context(name("a", "k"));
        a.bind(name("o", "x y"), root);
        root.bind(name("p", ""), a);
        File file = File.createTempFile("console", ".ctx");
        // The Binding passed in names the saved root Root, as a context binding.
        IO.save(orb, file, root, new org.omg.CosNaming.Binding(name("Root", ""), BindingType.ncontext), logger());

        NamingContext into = root.new_context();
        // Loading into a fresh context rebinds p to the same context a. Context a.k is created
        // anew, not equivalent to a, and o is rebound inside it with its kind "x y" unchanged.
        assertTrue(IO.load(orb, file, into));
        assertTrue(into.resolve(name("p", ""))._is_equivalent(a));
        NamingContext a2 = NamingContextHelper.narrow(into.resolve(name("a", "k")));
        assertFalse(a2._is_equivalent(a));
        assertTrue(a2.resolve(name("o", "x y"))._is_equivalent(root));

        // Loaded by File > Load Context into a context of the service, each binding is listed once,
        // also after the service's callbacks.
        NamingContext t = serverRoot.bind_new_context(name("t", ""));
        ClientWindow w = open(serverRoot);
        edt(() -> {
            select(w, "t");
            new ClientWindow.OpenAction(w).actionPerformed(null);
        });
        // invokeLater is used because the file chooser is modal. The loop below finds it among the
        // windows that are showing.
        SwingUtilities.invokeLater(() -> new ClientWindow.LoadContextAction(w).actionPerformed(null));
        JFileChooser[] chooser = new JFileChooser[1];
        until(() -> {
            for (java.awt.Window window : java.awt.Window.getWindows())
                if (window.isShowing() && find(window, JFileChooser.class) != null)
                    chooser[0] = find(window, JFileChooser.class);
            return chooser[0] != null;
        });
        edt(() -> {
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
        });
        // sorted drops duplicates, so the size check after the z callback is what shows each
        // binding is listed once: a, p and z make 3.
        until(() -> sorted(w).equals("[a, p]"));
        t.bind(name("z", ""), root);
        until(() -> idList(w).contains("z"));
        edt(() -> assertEquals(3, idList(w).size()));

        // Loading again: every name is taken, which is logged and reported.
        assertFalse(IO.load(orb, file, into));
        assertTrue(log().contains("AlreadyBound"));

        Files.write(file.toPath(), "no context\n".getBytes());
        try {
            IO.load(orb, file, into);
            fail("bad file loaded");
        } catch (FileNotFoundException e) {
            fail(e.toString());
        } catch (IOException expected) {
        }
        file.delete();
        try {
            IO.load(orb, file, into);
            fail("missing file loaded");
        } catch (FileNotFoundException expected) {
        }
    }

    // --- tools --------------------------------------------------------------------------

    @Test
    public void pingAndCleanUpDeadObjects() throws Exception {
        // freePort has closed its socket, so nothing is expected to listen on that port and calls
        // on this reference fail.
        org.omg.CORBA.Object dead = orb.string_to_object("corbaloc::127.0.0.1:" + freePort() + "/x");
        root.bind(name("dead", ""), dead);
        root.bind_new_context(name("live", ""));
        ClientWindow w = open(root);
        edt(() -> {
            // Rows sorted by id are dead, live, so 0..1 selects both for Ping and later for Clean
            // Up.
            w.table_.setRowSelectionInterval(0, 1);
            new ClientWindow.PingAction(w).actionPerformed(null);
        });
        JList list = find(WindowFactory.getPingWindowInstance(), JList.class);
        // The ping window lists one line per selected binding in row order: a failure for dead and
        // "live: alive" for live.
        until(() -> list.getModel().getSize() == 2 && list.getModel().getElementAt(0).toString().contains("failed")
                && list.getModel().getElementAt(1).equals("live: alive"));

        edt(() -> {
            w.table_.setRowSelectionInterval(0, 1);
            // Clean Up unbinds the unreachable binding and logs that it did.
            new ClientWindow.CleanupAction(w).actionPerformed(null);
        });
        until(() -> ids(w).equals("[live]"));
        assertTrue(log().contains("`dead' was unbound"));
    }

    // --- windows ------------------------------------------------------------------------

    @Test
    public void newAndCloseWindowToggleBars() throws Exception {
        ClientWindow w = open(root);
        edt(() -> {
            int before = visibleWindows();
            // Frames existing before New Window are remembered, so only the new visible
            // ClientWindow is closed again.
            java.util.List<java.awt.Frame> old = java.util.Arrays.asList(java.awt.Frame.getFrames());
            new ClientWindow.NewWindowAction(w).actionPerformed(null);
            assertEquals(before + 1, visibleWindows());
            for (java.awt.Frame f : java.awt.Frame.getFrames())
                if (f instanceof ClientWindow && f.isVisible() && !old.contains(f))
                    new ClientWindow.CloseWindowAction((ClientWindow) f).actionPerformed(null);
            assertEquals(before, visibleWindows());

            // Each menu item toggles its bar. The Error Window item shows the error window on the
            // first click and hides it on the second.
            w.menuItemToolBar_.doClick();
            assertFalse(w.toolBar_.isVisible());
            w.menuItemStatusBar_.doClick();
            assertFalse(w.statusBar_.isVisible());
            w.menuItemErrorWindow_.doClick();
            assertTrue(WindowFactory.getErrorWindowInstance().isVisible());
            w.menuItemErrorWindow_.doClick();
            assertFalse(WindowFactory.getErrorWindowInstance().isVisible());
        });
    }

    // --- live updates -------------------------------------------------------------------

    @Test
    public void changesOfAnotherClientAppear() throws Exception {
        // The root as Main gets it from -ORBInitRef NameService=corbaloc::...
        ClientWindow w = open(NamingContextHelper.narrow(
                orb.string_to_object("corbaloc::127.0.0.1:" + port + "/NameService")));
        // A second client, the extended context type narrowed from the printed IOR, changes the
        // server so that only callbacks can update the window.
        com.veltania.CosNaming.OBNamingContext other = com.veltania.CosNaming.OBNamingContextHelper
                .narrow(orb.string_to_object(serverIOR));
        other.bind(name("obj", ""), serverRoot);
        NamingContext ctx = other.bind_new_context(name("ctx", ""));
        // The table lists both bindings and the tree only ctx; the inner bind then has to add a
        // grandchild node.
        until(() -> sorted(w).equals("[ctx, obj]") && w.currentNode_.getChildCount() == 1);
        edt(() -> assertEquals(0, w.currentNode_.getChildAt(0).getChildCount()));
        ctx.bind_new_context(name("inner", ""));
        until(() -> w.currentNode_.getChildAt(0).getChildCount() == 1);
        other.rename(name("ctx", ""), name("ctx2", ""));
        until(() -> sorted(w).equals("[ctx2, obj]") && w.currentNode_.getChildAt(0).toString().equals("ctx2"));
        other.unbind(name("obj", ""));
        until(() -> ids(w).equals("[ctx2]"));
        // A bind followed at once by a rename of the same binding shows the new name (repeated:
        // callbacks served out of order miss only now and then).
        java.util.Set<String> shown = new java.util.TreeSet<>(List.of("ctx2"));
        // 500 bind-then-rename pairs give many chances for the two callbacks to be handled in the
        // wrong order. The final table must still match exactly the renamed set plus ctx2.
        for (int i = 0; i < 500; i++) {
            other.bind(name("new" + i, ""), serverRoot);
            other.rename(name("new" + i, ""), name("renamed" + i, ""));
            shown.add("renamed" + i);
        }
        until(() -> sorted(w).equals(shown.toString()));
        BindingUtil.deleteContents(orb, serverRoot);
        until(() -> ids(w).equals("[]") && w.currentNode_.getChildCount() == 0);
    }

    // --- error paths --------------------------------------------------------------------

    @Test
    public void unreachableContextLeavesTableAndNamesThatAreNoContextGiveNull() throws Exception {
        ClientWindow w = open(root);
        root.bind(name("obj", ""), w.currentNode_.getModel());
        until(() -> ids(w).equals("[obj]"));
        // unchecked_narrow skips the remote type check that narrow may make, which would fail on
        // an unreachable reference.
        NamingContext dead = NamingContextHelper.unchecked_narrow(
                orb.string_to_object("corbaloc::127.0.0.1:" + freePort() + "/NameService"));
        // setContext reports false for a context it cannot list, and the table keeps its old rows.
        edt(() -> assertFalse(w.bindingTableModel_.setContext(dead)));
        edt(() -> assertEquals("[obj]", ids(w)));
        ClientWindow d = open(dead);
        edt(() -> assertEquals("[]", ids(d)));
        // getContextByName gives null both for a binding that is not a context and for a name that
        // is not bound.
        assertNull(BindingUtil.getContextByName(root, name("obj", "")));
        assertNull(BindingUtil.getContextByName(root, name("none", "")));
    }

    @Test
    public void plainServiceListedWithIteratorRenamedByBindAndUnbind() throws Exception {
        // A transient name service from the ORB library itself, without this project's extended
        // interface.
        NamingContext plain = NamingContextHelper.narrow(new com.sun.corba.ee.impl.naming.cosnaming.TransientNameService(
                (com.sun.corba.ee.spi.orb.ORB) orb).initialNamingContext());
        // 101 objects plus one context give 102 bindings, all of which must come back from the
        // listing.
        for (int i = 0; i < 101; i++)
            plain.bind(name("o" + i, ""), root);
        plain.bind_new_context(name("c", ""));
        com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding[] all = BindingUtil.getBindingsFromContext(plain);
        assertEquals(102, all.length);
        // Bindings from a service without the extension carry timestamp 0.
        assertEquals(0, all[0].timestamp);

        ClientWindow w = open(plain);
        // Without callbacks from this service, the tree shows the new name as soon as setValueAt
        // returns.
        edt(() -> w.bindingTableModel_.setValueAt("d", row(w, "c"), 0));
        edt(() -> assertEquals("d", w.currentNode_.getChildAt(0).toString()));
        BindingInfo info = info(w, "d");
        plain.resolve(name("d", ""));
        edt(() -> new UndoRename(info, new NameComponent("c", ""), logger()).undo());
        plain.resolve(name("c", ""));
        // Rename and undo each keep exactly one binding, so the count stays 102.
        assertEquals(102, BindingUtil.getBindingsFromContext(plain).length);
    }

    // --- helpers ------------------------------------------------------------------------

    static NameComponent[] name(String id, String kind) {
        return new NameComponent[] { new NameComponent(id, kind) };
    }

    ClientWindow open(NamingContext nc) throws Exception {
        ClientWindow[] w = new ClientWindow[1];
        // Built on the event thread. flush then lets events queued during construction run before
        // the test looks at the window.
        edt(() -> w[0] = new ClientWindow(new Point(0, 0), orb, nc));
        windows.add(w[0]);
        flush();
        return w[0];
    }

    /** A window opened as with the console's -n. */
    ClientWindow openWithoutUpdates(NamingContext nc) throws Exception {
        // The no-updates flag is static, so finally resets it even if construction throws. Later
        // windows then get callbacks again.
        ClientWindow.setNoUpdates(true);
        try {
            return open(nc);
        } finally {
            ClientWindow.setNoUpdates(false);
        }
    }

    /** Types a reference into the IOR dialog that the window shows, and presses OK. */
    static void enterIOR(String ior) throws Exception {
        com.veltania.Util.CORBA.GUI.EnterIORDialog[] dialog = new com.veltania.Util.CORBA.GUI.EnterIORDialog[1];
        // Polls every showing window for the dialog, because it is opened asynchronously through
        // invokeLater.
        until(() -> {
            for (java.awt.Window window : java.awt.Window.getWindows())
                if (window.isShowing() && window instanceof com.veltania.Util.CORBA.GUI.EnterIORDialog)
                    dialog[0] = (com.veltania.Util.CORBA.GUI.EnterIORDialog) window;
            return dialog[0] != null;
        });
        edt(() -> {
            // Fills in the first text field found depth-first and clicks the root pane's default
            // button, as pressing OK does.
            find(dialog[0], javax.swing.JTextField.class).setText(ior);
            dialog[0].getRootPane().getDefaultButton().doClick();
        });
    }

    static List<String> idList(ClientWindow w) {
        // The ids in column 0, in table order; ids() and sorted() compare them as list strings.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < w.bindingTableModel_.getRowCount(); i++)
            ids.add((String) w.bindingTableModel_.getValueAt(i, 0));
        return ids;
    }

    static String ids(ClientWindow w) {
        return idList(w).toString();
    }

    static String sorted(ClientWindow w) {
        // The TreeSet orders the ids and merges duplicates, giving a result that does not depend
        // on arrival order.
        return new java.util.TreeSet<>(idList(w)).toString();
    }

    static BindingInfo info(ClientWindow w, String id) {
        return (BindingInfo) w.bindingTableModel_.getValueAt(row(w, id), -1);
    }

    /**
     * Gives the first row with that id. A missing id raises an AssertionError naming the rows
     * present.
     */
    static int row(ClientWindow w, String id) {
        for (int i = 0; i < w.bindingTableModel_.getRowCount(); i++)
            if (w.bindingTableModel_.getValueAt(i, 0).equals(id))
                return i;
        throw new AssertionError(id + " not in " + ids(w));
    }

    static void select(ClientWindow w, String id) {
        int r = row(w, id);
        w.table_.setRowSelectionInterval(r, r);
    }

    static int visibleWindows() {
        int n = 0;
        for (java.awt.Frame f : java.awt.Frame.getFrames())
            n += f instanceof ClientWindow && f.isVisible() ? 1 : 0;
        return n;
    }

    static com.veltania.Util.MessageLogger logger() {
        return WindowFactory.getErrorWindowInstance().getLogger();
    }

    static String log() {
        return find(WindowFactory.getErrorWindowInstance(), javax.swing.JTextArea.class).getText();
    }

    static <T> T find(Component c, Class<T> type) {
        // Searches depth-first, checking c itself first, and returns the first match or null if
        // none is found.
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /**
     * Lets the lambdas given to edt throw checked exceptions.
     */
    interface Body {
        void run() throws Exception;
    }

    /**
     * invokeAndWait throws an Error when called on the event thread, so edt is only called from
     * the test thread.
     */
    static void edt(Body body) throws Exception {
        Exception[] e = new Exception[1];
        Error[] err = new Error[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                body.run();
            } catch (Exception ex) {
                e[0] = ex;
            } catch (Error ex) {
                err[0] = ex;
            }
        });
        // An Exception is rethrown before an Error. Either way, assertion failures inside the body
        // reach JUnit on the test thread.
        if (e[0] != null)
            throw e[0];
        if (err[0] != null)
            throw err[0];
    }

    /** Presses a key on the focused component once it is of the given type. */
    static void press(Class<?> focused, int code, int modifiers) throws Exception {
        // Focus moves asynchronously, so the key waits until the focus owner has the wanted type.
        // Only KEY_PRESSED is sent, with CHAR_UNDEFINED as the key character.
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        until(() -> focused.isInstance(manager.getFocusOwner()));
        edt(() -> manager.getFocusOwner().dispatchEvent(new KeyEvent(manager.getFocusOwner(),
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * An empty invokeAndWait returns only after every event already queued has run.
     */
    static void flush() throws Exception {
        edt(() -> { });
    }

    /** Waits up to 10 s for the condition, checked on Swing's thread. */
    static void until(BooleanSupplier condition) throws Exception {
        boolean[] ok = new boolean[1];
        // With 50 ms between checks, the condition is tested about 200 times before the test
        // fails. Each check runs on the event thread because it reads Swing models.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            edt(() -> ok[0] = condition.getAsBoolean());
            if (ok[0])
                return;
        }
        fail("condition not met in 10 s");
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Binding to port 0 lets the system choose a free port. The socket is closed before the port
     * number is used.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts the child with this JVM's java binary and class path, so it runs the same classes.
     */
    static List<String> java(String... args) {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        return cmd;
    }

    /** The first line the process prints, waited for at most 30 s. */
    static String firstLine(Process p) throws Exception {
        String[] line = new String[1];
        // readLine has no timeout, so it runs on a daemon thread that join bounds at 30 s.
        Thread t = new Thread(() -> {
            try {
                line[0] = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        t.join(30000);
        // line stays null when the process reached end of stream without a line or did not print
        // one in time. Either way the process is killed and the test fails.
        if (line[0] == null) {
            p.destroyForcibly();
            fail("no output from " + p.info().commandLine().orElse("process"));
        }
        return line[0];
    }
}
