package com.veltania.CosNamingConsole.GUI;

import com.veltania.CosNamingConsole.BindingInfo;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the id cell of a context row with the context icon.
 */
public final class TableRenderer extends DefaultTableCellRenderer {

    private static Icon contextIcon_;

    public static void setContextIcon(Icon icon) {
        contextIcon_ = icon;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Column -1 of the model is the row's BindingInfo.
        BindingInfo info = (BindingInfo) table.getModel().getValueAt(table.convertRowIndexToModel(row), -1);
        boolean isContext = info != null && info.getContext() != null;
        setIcon(isContext && table.convertColumnIndexToModel(column) == 0 ? contextIcon_ : null);
        return this;
    }
}
