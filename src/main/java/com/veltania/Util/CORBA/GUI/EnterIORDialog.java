package com.veltania.Util.CORBA.GUI;

import com.veltania.Util.CORBA.ORBManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.omg.CORBA.SystemException;

/**
 * A modal dialog to type or paste an object reference (IOR:, corbaloc:, corbaname:). OK is
 * accepted only for a reference the ORB can read.
 */
public final class EnterIORDialog extends JDialog {

    private final JTextField text_ = new JTextField(40);

    private boolean result_;

    private org.omg.CORBA.Object object_;

    public EnterIORDialog(Frame owner) {
        super(owner, "Enter IOR", true);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    object_ = ORBManager.getORB().string_to_object(text_.getText().trim());
                } catch (SystemException ex) {
                    MessageDialog.showError(EnterIORDialog.this, "Not a valid object reference:\n" + ex);
                    return;
                }
                result_ = true;
                setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(BorderLayout.NORTH, new JLabel(" IOR or URL (corbaloc:, corbaname:):"));
        getContentPane().add(BorderLayout.CENTER, text_);
        getContentPane().add(BorderLayout.SOUTH, buttons);
        getRootPane().setDefaultButton(ok);
        pack();
    }

    /**
     * Showing the dialog forgets the last answer, so closing it without OK gives no object.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            result_ = false;
            object_ = null;
        }
        super.setVisible(visible);
    }

    /**
     * true when the dialog was closed with OK.
     */
    public boolean getResult() {
        return result_;
    }

    /**
     * The object entered, null unless the dialog was closed with OK.
     */
    public org.omg.CORBA.Object getObject() {
        return object_;
    }
}
