package com.veltania.Util;

/**
 * A command line that can't be parsed: an unknown option or a missing option value.
 */
public final class OptionException extends Exception {

    public OptionException(String message) {
        super(message);
    }
}
