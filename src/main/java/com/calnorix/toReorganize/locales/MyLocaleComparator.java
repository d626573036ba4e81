/*
 * Sorts MyLocale objects by handing their wrapped Locales to a LocaleComparator. The constructors
 * pass on the same preferred-locale and alphabetic options.
 */
package com.calnorix.toReorganize.locales;

import java.util.Comparator;
import java.util.Locale;

public class MyLocaleComparator implements Comparator<MyLocale>
{
    private final LocaleComparator mComparator;

    public MyLocaleComparator()
    {
        this(Locale.getDefault());
    }

    public MyLocaleComparator(Locale preferredLocale)
    {
        mComparator = new LocaleComparator(preferredLocale);
    }

    public MyLocaleComparator(Locale preferredLocale, boolean alphebetic)
    {
        mComparator = new LocaleComparator(preferredLocale, alphebetic);
    }

    public MyLocaleComparator(boolean alphabetic)
    {
        // The default locale serves as the preferred one.
        mComparator = new LocaleComparator(alphabetic);
    }

    @Override
    public int compare(MyLocale lhs, MyLocale rhs)
    {
        return mComparator.compare(lhs.getLocale(), rhs.getLocale());
    }
}
