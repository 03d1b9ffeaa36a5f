/*
 * Presents the bindings of one naming context as a Swing table of ID, kind and, optionally,
 * modification time. setContext loads and sorts the rows and records the context shown in nc_.
 * setValueAt turns a cell edit into a rename on the naming service and adds an undo edit to the
 * shared UndoManager. The context* and object* callbacks keep the rows in step with changes
 * reported elsewhere, and ignore any event whose parent context is not equivalent to nc_. Changes
 * to renamed contexts are passed on to model_.
 */
package com.veltania.CosNamingConsole;

import com.veltania.CosNaming.OBNamingContext;
import com.veltania.CosNaming.OBNamingContextHelper;
import com.veltania.CosNaming.OBNamingContextPackage.ExtendedBinding;
import com.veltania.CosNaming.OBNamingContextPackage.NcOrObj;
import com.veltania.CosNamingConsole.GUI.WindowFactory;
import com.veltania.CosNamingConsole.Undo.UndoRename;
import com.veltania.CosNamingConsole.Util.BindingModel;
import com.veltania.CosNamingConsole.Util.BindingUtil;
import com.veltania.Util.MessageLogger;
import com.veltania.CosNamingConsole.Util.Sorter;
import com.veltania.Util.AppHelper;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.UndoManager;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;

public final class BindingTableModel extends AbstractTableModel {

    private static final int COL_ID = 0;
    private static final int COL_KIND = 1;
    private static final int COL_MODIFIED = 2;

    /**
     * Column headers are shared by all instances and indexed by the COL_ constants. The first
     * constructor fills them from the resource bundle.
     */
    private static final String[] names_ = new String[3];

    /**
     * Rows in display order, each a BindingInfo. The vector is replaced wholesale by setContext
     * and edited in place by the change callbacks.
     */
    private Vector bindings_ = new Vector();

    private Sorter sorter_;

    private MessageLogger logger_;

    private UndoManager undoManager_;

    /**
     * When set, a context rename also reports the change to model_ even though the single-call
     * rename path was used.
     */
    private boolean noUpdates_;

    /**
     * The context whose bindings are shown. bindingAdded, bindingRemoved and bindingChanged only
     * act on events for a context equivalent to this one.
     */
    private NamingContext nc_;

    private boolean showDetails_ = false;

    private BindingModel model_;

    public int getRowCount() {
        return bindings_.size();
    }

    public int getColumnCount() {
        // The modified column is the last one, so it is dropped by reporting one column fewer: 2
        // columns (ID, kind) normally, 3 with details.
        return (showDetails_ ? names_.length : names_.length - 1);
    }

    public Object getValueAt(int row, int column) {

        BindingInfo bindingInfo = (BindingInfo) bindings_.elementAt(row);

        if (bindingInfo == null)
            return null;

        switch (column) {
        case COL_ID:
            return bindingInfo.getID();
        case COL_KIND:
            return bindingInfo.getKind();
        case COL_MODIFIED:
            // The stored time is in seconds. It is cast to long before multiplying, so a value
            // such as 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow.
            return BindingUtil.getTime((long) bindingInfo.getTime() * 1000);
        }

        // Any other column index returns the row's BindingInfo itself.
        return (bindings_.size() != 0 ? bindingInfo : null);
    }

