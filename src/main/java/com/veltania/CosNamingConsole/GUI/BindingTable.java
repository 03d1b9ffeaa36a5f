package com.veltania.CosNamingConsole.GUI;

import com.veltania.CosNamingConsole.BindingTableModel;

import java.awt.event.KeyEvent;

import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * The table of a context's bindings; context rows show the context icon. Sorting by a header
 * click is done by the window, which listens to the header.
 */
public final class BindingTable extends JTable {

    public BindingTable(BindingTableModel model) {
        super(model);
        setDefaultRenderer(Object.class, new TableRenderer());
    }

    /**
     * While no cell is being edited, a key that is the accelerator of an item of the window's menus
     * is left to that item, also when it comes by its extended key code; the table would otherwise
     * open an editor on it or copy, cut or paste by itself.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        JMenuBar bar = getRootPane() == null ? null : getRootPane().getJMenuBar();
        KeyStroke key = KeyStroke.getKeyStrokeForEvent(e);
        for (int i = 0; bar != null && !isEditing() && i < bar.getMenuCount(); i++)
            for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
                if (bar.getMenu(i).getItem(j) != null && key.equals(bar.getMenu(i).getItem(j).getAccelerator()))
                    return false;
        return super.processKeyBinding(ks, e, condition, pressed);
    }
}
