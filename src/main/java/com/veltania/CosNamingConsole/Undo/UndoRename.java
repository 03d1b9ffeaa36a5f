package com.veltania.CosNamingConsole.Undo;

import com.veltania.CosNaming.OBNamingContext;
import com.veltania.CosNaming.OBNamingContextHelper;
import com.veltania.CosNamingConsole.BindingInfo;
import com.veltania.Util.MessageLogger;

import javax.swing.undo.AbstractUndoableEdit;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;

/**
 * A rename of a binding: undo gives it its old name back, redo the new one again. A failure is
 * logged and leaves the binding as it is.
 */
public final class UndoRename extends AbstractUndoableEdit {

    private BindingInfo info_;

    private NameComponent other_;

    private MessageLogger logger_;

    public UndoRename(BindingInfo info, NameComponent oldName, MessageLogger logger) {
        info_ = info;
        other_ = new NameComponent(oldName.id, oldName.kind);
        logger_ = logger;
    }

    public void undo() {
        super.undo();
        swap();
    }

    public void redo() {
        super.redo();
        swap();
    }

    /**
     * Renames the binding to other_, which then holds the name it had.
     */
    private void swap() {
        NamingContext nc = info_.getParentContext();
        NameComponent[] current = info_.getBinding().binding_name;
        NameComponent[] name = { other_ };

        try {
            OBNamingContext onc = null;
            try {
                onc = OBNamingContextHelper.narrow(nc);
            } catch (BAD_PARAM ex) {
            }
            if (onc != null) {
                onc.rename(current, name);
            } else {
                if (info_.getContext() != null)
                    nc.bind_context(name, info_.getContext());
                else
                    nc.bind(name, info_.getObject());
                nc.unbind(current);
            }
            info_.getBinding().binding_name = name;
            other_ = current[0];
        } catch (UserException ex) {
            logger_.printException(ex, info_);
        } catch (SystemException ex) {
            logger_.printException(ex, info_);
        }
    }
}
