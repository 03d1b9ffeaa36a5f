/*
 * Keeps one window's tree and table in step with its root naming context. The constructor wraps
 * the root in a BindingNode, and init stores the Swing models and then, unless updates are off,
 * registers this object with the root. Reports from the service arrive through invoke, which
 * decodes the arguments of each call and dispatches to the matching listener method. That method
 * reposts itself to Swing's thread when needed and then updates the models. listened_ records each
 * context that accepted the listener, and destroy unregisters from all of them and disconnects the
 * servant.
 */
package com.veltania.CosNamingConsole.Util;

import com.veltania.CosNaming.BindingListener;
import com.veltania.CosNaming.OBNamingContext;
import com.veltania.CosNaming.OBNamingContextHelper;
import com.veltania.CosNamingConsole.BindingInfo;
import com.veltania.CosNamingConsole.BindingNode;
import com.veltania.CosNamingConsole.BindingTableModel;
import com.veltania.CosNamingConsole.BindingTreeModel;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * The bindings of one window's root context. Every change, made here or reported by the naming
 * service, goes through the BindingListener operations to the tree and the table, on Swing's
 * thread. When the root is an extended context with callbacks active (and updates are not turned
 * off), this object is registered as a listener, a DSI servant the service calls oneway, with the
 * root and with every context added to the tree after it.
 */
public final class BindingModel extends DynamicImplementation implements BindingListener {

    /**
     * The only repository id this servant claims, the listener interface's id.
     */
    private static final String[] ids_ = { "IDL:ooc.com/CosNaming/BindingListener:1.0" };

    /**
     * Static, so setNoUpdates affects each model whose init runs after the call, not models that
     * are already registered.
     */
    private static boolean noUpdates_;

    private ORB orb_;

    private BindingNode node_;

    private JTree tree_;

    private BindingTreeModel treeModel_;

    private BindingTableModel tableModel_;

    /**
     * Contexts whose add_listener returned true. A non-empty list is also what tells context_added
     * that live updates are on.
     */
    private Vector listened_ = new Vector();

    public BindingModel(ORB orb, BindingInfo root) {
        orb_ = orb;
        node_ = new BindingNode(this, root);
    }

    public static void setNoUpdates(boolean noUpdates) {
        noUpdates_ = noUpdates;
    }

    public BindingNode getNode() {
        return node_;
    }

    public void init(JTree tree, BindingTreeModel treeModel, BindingTableModel tableModel) {
        tree_ = tree;
        treeModel_ = treeModel;
        tableModel_ = tableModel;

        // The models are stored before any registration, so no report can reach the listener
        // methods while they are still null.
        if (noUpdates_)
            return;

        try {
            OBNamingContext onc = OBNamingContextHelper.narrow(((BindingInfo) node_.getUserObject()).getContext());
            if (onc != null && onc.callbacks_active()) {
                // The servant is connected before listen passes it as an object reference to
                // add_listener.
                orb_.connect(this);
                listen(onc);
            }
        } catch (SystemException ex) {
            // Without a listener the window still works; it just gets no live updates.
        }
    }

    private void listen(NamingContext nc) {
        try {
            OBNamingContext onc = OBNamingContextHelper.narrow(nc);
            // A context is recorded only when add_listener returns true, so destroy calls
            // remove_listener on exactly the contexts that accepted.
            if (onc != null && onc.add_listener(this))
                listened_.addElement(onc);
        } catch (SystemException ex) {
        }
    }

    /**
     * Stops listening to the contexts.
     */
    public void destroy() {
        if (listened_.isEmpty())
            return;
        for (int i = 0; i < listened_.size(); i++) {
            try {
                ((OBNamingContext) listened_.elementAt(i)).remove_listener(this);
            } catch (SystemException ex) {
            }
        }
        // Clearing the list before disconnect also stops a later context_added from registering
        // again.
        listened_.removeAllElements();
        orb_.disconnect(this);
    }

    /**
     * True when r was passed to Swing's thread to run later; false when the caller may go on now:
     * on Swing's thread, or while the window is not yet shown (as when Main builds it).
     */
    private boolean later(Runnable r) {
        // For example, a report that arrives on an ORB thread while the window is shown becomes a
        // Runnable that calls the same method again on Swing's thread. There this check returns
        // false and the models are updated.
        if (SwingUtilities.isEventDispatchThread() || tree_ == null || !tree_.isShowing())
            return false;
        SwingUtilities.invokeLater(r);
        return true;
    }

