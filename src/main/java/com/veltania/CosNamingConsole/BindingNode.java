/*
 * Tree node for a naming-console view that loads its children lazily. The first call to
 * getChildCount runs loadChildren, which lists the sub-contexts of this node's context. Each one
 * is handed to the shared BindingModel through context_added rather than being added as a node
 * here.
 */
package com.veltania.CosNamingConsole;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNamingConsole.Util.BindingModel;
import com.veltania.CosNamingConsole.Util.BindingUtil;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NamingContext;

public final class BindingNode extends DefaultMutableTreeNode {

    private BindingModel bindingModel_;
    private boolean hasLoaded_;

    public BindingNode(BindingModel model, BindingInfo userObject) {
        super(userObject);
        bindingModel_ = model;
    }

    public Vector getChildren() {
        // Returns a shallow copy, so later changes to this node's children do not alter the
        // caller's Vector; a node with no children yet gets an empty Vector.
        return children == null ? 
                    new Vector(0) : 
                    (Vector)children.clone();
    }

    public int getChildCount() {
        if (!hasLoaded_)
            loadChildren();
        return super.getChildCount();
    }

    public boolean hasLoaded() {
        return hasLoaded_;
    }

    public BindingModel getModel() {
        return bindingModel_;
    }

    /**
     * Called on the root when its window goes away: the model stops listening.
     */
    public void destroy() {
        bindingModel_.destroy();
    }

    private void loadChildren() {
        // Set before loading, so getChildCount calls made while children are being added do not
        // start a second load; it stays true even if the listing fails.
        hasLoaded_ = true;
        BindingInfo info = (BindingInfo)getUserObject();
        NamingContext nc = info.getContext();
        try {
            for (Enumeration e = BindingUtil.getContextsFromContext(nc).elements(); 
                                                    e.hasMoreElements();) {
                ExtendedBinding extBinding = (ExtendedBinding)e.nextElement();
                // Only the first name component of each binding is passed along as the child's
                // name.
                bindingModel_.context_added(nc, extBinding.ncOrObj.nc(), 
                                                    extBinding.binding_name[0]);
            }
        } catch (SystemException ex) {
            // A context that can't be listed shows no children until it is refreshed.
        }
    }
}
