/*
 * Orders locales so that those matching a preferred locale come first, and sorts the rest by
 * display names through a Collator. Within one country, the preferred language wins. Across
 * countries the order is: exact preferred language and country, then the preferred language with
 * "WW", then other preferred-language locales by display country, then the preferred country, then
 * "WW", then the rest by display country. Alphabetic mode ignores preferences and sorts by display
 * country, or by display language when countries match.
 */
package com.calnorix.toReorganize.locales;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LocaleComparator implements Comparator<Locale>
{
    private final Locale mDef;

    private final String mDefLang;
    private final String mDefCountry;
    private final Collator mCollator;
    /**
     * Country code for a worldwide entry; MyLocale shows it as "World".
     */
    private final String mWW = "WW";
    private boolean mAlphabetic = false;

    public LocaleComparator()
    {
        this(Locale.getDefault());
    }

    public LocaleComparator(Locale preferredLocale)
    {
        mDef = preferredLocale;
        mDefLang = mDef.getLanguage();
        mDefCountry = mDef.getCountry();
        // Collator.getInstance() uses the default locale's collation rules.
        mCollator = Collator.getInstance();
    }

    public LocaleComparator(Locale preferredLocale, boolean alphabetic)
    {
        mDef = preferredLocale;
        mDefLang = mDef.getLanguage();
        mDefCountry = mDef.getCountry();
        mAlphabetic = alphabetic;
        mCollator = Collator.getInstance();
    }

    public LocaleComparator(boolean alphabetic)
    {
        // Takes the default locale as the preferred one, then switches the mode.
        this();
        mAlphabetic = alphabetic;
    }

    private int compare(String lhs, String rhs)
    {
         return mCollator.compare(lhs, rhs);
    }

    @Override
    public int compare(Locale lhs, Locale rhs)
    {
        int result = 0;
        // Locales with equal toString values compare as 0 without further checks.
        if(!lhs.toString().equals(rhs.toString()))
        {
            String lhsCountry = lhs.getCountry();
            String rhsCountry = rhs.getCountry();
            String lhsLang = lhs.getLanguage();
            String rhsLang = rhs.getLanguage();
            if(mAlphabetic)
            {
                // For example, fr_FR against de_FR compares display languages, while fr_FR against
                // fr_CA compares display countries.
                if(lhsCountry.equals(rhsCountry))
                {
                    result = compare(lhs.getDisplayLanguage(), rhs.getDisplayLanguage());
                }
                else
                {
                    result = compare(lhs.getDisplayCountry(), rhs.getDisplayCountry());
                }
            }
            else if(lhsCountry.equals(rhsCountry))
            {
                // Same country and language but a different toString, such as a differing variant,
                // still gives 0.
                if(lhsLang.equals(rhsLang))
                {
                    // same country and language: result stays 0
                }
                else if(mDefLang.equals(lhsLang))
                {
                    result = -1;
                }
                else if(mDefLang.equals(rhsLang))
                {
                    result = 1;
                }
                else
                {
                    result = compare(lhs.getDisplayLanguage(), rhs.getDisplayLanguage());
                }
            }
            else
            {
                // With preferred en_US, en_GB against fr_US reaches the lone preferred-language
                // branch and gives -1. So the preferred language outranks the preferred country.
                if(mDefLang.equals(lhsLang) && mDefCountry.equals(lhsCountry))
                {
                    result = -1;
                }
                else if(mDefLang.equals(rhsLang) && mDefCountry.equals(rhsCountry))
                {
                    result = 1;
                }
                else if(mDefLang.equals(lhsLang) && mWW.equals(lhsCountry))
                {
                    result = -1;
                }
                else if(mDefLang.equals(rhsLang) && mWW.equals(rhsCountry))
                {
                    result = 1;
                }
                else if(mDefLang.equals(lhsLang) && mDefLang.equals(rhsLang))
                {
                    result = compare(lhs.getDisplayCountry(), rhs.getDisplayCountry());
                }
                else if(mDefLang.equals(lhsLang))
                {
                    result = -1;
                }
                else if(mDefLang.equals(rhsLang))
                {
                    result = 1;
                }
                else if(mDefCountry.equals(lhsCountry))
                {
                    result = -1;
                }
                else if(mDefCountry.equals(rhsCountry))
                {
                    result = 1;
                }
                else if(mWW.equals(lhsCountry))
                {
                    result = -1;
                }
                else if(mWW.equals(rhsCountry))
                {
                    result = 1;
                }
                else
                {
                    result = compare(lhs.getDisplayCountry(), rhs.getDisplayCountry());
                }
            }
        }
        return result;
    }
}
