package com.veltania.Util.GUI;

import com.veltania.Util.MessageLogger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window showing the log: every message given to its logger is appended as a line. Closing it
 * only hides it.
 */
public final class LogWindow extends JFrame implements MessageLogger {

    private final JTextArea text_ = new JTextArea(20, 60);

    public LogWindow(String title) {
        super(title);
        text_.setEditable(false);
        getContentPane().add(new JScrollPane(text_));
        pack();
    }

    public MessageLogger getLogger() {
        return this;
    }

    public void println(String message) {
        text_.append(message + "\n");
    }

    public void printException(Exception ex) {
        println(ex.toString());
    }

    public void printException(Exception ex, Object about) {
        println("`" + about + "': " + ex);
    }
}
