/*
 * Keeps a Swing tree of naming contexts in step with the naming service. nodes_ maps each
 * registered context to its tree node, and getNode searches it by CORBA equivalence. refresh
 * compares loaded nodes against the contexts a context currently holds: it removes vanished
 * children and reports new ones through bindingModel_.context_added, which can lead back to
 * contextAdded here. The contextAdded, contextRemoved and contextChanged methods insert, remove or
 * relabel single nodes.
 */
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

public final class BindingTreeModel extends DefaultTreeModel {

    private BindingModel bindingModel_;

    /**
     * Maps NamingContext references to BindingNode. The root is registered by the constructor, and
     * each node is registered by contextAdded.
     */
    private Hashtable nodes_ = new Hashtable();

    /**
     * Scans every entry and compares with _is_equivalent instead of a hash lookup, so a different
     * reference to the same context still finds its node. Returns null if none matches.
     */
    private BindingNode getNode(NamingContext nc) {

        Enumeration e = nodes_.elements();

        while (e.hasMoreElements()) {

            BindingNode node = (BindingNode) e.nextElement();

            if (nc._is_equivalent(((BindingInfo) node.getUserObject())
                    .getContext()))
                return node;
        }

        return null;
    }

    public void refresh(BindingNode root) {

        // A node whose children were never loaded has nothing to compare, so it and its subtree
        // are skipped.
        if (!root.hasLoaded())
            return;

        BindingInfo info = (BindingInfo) root.getUserObject();
        NamingContext nc = info.getContext();

        Vector contexts = BindingUtil.getContextsFromContext(nc);

        Vector children = root.getChildren();

        // Matched pairs are dropped from both lists; k-- and j-- keep the loop on the element that
        // shifted down. Afterwards children holds vanished contexts and contexts holds new ones.
        for (int k = 0; k < children.size(); k++) {

            BindingNode child = (BindingNode) children.elementAt(k);
            BindingInfo childInfo = (BindingInfo) child.getUserObject();

            for (int j = 0; j < contexts.size(); j++) {

                ExtendedBinding binding = (ExtendedBinding) contexts
                        .elementAt(j);

                if (childInfo.getID().equals(binding.binding_name[0].id)
                        && childInfo.getKind().equals(binding.binding_name[0].kind)) {
                    children.removeElementAt(k--);
                    contexts.removeElementAt(j--);
                    break;
                }
            }
        }

        // Children left over no longer exist on the server. Each is unregistered only if the map
        // still points at that node, then removed from the tree.
        Enumeration e = children.elements();

        while (e.hasMoreElements()) {
            BindingNode node = (BindingNode) e.nextElement();
            nodes_.remove(((BindingInfo) node.getUserObject()).getContext(), node);
            removeNodeFromParent(node);
        }

        // New contexts are not inserted here. They are resolved and reported through
        // bindingModel_.context_added, and names that cannot be resolved are skipped.
        for (int l = 0, size = contexts.size(); l < size; l++) {

            ExtendedBinding binding = (ExtendedBinding) contexts
                    .elementAt(l);

            NamingContext newnc = BindingUtil.getContextByName(nc,
                    binding.binding_name);

            if (newnc != null) {
                bindingModel_.context_added(nc, newnc, binding.binding_name[0]);
            }
        }

        // Recurses into every remaining child.
        for (e = root.children(); e.hasMoreElements();)
            refresh((BindingNode) e.nextElement());

    }

    public boolean contextAdded(NamingContext nc, NamingContext newContext,
            NameComponent name) {

        // Returns false when the parent context has no node in this tree. Returns true when the
        // parent exists but is not loaded, in which case nothing is inserted.
        BindingNode node = getNode(nc);

        if (node == null)
            return false;

        if (!node.hasLoaded())
            return true;

        NameComponent[] c = new NameComponent[1];
        c[0] = name;

        NcOrObj ncOrObj = new NcOrObj();
        ncOrObj.nc(newContext);

        ExtendedBinding binding = new ExtendedBinding(c, ncOrObj, (int) (System
                .currentTimeMillis() / 1000));

        BindingInfo bindingInfo = new BindingInfo(nc, binding);

        BindingNode child = new BindingNode(bindingModel_, bindingInfo);
        String label = child.toString();

        int index = 0;

        // The index is the first sibling whose label sorts after the new one. For siblings "a" and
        // "c", the label "b" lands at index 1. compareTo is case-sensitive, so "B" sorts before
        // "a".
        for (Enumeration e = node.children(); e.hasMoreElements();) {

            if (label.compareTo(e.nextElement().toString()) < 0)
                break;

            index++;
        }

        insertNodeInto(child, node, index);
        // Registers the node so later events naming newContext can find it.
        nodes_.put(newContext, child);

        return true;
    }

    public void contextRemoved(NamingContext nc, NameComponent name) {

        BindingNode parentNode = getNode(nc);

        if (parentNode == null)
            return;

        if (!parentNode.hasLoaded())
            return;

        Enumeration e = parentNode.children();

        while (e.hasMoreElements()) {
            BindingNode node = (BindingNode) e.nextElement();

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

    public void contextChanged(NamingContext nc, NamingContext context,
            NameComponent old_name, NameComponent new_name) {

        // A rename that leaves both ID and kind unchanged needs no tree update.
        if (old_name.id.equals(new_name.id)
                && old_name.kind.equals(new_name.kind))
            return;

        // The node is looked up by the renamed context itself, not by its parent.
        BindingNode node = getNode(context);

        if (node == null)
            return;

        ExtendedBinding binding = ((BindingInfo) node.getUserObject())
                .getBinding();

        // The label is updated in place and the node is repainted. Its position among its siblings
        // is not re-sorted.
        binding.binding_name[0].id = new_name.id;
        binding.binding_name[0].kind = new_name.kind;

        nodeChanged(node);
    }

    BindingTreeModel(NamingContext context, BindingNode root,
            BindingModel model) {

        super(root);

        bindingModel_ = model;
        // Registers the root under its context so events for that context can find it.
        nodes_.put(context, root);
    }

}
