/*
 * Takes the next argument as its value: "-d file" stores "file", marks the option defined and
 * returns 2. If nothing follows the option, match throws OptionException.
 */
package com.veltania.Util;

/**
 * An option whose value is the next argument.
 */
public final class StringOption extends Option {

    private String value_;

    public StringOption(char shortName, String longName) {
        super(shortName, longName);
    }

    public String getValue() {
        return value_;
    }

    public int match(String[] args, int index) throws OptionException {
        if (super.match(args, index) == 0)
            return 0;
        if (index + 1 >= args.length)
            throw new OptionException(args[index] + " expects an argument");
        value_ = args[index + 1];
        return 2;
    }
}
