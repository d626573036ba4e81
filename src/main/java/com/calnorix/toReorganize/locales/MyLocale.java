/*
 * Wraps a server seed together with the Locale parsed from its label. It provides display strings,
 * a "country:language" string for the API, and equality by Locale.
 */
package com.calnorix.toReorganize.locales;

import com.calnorix.communication.wrapperModel.SeedWrapper;

import java.util.Locale;
import java.util.StringTokenizer;

public class MyLocale
{
    private static final String WW = "WW";
    private static final String WW_COUNTRY = "World";

    private Locale mLocale;
    private SeedWrapper mSeed;

    private MyLocale(Locale locale, SeedWrapper seed)
    {
        mLocale = locale;
        mSeed = seed;
    }

    public static MyLocale newInstance(SeedWrapper seed)
    {
        // The first line of the label is the country and the second is the language. For example,
        // "FR\nfr" becomes new Locale("fr", "FR"). A missing line leaves that part empty.
        StringTokenizer st = new StringTokenizer(seed.getLabel(), "\n");

        String country = "";
        String language = "";
        if(st.hasMoreTokens())
        {
            country = st.nextToken();
        }
        if(st.hasMoreTokens())
        {
            language = st.nextToken();
        }
        return new MyLocale(new Locale(language, country), seed);
    }

    public static boolean isUs()
    {
        // Checks only the device's default country.
        return Locale.getDefault().getCountry().equals(Locale.US.getCountry());
    }

    public String getCountry()
    {
        // Shows the "WW" code as "World" instead of the platform's display name.
        return WW.equals(mLocale.getCountry()) ? WW_COUNTRY : mLocale.getDisplayCountry();
    }

    public String getLanguage()
    {
        return mLocale.getDisplayLanguage();
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    public SeedWrapper getSeed()
    {
        return mSeed;
    }

    public String getFormatedForApi()
    {
        // For example, Locale("fr", "FR") gives "FR:fr".
        return String.format("%s:%s", mLocale.getCountry(), mLocale.getLanguage());
    }

    @Override
    public boolean equals(final Object object)
    {
        // Two instances are equal when their Locales are equal. An argument of another type raises
        // IllegalArgumentException instead of returning false.
        try
        {
            MyLocale l = (MyLocale) object;
            return mLocale.equals(l.getLocale());
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException("argument is not a MyLocale instance!");
        }
    }

    @Override
    public String toString()
    {
        return String.format("country: %s, language: %s", mLocale.getDisplayCountry(), mLocale.getDisplayLanguage());
    }
}
