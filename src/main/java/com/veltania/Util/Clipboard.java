/*
 * Keeps one ClipboardData in a single shared instance and pushes every change to the registered
 * listeners, calling them in the order they were added. setData stores the new value before
 * notifying anyone, so a listener that calls getData sees the new contents. A listener added twice
 * is called twice.
 */
package com.veltania.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's own clipboard, shared by all its windows.
 */
public final class Clipboard {

    private static final Clipboard instance_ = new Clipboard();

    private final List<ClipboardListener> listeners_ = new ArrayList<>();

    private ClipboardData data_;

    private Clipboard() {
    }

    public static Clipboard instance() {
        return instance_;
    }

    public void addClipboardListener(ClipboardListener listener) {
        listeners_.add(listener);
    }

    public void removeClipboardListener(ClipboardListener listener) {
        listeners_.remove(listener);
    }

    /**
     * null empties the clipboard. Every listener is told.
     */
    public void setData(ClipboardData data) {
        data_ = data;
        for (ClipboardListener listener : listeners_)
            listener.clipboardChanged(data);
    }

    public ClipboardData getData() {
        return data_;
    }
}
