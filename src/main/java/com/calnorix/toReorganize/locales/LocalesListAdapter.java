/*
 * Backs a checkable list of locales. Each row shows a country, an upper-cased language and a
 * checkbox, and tapping a row toggles that locale in a private selection. The constructor copies
 * the given selection, so toggles do not change the caller's list. getSelectedLocales maps the
 * selection to seeds, the initial ones first and later picks appended. Membership depends on
 * MyLocale.equals, and each toggle notifies the listener given at construction.
 */
package com.calnorix.toReorganize.locales;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import com.calnorix.R;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.ContentSelectorFragment;
import com.calnorix.toReorganize.LocalesFragment;

import java.util.ArrayList;
import java.util.LinkedList;

public class LocalesListAdapter extends BaseAdapter
{
    /**
     * Caches a row's views and the locale it currently shows. The shared click listener finds the
     * row's locale through this holder.
     */
    private static class ViewHolder
    {
        CheckBox checkBox;
        CheckedTextView country;
        CheckedTextView language;
        MyLocale locale;
    }

    private ArrayList<MyLocale> mAllMyLocales;
    private LinkedList<MyLocale> mSelectedMyLocales;
    private Context mContext;
    private ContentSelectorFragment.ListChangedListener mListChangedListener;



    /**
     * One listener serves all rows and reads the row's holder from the view tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            ViewHolder vh = (ViewHolder) v.getTag();
            MyLocale loc = vh.locale;
            // Toggles membership; contains and remove match by MyLocale.equals.
            final boolean isChecked = mSelectedMyLocales.contains(loc);
            if(isChecked)
            {
                mSelectedMyLocales.remove(loc);
            }
            else
            {
                mSelectedMyLocales.add(loc);
            }
            // Updates the tapped row's views directly, without a full list refresh.
            vh.country.setChecked(!isChecked);
            vh.language.setChecked(!isChecked);
            vh.checkBox.setChecked(!isChecked);
            mListChangedListener.onSelectionChange();
        }
    };

    public LocalesListAdapter(final Context context, ArrayList<MyLocale> allMyLocales, ArrayList<MyLocale> selectedMyLocales, LocalesFragment localesListener)
    {
        mContext = context;
        // The LocalesFragment is used as the listener for selection changes.
        mListChangedListener = localesListener;
        mAllMyLocales = allMyLocales;
        // A private copy, so selections stay local until getSelectedLocales is called.
        mSelectedMyLocales = new LinkedList<MyLocale>(selectedMyLocales);
    }

    public ArrayList<SeedWrapper> getSelectedLocales()
    {
        ArrayList<SeedWrapper> selectedSeeds = new ArrayList<SeedWrapper>();
        for (MyLocale locale : mSelectedMyLocales)
        {
            selectedSeeds.add(locale.getSeed());
        }
        return selectedSeeds;
    }


    @Override
    public int getCount()
    {
        return mAllMyLocales.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mAllMyLocales.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder vh;
        View v;

        if(convertView == null)
        {
            v = View.inflate(this.mContext, R.layout.locales_list_item, null);

            vh = new ViewHolder();
            vh.country = (CheckedTextView) v.findViewById(R.id.country);
            vh.language = (CheckedTextView) v.findViewById(R.id.language);
            vh.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            v.setTag(vh);
        }
        else
        {
            v = convertView;
            vh = (ViewHolder) v.getTag();
        }
        MyLocale myLocale = mAllMyLocales.get(position);
        // Rebinds the locale, because a recycled row still holds the locale it showed before.
        vh.locale = myLocale;
        vh.country.setText(myLocale.getCountry());
        vh.language.setText(myLocale.getLanguage().toUpperCase());

        // Checked state is recomputed on each bind, because recycled rows keep their previous
        // checked state.
        final boolean isChecked = mSelectedMyLocales.contains(myLocale);
        vh.country.setChecked(isChecked);
        vh.language.setChecked(isChecked);
        vh.checkBox.setChecked(isChecked);

        v.setOnClickListener(mOnClickListener);
        return v;
    }
}
