/*
 * Static helpers that show modal JOptionPane yes/no confirmations and error messages titled
 * "Confirm" and "Error"; the private constructor prevents instances.
 */
package com.veltania.Util.CORBA.GUI;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class MessageDialog {

    private MessageDialog() {
    }

    /**
     * Returns JOptionPane's answer: 0 (YES_OPTION) for yes.
     */
    public static int showConfirm(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, "Confirm", JOptionPane.YES_NO_OPTION);
    }

    public static void showError(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
