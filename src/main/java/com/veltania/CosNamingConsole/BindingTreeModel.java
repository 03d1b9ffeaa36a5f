package com.veltania.CosNamingConsole;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNaming.OBNamingContextPackage.NcOrObj;
import com.veltania.CosNamingConsole.Util.BindingModel;
import com.veltania.CosNamingConsole.Util.BindingUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;

/**
 * Tree of naming contexts. nodes_ maps a context reference to its node.
 */
public final class BindingTreeModel extends DefaultTreeModel {

    private BindingModel bindingModel_;

    private Hashtable nodes_ = new Hashtable();

    /**
     * Scans all nodes with _is_equivalent instead of a hash lookup, so a different reference to
     * the same context still matches. Returns null if none matches.
     */
    private BindingNode getNode(NamingContext nc) {

        Enumeration enumer = nodes_.elements();

        while (enumer.hasMoreElements()) {

            BindingNode node = (BindingNode) enumer.nextElement();

            if (nc._is_equivalent(((BindingInfo) node.getUserObject())
                    .getContext()))
                return node;
        }

        return null;
    }

    /**
     * Brings a loaded node's children in line with the context's current subcontexts, then
     * recurses. Nodes never loaded are skipped.
     */
    public void refresh(BindingNode root) {

        if (!root.hasLoaded())
            return;

        BindingInfo info = (BindingInfo) root.getUserObject();
        NamingContext nc = info.getContext();

        Vector contextnames = BindingUtil.getContextsFromContext(nc);

        Vector children = root.getChildren();

        BindingInfo i;

        // Matched pairs are dropped from both lists; k-- and j-- keep the loop on the element that
        // shifted down. Afterwards children holds vanished contexts and contextnames holds new
        // ones.
        for (int k = 0; k < children.size(); k++) {

            BindingNode bnode = (BindingNode) children.elementAt(k);
            i = (BindingInfo) bnode.getUserObject();

            for (int j = 0; j < contextnames.size(); j++) {

                ExtendedBinding binding = (ExtendedBinding) contextnames
                        .elementAt(j);

                if (i.getID().equals(binding.binding_name[0].id)
                        && i.getKind().equals(binding.binding_name[0].kind)) {
                    children.removeElementAt(k--);
                    contextnames.removeElementAt(j--);
                    break;
                }
            }
        }

        Enumeration enum2 = children.elements();

        while (enum2.hasMoreElements()) {
            BindingNode node = (BindingNode) enum2.nextElement();
            nodes_.remove(((BindingInfo) node.getUserObject()).getContext(), node);
            removeNodeFromParent(node);
        }

        for (int l = 0, size = contextnames.size(); l < size; l++) {

            ExtendedBinding binding = (ExtendedBinding) contextnames
                    .elementAt(l);

            NamingContext newnc = BindingUtil.getContextByName(nc,
                    binding.binding_name);

            // Names that no longer resolve to a context are skipped.
            if (newnc != null) {
                bindingModel_.context_added(nc, newnc, binding.binding_name[0]);
            }
        }

        // Recurses into every remaining child. The loop body is empty.
        for (Enumeration enum3 = root.children(); enum3.hasMoreElements(); refresh((BindingNode) enum3
                .nextElement()))
            ;

    }

    /**
     * Returns false when the parent context has no node. Returns true when the child was inserted
     * or the parent is not yet loaded, in which case nothing is added now.
     */
    public boolean contextAdded(NamingContext nc, NamingContext nc2,
            NameComponent name) {

        BindingNode node = getNode(nc);

        if (node == null)
            return false;

        if (!node.hasLoaded())
            return true;

        NameComponent[] c = new NameComponent[1];
        c[0] = name;

        NcOrObj obj = new NcOrObj();
        obj.nc(nc2);

        ExtendedBinding binding = new ExtendedBinding(c, obj, (int) (System
                .currentTimeMillis() / 1000));

        BindingInfo bindingInfo = new BindingInfo(nc, binding);

        BindingNode child = new BindingNode(bindingModel_, bindingInfo);
        String str = child.toString();

        int index = 0;

        // Keeps children ordered by label: the child goes before the first larger label, and after
        // any equal ones.
        for (Enumeration enum2 = node.children(); enum2.hasMoreElements();) {

            String s2 = enum2.nextElement().toString();

            if (str.compareTo(s2) < 0)
                break;

            index++;
        }

        insertNodeInto(child, node, index);
        // Registers the node so later events naming nc2 can find it.
        nodes_.put(nc2, child);

        return true;
    }

    public void contextRemoved(NamingContext nc, NameComponent name) {

        BindingNode parentNode = getNode(nc);

        if (parentNode == null)
            return;

        if (!parentNode.hasLoaded())
            return;

        Enumeration enum2 = parentNode.children();

        while (enum2.hasMoreElements()) {
            BindingNode node = (BindingNode) enum2.nextElement();

            BindingInfo info = (BindingInfo) node.getUserObject();

            if (info.getID().equals(name.id)
                    && info.getKind().equals(name.kind)) {
                // The context stays registered when a node bound elsewhere took its entry.
                nodes_.remove(info.getContext(), node);
                removeNodeFromParent(node);
                return;
            }
        }
    }

    public void contextChanged(NamingContext nc, NamingContext nc2,
            NameComponent old_name, NameComponent new_name) {

        // A rename to the same ID and kind is a no-op.
        if (old_name.id.equals(new_name.id)
                && old_name.kind.equals(new_name.kind))
            return;

        // The node is looked up by the renamed context nc2 itself, not by its parent.
        BindingNode node = getNode(nc2);

        if (node == null)
            return;

        ExtendedBinding binding = ((BindingInfo) node.getUserObject())
                .getBinding();

        binding.binding_name[0].id = new_name.id;
        binding.binding_name[0].kind = new_name.kind;

        nodeChanged(node);
    }

    BindingTreeModel(NamingContext context, BindingNode root,
            BindingModel model) {

        super(root);

        bindingModel_ = model;
        // The root is registered under its own context so events for it resolve.
        nodes_.put(context, root);
    }

}
