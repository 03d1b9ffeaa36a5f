package com.veltania.Util;

/**
 * A command line option with a short form (-c) and a long form (--name), given to a
 * GUIOptionFilter.
 */
public abstract class Option {

    private final char shortName_;

    private final String longName_;

    private boolean defined_;

    Option(char shortName, String longName) {
        shortName_ = shortName;
        longName_ = longName;
    }

    public boolean isDefined() {
        return defined_;
    }

    /**
     * Returns how many arguments from args[index] on this option takes, 0 if args[index] is not
     * this option.
     */
    public int match(String[] args, int index) throws OptionException {
        if (!args[index].equals("-" + shortName_) && !args[index].equals("--" + longName_))
            return 0;
        defined_ = true;
        return 1;
    }
}