    public void context_added(final NamingContext parent, final NamingContext nc, final NameComponent name) {
        if (later(() -> context_added(parent, nc, name)))
            return;
        treeModel_.contextAdded(parent, nc, name);
        tableModel_.contextAdded(parent, nc, name);
        // New contexts are registered with only while listened_ is non-empty, which carries
        // listening down to contexts added after init.
        if (!listened_.isEmpty())
            listen(nc);
    }

    public void context_removed(final NamingContext parent, final NameComponent name) {
        if (later(() -> context_removed(parent, name)))
            return;
        treeModel_.contextRemoved(parent, name);
        tableModel_.contextRemoved(parent, name);
    }

    public void context_changed(final NamingContext parent, final NamingContext nc, final NameComponent oldName,
            final NameComponent newName) {
        if (later(() -> context_changed(parent, nc, oldName, newName)))
            return;
        treeModel_.contextChanged(parent, nc, oldName, newName);
        tableModel_.contextChanged(parent, nc, oldName, newName);
    }

    public void object_added(final NamingContext parent, final org.omg.CORBA.Object obj, final NameComponent name) {
        if (later(() -> object_added(parent, obj, name)))
            return;
        // Objects appear only in the table, so object reports leave the tree model alone.
        tableModel_.objectAdded(parent, obj, name);
    }

    public void object_removed(final NamingContext parent, final NameComponent name) {
        if (later(() -> object_removed(parent, name)))
            return;
        tableModel_.objectRemoved(parent, name);
    }

    public void object_changed(final NamingContext parent, final org.omg.CORBA.Object obj,
            final NameComponent oldName, final NameComponent newName) {
        if (later(() -> object_changed(parent, obj, oldName, newName)))
            return;
        tableModel_.objectChanged(parent, obj, oldName, newName);
    }

    // --- DSI: the arguments come as StubForBindingListener sends them -----------------

    public String[] _ids() {
        return ids_;
    }

    public void invoke(ServerRequest request) {
        String op = request.operation();
        // Argument types in order: c(ontext), o(bject), n(ame component).
        String sig;
        // For example, context_changed reads "ccnn": the parent, the changed context, the old name
        // and the new name. An unknown operation is rejected before any argument is read.
        if (op.equals("context_added"))
            sig = "ccn";
        else if (op.equals("context_changed"))
            sig = "ccnn";
        else if (op.equals("object_added"))
            sig = "con";
        else if (op.equals("object_changed"))
            sig = "conn";
        else if (op.equals("context_removed") || op.equals("object_removed"))
            sig = "cn";
        else
            throw new BAD_OPERATION(op);

        // The Anys get their TypeCodes first, and request.arguments then unmarshals the call's
        // values into them in signature order.
        NVList list = orb_.create_list(sig.length());
        Any[] args = new Any[sig.length()];
        for (int i = 0; i < args.length; i++) {
            char c = sig.charAt(i);
            args[i] = orb_.create_any();
            args[i].type(c == 'c' ? NamingContextHelper.type()
                    : c == 'n' ? NameComponentHelper.type()
                    : orb_.create_interface_tc("IDL:omg.org/CORBA/Object:1.0", "Object"));
            list.add_value(null, args[i], org.omg.CORBA.ARG_IN.value);
        }
        request.arguments(list);

        // A second pass is needed because the values can only be extracted after request.arguments
        // has filled the Anys.
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) {
            char c = sig.charAt(i);
            a[i] = c == 'c' ? NamingContextHelper.extract(args[i])
                    : c == 'n' ? NameComponentHelper.extract(args[i]) : args[i].extract_Object();
        }

        // Every signature begins with 'c', so the first argument is always the parent context.
        NamingContext parent = (NamingContext) a[0];
        // The final else can only be object_removed, because any other operation was rejected when
        // sig was chosen.
        if (op.equals("context_added"))
            context_added(parent, (NamingContext) a[1], (NameComponent) a[2]);
        else if (op.equals("context_changed"))
            context_changed(parent, (NamingContext) a[1], (NameComponent) a[2], (NameComponent) a[3]);
        else if (op.equals("object_added"))
            object_added(parent, (org.omg.CORBA.Object) a[1], (NameComponent) a[2]);
        else if (op.equals("object_changed"))
            object_changed(parent, (org.omg.CORBA.Object) a[1], (NameComponent) a[2], (NameComponent) a[3]);
        else if (op.equals("context_removed"))
            context_removed(parent, (NameComponent) a[1]);
        else
            object_removed(parent, (NameComponent) a[1]);
    }
}
