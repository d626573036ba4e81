/*
 * Sorts country codes alphabetically, with "WW" always first and nulls after it but before every
 * other code. Example: {"FR", null, "WW", "DE"} sorts to WW, null, DE, FR.
 */
package com.calnorix.utils;

import java.util.Comparator;

/**
 * Make World the first alphabetically on picker.
 */
public class CountryComparator implements Comparator<String> {

    private static final String WORLD = "WW";

    @Override
    public int compare(String lhs, String rhs) {
        if (WORLD.equals(lhs))
            return WORLD.equals(rhs) ? 0 : -1;
        if (WORLD.equals(rhs))
            return 1;

        if (lhs == null)
            return rhs == null ? 0 : Integer.MIN_VALUE;
        if (rhs == null)
            return Integer.MAX_VALUE;

        return lhs.compareTo(rhs);
    }
}
