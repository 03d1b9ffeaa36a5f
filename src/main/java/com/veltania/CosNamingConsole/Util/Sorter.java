package com.veltania.CosNamingConsole.Util;

import com.veltania.CosNamingConsole.BindingInfo;

import java.util.Collections;
import java.util.Vector;

/**
 * Sorts BindingInfo rows by id (mode 0), kind (1) or time (2); ties go by id, then kind.
 */
public final class Sorter {

    private int mode_;

    public void setSortingMode(int mode) {
        mode_ = mode;
    }

    /**
     * Sorts the elements lo..hi (both inclusive) of v.
     */
    public void sort(Vector v, int lo, int hi) {
        if (lo < hi)
            Collections.sort(v.subList(lo, hi + 1), (a, b) -> compare((BindingInfo) a, (BindingInfo) b));
    }

    private int compare(BindingInfo a, BindingInfo b) {
        int c = 0;
        if (mode_ == 1)
            c = a.getKind().compareTo(b.getKind());
        else if (mode_ == 2)
            c = Integer.compare(a.getTime(), b.getTime());
        if (c == 0)
            c = a.getID().compareTo(b.getID());
        return c != 0 ? c : a.getKind().compareTo(b.getKind());
    }
}