    /**
     * Only the ID and kind columns lead to a rename. Other columns fall through to the base class.
     */
    public void setValueAt(Object value, int row, int column) {

        BindingInfo bindingInfo = (BindingInfo) bindings_.elementAt(row);

        ExtendedBinding binding = bindingInfo.getBinding();
        NamingContext nc = bindingInfo.getParentContext();
        String name = binding.binding_name[0].id;
        String kind = binding.binding_name[0].kind;

        switch (column) {
        case COL_ID:
            name = value.toString();
            break;
        case COL_KIND:
            kind = value.toString();
            break;
        default:
            super.setValueAt(value, row, column);
            return;
        }

        // The new ID and kind are compared with the binding's first name component. If neither
        // changed, nothing is sent to the naming service.
        if (name.equals(binding.binding_name[0].id)
                && kind.equals(binding.binding_name[0].kind))
            return;

        // Leading or trailing whitespace prompts the user. Yes trims both parts, No keeps them as
        // typed, and Cancel drops the edit.
        if (name.length() != name.trim().length()
                || kind.length() != kind.trim().length()) {
            Object[] message = new Object[2];
            message[0] = new JLabel(AppHelper.getString("Trim1Key"));
            message[1] = new JLabel(AppHelper.getString("Trim2Key"));

            int response = JOptionPane.showConfirmDialog(null, message,
                    AppHelper.getString("TrimTitleKey"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            switch (response) {
            case JOptionPane.YES_OPTION:
                name = name.trim();
                kind = kind.trim();

                // Trimming can undo the whole change. For example, editing "abc" to "abc " and
                // choosing Yes yields "abc" again, so the method returns.
                if (name.equals(binding.binding_name[0].id)
                        && kind.equals(binding.binding_name[0].kind)) {
                    return;
                }
                break;
            case JOptionPane.CANCEL_OPTION:
                return;
            default:
                break;
            }
        }

        NameComponent[] newName = new NameComponent[1];
        newName[0] = new NameComponent(name, kind);

        NameComponent oldName = binding.binding_name[0];

        // A context that supports the extended interface is renamed in a single call. Otherwise
        // the rename is done as bind-new then unbind-old.
        OBNamingContext obnc = OBNamingContextHelper.narrow(nc);

        if (obnc != null) {

            try {
                // The undo edit is created before the rename so it captures the current name
                // component.
                UndoRename edit = new UndoRename(bindingInfo,
                        binding.binding_name[0], logger_);

                obnc.rename(binding.binding_name, newName);
                // The local copy takes the new name only after the remote rename returns. If it
                // throws, the name stays as it was and no undo edit is added.
                binding.binding_name = newName;

                undoManager_.addEdit(edit);

                fireTableCellUpdated(row, column);

            } catch (UserException e1) {
                logger_.printException(e1);
            } catch (SystemException e2) {
                logger_.printException(e2);
            }
        }

        else if (doBind(nc, bindingInfo, newName)) {

            try {
                // An unbind failure is only logged. The rename is still recorded locally and in
                // the undo history.
                nc.unbind(binding.binding_name);
            } catch (UserException e1) {
                logger_.printException(e1);
            } catch (SystemException e2) {
                logger_.printException(e2);
            }

            // Built before binding_name is overwritten below, so it captures the old component.
            undoManager_.addEdit(new UndoRename(bindingInfo,
                    binding.binding_name[0], logger_));

            binding.binding_name = newName;
        }

        // For a renamed context, the change is passed to model_ with the old name captured before
        // the rename. This happens when the rename succeeded, and the single-call rename was not
        // available or updates are disabled.
        if ((obnc == null || noUpdates_) && binding.binding_name == newName
                && bindingInfo.getContext() != null) {
            model_.context_changed(nc, bindingInfo.getContext(), oldName,
                    newName[0]);
        }
    }

    public String getColumnName(int column) {
        return names_[column];
    }

    public boolean isCellEditable(int row, int column) {
        // Columns 0 and 1 (ID and kind) are editable; the time column is read-only.
        return (column < COL_MODIFIED);
    }

    void showDetails(boolean flag) {

        // The structure event is fired only on a real change, because toggling alters the column
        // count.
        if (showDetails_ != flag) {
            showDetails_ = flag;
            fireTableStructureChanged();
        }
    }

    void setModel(BindingModel model) {
        model_ = model;
    }

    void setNoUpdates(boolean noUpdates) {
        noUpdates_ = noUpdates;
    }

    void setSortingMode(int mode) {
        // Re-sorts every row, from index 0 to size-1, under the new mode, then repaints the whole
        // table.
        sorter_.setSortingMode(mode);
        sorter_.sort(bindings_, 0, bindings_.size() - 1);
        fireTableDataChanged();
    }

    /**
     * Returns false and keeps the previous rows and context if reading the bindings throws a
     * system exception.
     */
    public boolean setContext(NamingContext context) {

        ExtendedBinding[] extBindings = new ExtendedBinding[0];

        try {
            extBindings = BindingUtil.getBindingsFromContext(context);
        } catch (SystemException e) {
            logger_.printException(e);
            return false;
        }

        bindings_ = new Vector(extBindings.length);
        // setSize fills the vector with nulls so that each slot can be set by index in the loop
        // below.
        bindings_.setSize(extBindings.length);

        for (int i = 0; i < extBindings.length; i++) {
            bindings_.setElementAt(new BindingInfo(context, extBindings[i]), i);
        }

        // Sorting happens before nc_ is updated and before the listeners are notified, so the
        // first repaint already shows sorted rows.
        sorter_.sort(bindings_, 0, bindings_.size() - 1);

        nc_ = context;

        fireTableDataChanged();

        return true;
    }

    /**
     * Recreates the binding under newName with the same target. Contexts go through bind_context
     * so they remain navigable as contexts, and other objects go through bind. Returns false after
     * logging any failure.
     */
    private boolean doBind(NamingContext nc, BindingInfo bindingInfo,
            NameComponent[] newName) {

        try {
            NamingContext context = bindingInfo.getContext();

            if (context != null)
                nc.bind_context(newName, context);
            else
                nc.bind(newName, bindingInfo.getObject());

        } catch (UserException e) {
            logger_.printException(e);
            return false;
        } catch (SystemException e) {
            logger_.printException(e);
            return false;
        }

        return true;
    }

    private void bindingAdded(BindingInfo bindingInfo) {

        if (bindingInfo.getParentContext()._is_equivalent(nc_)) {
            // New rows are appended rather than placed in sorted order. With rows [a, c], adding b
            // puts it at index 2.
            bindings_.addElement(bindingInfo);
            fireTableRowsInserted(bindings_.size() - 1, bindings_.size() - 1);
        }
    }

    private void bindingRemoved(NamingContext nc, NameComponent nc_name) {

        if (nc._is_equivalent(nc_)) {

            int size = bindings_.size();

            for (int i = 0; i < size; i++) {
                BindingInfo binding = (BindingInfo) bindings_.elementAt(i);
                if (binding.getID().equals(nc_name.id)
                        && binding.getKind().equals(nc_name.kind)) {
                    // Only the first row with the same ID and kind is removed. The break also
                    // stops the loop before it uses the now stale size.
                    bindings_.removeElementAt(i);
                    fireTableRowsDeleted(i, i);
                    break;
                }
            }
        }
    }

    private void bindingChanged(NamingContext nc, NameComponent nc_name,
            NameComponent new_name) {
        if (nc._is_equivalent(nc_)) {

            int size = bindings_.size();

            for (int i = 0; i < size; i++) {

                BindingInfo binding = (BindingInfo) bindings_.elementAt(i);

                ExtendedBinding extBinding = binding.getBinding();

                if (extBinding.binding_name[0].id.equals(nc_name.id)
                        && extBinding.binding_name[0].kind
                                .equals(nc_name.kind)) {
                    // The name component is changed in place, and the timestamp is set to the
                    // current time in seconds, so the time column shows the local change time.
                    extBinding.binding_name[0].id = new_name.id;
                    extBinding.binding_name[0].kind = new_name.kind;
                    extBinding.timestamp = (int) (System.currentTimeMillis() / 1000);
                    fireTableRowsUpdated(i, i);
                    break;
                }
            }
        }
    }

    public void contextAdded(NamingContext nc, NamingContext newContext,
            NameComponent name) {

        // A row that already carries this ID and kind means the event is a duplicate of an
        // existing row, for example from this model's own edit, so it is ignored. This check runs
        // before bindingAdded checks the parent context.
        int size = bindings_.size();

        for (int i = 0; i < size; i++) {

            BindingInfo binding = (BindingInfo) bindings_.elementAt(i);

            if (name.id.equals(binding.getID())
                    && name.kind.equals(binding.getKind())) {
                return;
            }
        }

        NameComponent[] c = new NameComponent[1];
        c[0] = name;

        NcOrObj ncOrObj = new NcOrObj();
        ncOrObj.nc(newContext);

        // The new binding is stamped with the current time in seconds, matching the unit used by
        // getValueAt.
        ExtendedBinding binding = new ExtendedBinding(c, ncOrObj, (int) (System
                .currentTimeMillis() / 1000));

        bindingAdded(new BindingInfo(nc, binding));
    }

    public void contextRemoved(NamingContext nc, NameComponent nc_name) {
        bindingRemoved(nc, nc_name);
    }

    public void contextChanged(NamingContext nc, NamingContext context,
            NameComponent old_name, NameComponent new_name) {
        // The renamed context object itself is not needed here, because rows are matched by their
        // old name within nc.
        bindingChanged(nc, old_name, new_name);
    }

    /**
     * Like contextAdded, this does nothing if a current row already has this ID and kind.
     */
    public void objectAdded(NamingContext nc, org.omg.CORBA.Object obj,
            NameComponent nc_name) {

        for (int i = 0; i < bindings_.size(); i++) {
            BindingInfo binding = (BindingInfo) bindings_.elementAt(i);
            if (nc_name.id.equals(binding.getID()) && nc_name.kind.equals(binding.getKind()))
                return;
        }

        NameComponent[] c = new NameComponent[1];
        c[0] = nc_name;

        NcOrObj ncOrObj = new NcOrObj();
        ncOrObj.obj(obj);

        ExtendedBinding binding = new ExtendedBinding(c, ncOrObj,
                (int) (System.currentTimeMillis() / 1000));

        bindingAdded(new BindingInfo(nc, binding));
    }

    public void objectRemoved(NamingContext nc, NameComponent nc_name) {
        bindingRemoved(nc, nc_name);
    }

    public void objectChanged(NamingContext nc, org.omg.CORBA.Object obj,
            NameComponent old_name, NameComponent new_name) {
        bindingChanged(nc, old_name, new_name);
    }

    /**
     * The error window's logger receives every naming exception from this model. The shared column
     * headers are filled only once, by the first instance.
     */
    BindingTableModel(BindingModel model, UndoManager undoManager,
            boolean noUpdates) {

        model_ = model;
        undoManager_ = undoManager;
        noUpdates_ = noUpdates;
        logger_ = WindowFactory.getErrorWindowInstance().getLogger();

        sorter_ = new Sorter();

        if (names_[COL_ID] == null) {
            names_[COL_ID] = AppHelper.getString("TableIdKey");
            names_[COL_KIND] = AppHelper.getString("TableKindKey");
            names_[COL_MODIFIED] = AppHelper.getString("TableTimeKey");
        }
    }

}
