package com.veltania.Util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The application's texts, read from the resource bundle given to init().
 */
public final class AppHelper {

    private static ResourceBundle bundle_;

    private AppHelper() {
    }

    public static void init(String bundleName) {
        bundle_ = ResourceBundle.getBundle(bundleName);
    }

    public static String getString(String key) {
        return bundle_.getString(key);
    }

    /**
     * The first character of the key's text; 0 (no mnemonic, no accelerator) when the text is
     * missing or empty.
     */
    public static char getChar(String key) {
        String text = bundle_.containsKey(key) ? bundle_.getString(key) : "";
        return text.length() == 0 ? 0 : text.charAt(0);
    }

    /**
     * The key's text with {0} replaced by arg.
     */
    public static String getFormattedString(String key, Object arg) {
        return MessageFormat.format(getString(key), arg);
    }
}
