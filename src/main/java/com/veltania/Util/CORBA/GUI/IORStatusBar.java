package com.veltania.Util.CORBA.GUI;

import com.veltania.Util.CORBA.ORBManager;

import javax.swing.JTextField;

/**
 * A status bar showing an object's IOR, which can be selected and copied.
 */
public final class IORStatusBar extends JTextField {

    public IORStatusBar() {
        // One column, so a long IOR does not widen the window; the layout stretches the bar.
        super(1);
        setEditable(false);
    }

    public void displayIOR(org.omg.CORBA.Object obj) {
        setText(ORBManager.getORB().object_to_string(obj));
        setCaretPosition(0);
    }

    public void clear() {
        setText("");
    }
}
