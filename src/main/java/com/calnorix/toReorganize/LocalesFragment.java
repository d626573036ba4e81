/*
 * Shows a country picker, either placed at given screen coordinates or shown as a dialog, filled
 * from the country seeds held by the SeedHolder singleton. setLocalesData builds a sorted list of
 * all countries and a list of the selected ones, then hands both to LocalesListAdapter. The
 * adapter reports each change back through onSelectionChange, which updates the count on the
 * more-countries button and on the counter. Clicking the back button, the more-countries button,
 * or the root view when the layout has no back button calls exitFragment on the host activity.
 * Dismissing the dialog calls onExit; both calls pass the adapter's current selection tagged
 * "locales".
 */
package com.calnorix.toReorganize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.calnorix.R;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.locales.LocalesListAdapter;
import com.calnorix.toReorganize.locales.MyLocale;
import com.calnorix.toReorganize.locales.MyLocaleComparator;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.toReorganize.view.CountableToggleButton;

import java.util.ArrayList;
import java.util.Collections;

public class LocalesFragment extends ContentSelectorFragment implements ContentSelectorFragment.ListChangedListener {

    /**
     * Created in setLocalesData, which onCreateView calls. onDismiss, onSelectionChange,
     * getSelectedLocales and the click listener all dereference it, so they must not run before
     * the view has been created.
     */
    private LocalesListAdapter mAdapter;

    /**
     * Null when the layout has no R.id.more_countries view; every use checks for that.
     */
    private CountableToggleButton mMoreCountries;

