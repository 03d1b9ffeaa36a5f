package com.veltania.Util;

/**
 * An option without a value; it is defined when given.
 */
public final class BooleanOption extends Option {

    public BooleanOption(char shortName, String longName) {
        super(shortName, longName);
    }
}
