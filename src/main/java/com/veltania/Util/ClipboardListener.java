/*
 * Called by Clipboard.setData with the new contents, or null when the clipboard is emptied.
 */
package com.veltania.Util;

public interface ClipboardListener {

    void clipboardChanged(ClipboardData data);
}
