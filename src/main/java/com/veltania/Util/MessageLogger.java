package com.veltania.Util;

/**
 * Where the application reports what went wrong (the log window).
 */
public interface MessageLogger {

    void println(String message);

    void printException(Exception ex);

    /**
     * Reports ex as raised while working on about (e.g. a binding).
     */
    void printException(Exception ex, Object about);
}
