package com.veltania.Util.GUI;

import com.veltania.Util.Option;
import com.veltania.Util.OptionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the program's own options out of a command line and leaves the rest for the ORB.
 */
public final class GUIOptionFilter {

    private final List<Option> options_ = new ArrayList<>();

    public void addOption(Option option) {
        options_.add(option);
    }

    /**
     * Returns the arguments that are not options of this filter, in their order: the ORB's
     * -ORB... and -OA... options and every argument without a leading dash (e.g. their values).
     * Any other argument with a leading dash is an unknown option.
     */
    public String[] parse(String[] args) throws OptionException {
        List<String> rest = new ArrayList<>();
        int index = 0;
        while (index < args.length) {
            int taken = 0;
            for (Option option : options_) {
                taken = option.match(args, index);
                if (taken != 0)
                    break;
            }
            if (taken == 0) {
                String arg = args[index];
                if (arg.startsWith("-") && !arg.startsWith("-ORB") && !arg.startsWith("-OA"))
                    throw new OptionException("unknown option `" + arg + "'");
                rest.add(arg);
                taken = 1;
            }
            index += taken;
        }
        return rest.toArray(new String[0]);
    }
}
