package com.veltania.Util;

/**
 * What is on the clipboard (data) and who put it there (source).
 */
public final class ClipboardData {

    public final Object source;

    public final Object data;

    public ClipboardData(Object source, Object data) {
        this.source = source;
        this.data = data;
    }
}
