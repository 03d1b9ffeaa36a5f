/*
 * Wraps one ExtendedBinding together with the context it was found in. It caches the binding's
 * target as a plain object reference and, for context bindings, also as a NamingContext. The
 * setters update the cached references and the union together so they stay in step.
 */
package com.veltania.CosNamingConsole;

import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNamingConsole.Util.BindingUtil;

import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NamingContext;

public final class BindingInfo {

    private org.omg.CORBA.Object obj_;
    private NamingContext nc_, parent_;
    private ExtendedBinding extBinding_;

    public BindingInfo(NamingContext parent, ExtendedBinding extBinding) {
        parent_ = parent;
        extBinding_ = extBinding;
        // Context bindings fill both caches with the same reference; object bindings leave nc_
        // null, which is how getContext shows that a binding is not a context.
        if (extBinding_.ncOrObj.discriminator() == BindingType.ncontext) {
            nc_ = extBinding_.ncOrObj.nc();
            obj_ = nc_;
        } else
            obj_ = extBinding_.ncOrObj.obj();
    }

    public String getID() {
        // Only the first name component is used, and an empty name throws
        // ArrayIndexOutOfBoundsException.
        return extBinding_.binding_name[0].id;
    }

    public String getKind() {
        return extBinding_.binding_name[0].kind;
    }

    public int getTime() {
        return extBinding_.timestamp;
    }

    public String toString() {
        return BindingUtil.getFullName(extBinding_);
    }

    public org.omg.CORBA.Object getObject() {
        return obj_;
    }

    public NamingContext getContext() {
        return nc_;
    }

    public NamingContext getParentContext() {
        return parent_;
    }

    public ExtendedBinding getBinding() {
        return extBinding_;
    }

    public void setObject(org.omg.CORBA.Object obj) {
        obj_ = obj;
        extBinding_.ncOrObj.obj(obj);
    }

    public void setContext(NamingContext nc) {
        nc_ = nc;
        obj_ = nc;
        extBinding_.ncOrObj.nc(nc);
    }
}
