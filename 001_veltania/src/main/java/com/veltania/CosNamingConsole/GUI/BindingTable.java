package com.veltania.CosNamingConsole.GUI;

import com.veltania.CosNamingConsole.BindingTableModel;

import javax.swing.JTable;

/**
 * The table of a context's bindings; context rows show the context icon. Sorting by a header
 * click is done by the window, which listens to the header.
 */
public final class BindingTable extends JTable {

    public BindingTable(BindingTableModel model) {
        super(model);
        setDefaultRenderer(Object.class, new TableRenderer());
    }
}