    /**
     * The host activity, assigned in onAttach; the click listener and onDismiss call it without a
     * null check.
     */
    private FragmentInteractionListener mFragmentInteractionListener;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends the selection as the adapter holds it at click time, leaving it to the host to
            // decide how to leave the fragment.
            mFragmentInteractionListener.exitFragment(mAdapter.getSelectedLocales(), "locales");
        }
    };

    public static LocalesFragment newInstance() {
        // Zero coordinates and a viewHeight of -1, with showAsDialog false.
        return newInstance(0, 0, -1);
    }

    /**
     * Same placeholder geometry as newInstance(), with showAsDialog set to true.
     */
    public static LocalesFragment newDialogInstance() {
        Bundle args = new Bundle();
        args.putInt("left", 0);
        args.putInt("top", 0);
        args.putInt("viewHeight", -1);
        args.putBoolean("showAsDialog", true);
        LocalesFragment countriesDialogFragment = new LocalesFragment();
        countriesDialogFragment.setArguments(args);
        return countriesDialogFragment;
    }

    /**
     * left and top place the more-countries button in onCreateView and, on tablets, the list
     * container. height is stored as viewHeight and is used to centre that container vertically.
     */
    public static LocalesFragment newInstance(int left, int top, int height) {
        Bundle args = new Bundle();
        args.putInt("left", left);
        args.putInt("top", top);
        args.putInt("viewHeight", height);
        args.putBoolean("showAsDialog", false);
        LocalesFragment countriesDialogFragment = new LocalesFragment();
        countriesDialogFragment.setArguments(args);
        return countriesDialogFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the final selection on every dismissal, including one that follows an earlier
        // exitFragment call.
        mFragmentInteractionListener.onExit(mAdapter.getSelectedLocales(), "locales");
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface raises ClassCastException here. It is
            // rethrown as IllegalStateException, so the failure happens at attach time rather than
            // at the first click.
            mFragmentInteractionListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("activity must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContainerParamsForTablet(Bundle args) {
        // The title and counter views are optional in the layout, so they are shown only when
        // present.
        if (mTitle != null) {
            mTitle.setVisibility(View.VISIBLE);
        }
        if (mCounter != null) {
            mCounter.setVisibility(View.VISIBLE);
        }
        if (mIsTablet) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListContainer
                    .getLayoutParams();
            // The left margin puts the container's right edge at the given left, and the top
            // margin centres it against a view of height viewHeight. For example, with left 500,
            // width 300, top 100, viewHeight 400 and container height 200, the margins are left
            // 200 and top 100 + (400 - 200) / 2 = 200.
            params.setMargins(args.getInt("left") - params.width,
                    args.getInt("top") + (getArguments().getInt("viewHeight") - params.height)
                            / 2, 0, 0);
            mListContainer.setLayoutParams(params);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
            // Any animation still attached is cleared first, so the scale-in replaces it instead
            // of running alongside it.
            mListContainer.clearAnimation();
            mListContainer.setAnimation(anim);
            mListContainer.animate();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_selector_dialog, container, false);
        if (view != null) {
            Bundle args = getArguments();
            // When the layout has no back button, a click anywhere on the root view closes the
            // picker instead.
            View backBtn = view.findViewById(R.id.list_back);
            if (backBtn != null) {
                backBtn.setOnClickListener(mOnClickListener);
            } else {
                view.setOnClickListener(mOnClickListener);
            }
            mMoreCountries = (CountableToggleButton) view.findViewById(R.id.more_countries);
            if (mMoreCountries != null) {
                mMoreCountries.clearForeground();
                mMoreCountries.setDrawable(R.drawable.more_countries_highlighted);
                mMoreCountries.setTitle(R.string.content_selector_more_countries);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMoreCountries
                        .getLayoutParams();
                // Places the button at the given left and top. The cast requires the button's
                // parent to be a RelativeLayout.
                params.setMargins(args.getInt("left"), args.getInt("top"), 0, 0);
                mMoreCountries.setLayoutParams(params);
                mMoreCountries.setOnClickListener(mOnClickListener);
            }
            // Runs before the search views are hidden and before setLocalesData sets the adapter
            // on mList.
            initViews(view, args);
            // The search field and its layout are hidden, so the full country list is shown
            // without filtering.
            mSearch.setVisibility(View.GONE);
            View searchLayout = view.findViewById(R.id.search_layout);
            if (searchLayout != null) {
                searchLayout.setVisibility(View.GONE);
            }
            setLocalesData();
        }
        return view;
    }

    @Override
    public void onSelectionChange() {
        // Called by the adapter, which receives this fragment as its listener; the count is read
        // again from the adapter each time.
        int selectedLocalesCount = mAdapter.getSelectedLocales().size();
        if (mMoreCountries != null) {
            mMoreCountries.setSelectedCount(selectedLocalesCount);
        }
        if (mCounter != null) {
            mCounter.setText("" + selectedLocalesCount);
        }
    }

    public void setLocalesData() {
        // parseSeeds turns a null seed list into an empty one. The selected list is iterated
        // directly, so it must not be null.
        ArrayList<MyLocale> allLocales = parseSeeds(SeedHolder.getInstance().getAllSeeds(Seed.TypeEnum.COUNTRY));
        ArrayList<SeedWrapper> rawSelectedLocales = SeedHolder.getInstance().getSelectedSeeds(Seed.TypeEnum.COUNTRY);
        Collections.sort(allLocales, new MyLocaleComparator(true));
        ArrayList<MyLocale> selectedLocales = new ArrayList<>();
        for (SeedWrapper seed : rawSelectedLocales) {
            selectedLocales.add(MyLocale.newInstance(seed));
        }
        if (mMoreCountries != null) {
            mMoreCountries.setSelectedCount(selectedLocales.size());
        }
        if (mCounter != null) {
            mCounter.setText("" + selectedLocales.size());
        }
        // Each call builds a new adapter and replaces the previous one on the list.
        mAdapter = new LocalesListAdapter(getActivity(), allLocales, selectedLocales, this);
        mList.setAdapter(mAdapter);
    }

    /**
     * Returns an empty list for null input, and one MyLocale per seed, in the same order,
     * otherwise.
     */
    private ArrayList<MyLocale> parseSeeds(ArrayList<SeedWrapper> locales) {
        ArrayList<MyLocale> myLocales = new ArrayList<>();

        if (locales != null) {
            for (SeedWrapper rawLocale : locales) {
                myLocales.add(MyLocale.newInstance(rawLocale));
            }
        }

        return myLocales;
    }

    /**
     * Valid only after setLocalesData has created the adapter.
     */
    public ArrayList<SeedWrapper> getSelectedLocales() {
        return mAdapter.getSelectedLocales();
    }

    public interface FragmentInteractionListener {
        /*
         * Called when the back button or the more-countries button is clicked.
         */
        public void exitFragment(ArrayList<SeedWrapper> countries, String type);

        /*
         * Called when the dialog is dismissed.
         */
        public void onExit(ArrayList<SeedWrapper> countries, String type);
    }
}
