/*
 * Lazily makes one error log window and one ping window and hands out the same instance on every
 * later call; the getters are synchronized so that two threads cannot each build their own.
 */
package com.veltania.CosNamingConsole.GUI;

import com.veltania.Util.AppHelper;
import com.veltania.Util.GUI.LogWindow;

/**
 * The windows all console windows share, each made on first use.
 */
public final class WindowFactory {

    private static LogWindow errorWindow_;

    private static PingWindow pingWindow_;

    private WindowFactory() {
    }

    public static synchronized LogWindow getErrorWindowInstance() {
        if (errorWindow_ == null)
            errorWindow_ = new LogWindow(AppHelper.getString("ErrorWindowTitleKey"));
        return errorWindow_;
    }

    public static synchronized PingWindow getPingWindowInstance() {
        if (pingWindow_ == null)
            pingWindow_ = new PingWindow();
        return pingWindow_;
    }
}
