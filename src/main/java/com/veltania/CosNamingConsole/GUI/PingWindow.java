/*
 * Shows one line per binding in a reused frame: each line first says it is waiting and is later
 * replaced by that object's ping result. ping fills a new list model on the calling thread, then a
 * daemon thread pings the bindings one after another and posts each result to Swing's thread with
 * invokeLater. Each single ping runs _non_existent on its own daemon thread and is bounded by a
 * timed wait.
 */
package com.veltania.CosNamingConsole.GUI;

import com.veltania.CosNamingConsole.BindingInfo;
import com.veltania.Util.AppHelper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.omg.CORBA.OBJECT_NOT_EXIST;

/**
 * Lists the pinged bindings and whether their objects answer. The pings run on a background
 * thread, each waited for at most timeout_ milliseconds.
 */
public final class PingWindow extends JFrame {

    /**
     * Ten seconds per binding; the bindings are pinged in turn, so three silent objects take up to
     * thirty seconds in all.
     */
    private static final long timeout_ = 10000;

    private JList list_ = new JList();

    PingWindow() {
        super(AppHelper.getString("PingWindowTitleKey"));
        getContentPane().add(new JScrollPane(list_));
        setSize(400, 250);
    }

    public void ping(final BindingInfo[] infos) {
        final DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < infos.length; i++)
            model.addElement(infos[i] + ": " + AppHelper.getString("PingWaitKey"));
        list_.setModel(model);
        setVisible(true);
        toFront();

        Thread t = new Thread(() -> {
            for (int i = 0; i < infos.length; i++) {
                // The row index is copied into a final local because the posted lambda runs later,
                // after i has moved on.
                final int j = i;
                final String s = infos[i] + ": " + status(infos[i].getObject());
                SwingUtilities.invokeLater(() -> model.set(j, s));
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static String status(final org.omg.CORBA.Object obj) {
        // A true result from _non_existent is shown as dead, false as alive.
        FutureTask f = new FutureTask(() -> Boolean.valueOf(obj._non_existent()));
        Thread t = new Thread(f);
        t.setDaemon(true);
        t.start();
        try {
            return AppHelper.getString(((Boolean) f.get(timeout_, TimeUnit.MILLISECONDS)).booleanValue()
                    ? "PingDeadKey" : "PingAliveKey");
        } catch (TimeoutException ex) {
            // The ping thread is left running after a timeout; as a daemon it does not keep the
            // JVM alive.
            return AppHelper.getString("PingNoAnswerKey");
        } catch (ExecutionException ex) {
            // OBJECT_NOT_EXIST thrown by the call is reported as dead, the same as a true result.
            if (ex.getCause() instanceof OBJECT_NOT_EXIST)
                return AppHelper.getString("PingDeadKey");
            return AppHelper.getFormattedString("PingFailedKey", ex.getCause());
        } catch (InterruptedException ex) {
            return AppHelper.getString("PingNoAnswerKey");
        }
    }
}
