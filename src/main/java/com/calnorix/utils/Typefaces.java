package com.calnorix.utils;

import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Helper class for fetching and caching typefaces.
 */
public class Typefaces {

    private static final Logger log = Logger.getLogger(Typefaces.class);

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(String familyName) {
        return get(familyName, Typeface.NORMAL);
    }

    /**
     * Get a {@link Typeface} from a given family name and style.
     *
     * @param familyName family name
     * @param style      font style
     * @return {@code Typeface} for the requested family and style or Typeface.DEFAULT
     * if it could not be created.
     */
    public static Typeface get(String familyName, int style) {

        // Out-of-range styles fall back to NORMAL. For example, style 7 becomes 0.
        if (style < Typeface.NORMAL || style > Typeface.BOLD_ITALIC)
            style = Typeface.NORMAL;

        // Locked so concurrent callers don't create the same typeface twice.
        synchronized (cache) {
            if (style < Typeface.NORMAL || style > Typeface.BOLD_ITALIC)
                style = Typeface.NORMAL;

            // The key is family plus style, for example "serif_1".
            if (!cache.containsKey(familyName + "_" + style)) {
                try {
                    Typeface t = Typeface.create(familyName, style);
                    cache.put(familyName + "_" + style, t);
                } catch (Exception e) {
                    log.w("Could not get typeface '" + familyName + "' because " + e.getMessage());
                    // Failures aren't cached, so the next call for this family tries again.
                    return Typeface.DEFAULT;
                }
            }

            return cache.get(familyName + "_" + style);
        }
    }
}
