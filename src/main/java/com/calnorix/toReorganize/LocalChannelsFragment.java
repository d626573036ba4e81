/*
 * Shows a searchable list of markets, the local channels, for selection, either embedded or as a
 * dialog. The adapter is built from SeedHolder's market seeds, nearby markets and current
 * selection. Typing in the search box refilters it, and selection changes update the count on the
 * toggle button and counter. Dismissing, or clicking back or the button, reports the selected
 * markets to the host activity under the "local_channels" tag. The left, top and viewHeight
 * arguments place the button and, on tablets, vertically center the list beside it.
 */
package com.calnorix.toReorganize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.seeds.MarketsListAdapter;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.toReorganize.utils.KeyboardUtils;
import com.calnorix.toReorganize.view.CountableToggleButton;

import java.util.ArrayList;

public class LocalChannelsFragment extends ContentSelectorFragment implements ContentSelectorFragment.ListChangedListener{

    /**
     * Set in onAttach; a host activity that does not implement the interface causes an
     * IllegalStateException there.
     */
    private LocalesFragment.FragmentInteractionListener mFragmentInteractionListener;

    /**
     * Created in setData during onCreateView; onStart, onDismiss, the click listener and
     * getSelectedMarkets all dereference it, so they rely on the view having been created.
     */
    private MarketsListAdapter mAdapter;

    private CountableToggleButton mLocalChannelsButton;

    /**
     * Defaults: the button at the origin, a viewHeight of -1, shown embedded rather than as a
     * dialog.
     */
    public static LocalChannelsFragment newInstance() {
        return newInstance(0, 0, -1);
    }

    /**
     * left and top become the button's margins; viewHeight is used only by the tablet centering in
     * setContainerParamsForTablet.
     */
    public static LocalChannelsFragment newInstance(int left, int top, int height) {
        Bundle args = new Bundle();
        args.putInt("left", left);
        args.putInt("top", top);
        args.putInt("viewHeight", height);
        args.putBoolean("showAsDialog", false);
        LocalChannelsFragment localChannelsFragment = new LocalChannelsFragment();
        localChannelsFragment.setArguments(args);
        return localChannelsFragment;
    }

    /**
     * Same defaults as newInstance(), but flagged to show as a dialog.
     */
    public static LocalChannelsFragment newDialogInstance() {
        Bundle args = new Bundle();
        args.putInt("left", 0);
        args.putInt("top", 0);
        args.putInt("viewHeight", -1);
        args.putBoolean("showAsDialog", true);
        LocalChannelsFragment dialog = new LocalChannelsFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The selection is reported before super handles the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mFragmentInteractionListener.onExit(mAdapter.getSelectedMarkets(), "local_channels");
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFragmentInteractionListener = (LocalesFragment.FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("activity must implement FragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_content_selector_dialog, container, false);

        if (view != null) {
            Bundle args = getArguments();

            // Without a dedicated back button, a click anywhere on the root view exits with the
            // current selection.
            View backBtn = view.findViewById(R.id.list_back);
            if (backBtn != null) {
                backBtn.setOnClickListener(mOnClickListener);
            } else {
                view.setOnClickListener(mOnClickListener);
            }

            // The fields used below (mTitle, mSearch, mListContainer, mList) are read only after
            // this call.
            initViews(view, args);

            if (mTitle != null) {
                mTitle.setText(R.string.category_local_channels);
            }

            // The toggle is reused as the local channels entry: its icon and title are replaced,
            // and its margins from the arguments put it at the requested spot. The cast means its
            // parent must be a RelativeLayout.
            mLocalChannelsButton = (CountableToggleButton) view.findViewById(R.id.more_countries);

            if (mLocalChannelsButton != null) {
                mLocalChannelsButton.setDrawable(R.drawable.local_channels_highlighted);
                mLocalChannelsButton.setTitle(R.string.category_local_channels);
                mLocalChannelsButton.clearForeground();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLocalChannelsButton.getLayoutParams();
                params.setMargins(args.getInt("left"), args.getInt("top"),
                        0, 0);
                mLocalChannelsButton.setLayoutParams(params);
                mLocalChannelsButton.setOnClickListener(mOnClickListener);
            }

            mSearch.addTextChangedListener(mEditTextSearchWatcher);
            mSearch.setOnEditorActionListener(mCloseKeyBoardOnClickNext);

            if (mIsTablet) {
                mListContainer.setBackgroundResource(R.drawable.local_channels_list_bg);
            }

            setData();
        }
        return view;
    }

    /**
     * The search box gets focus and the keyboard only when the adapter already has items.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mAdapter.isEmpty()) {
            mSearch.requestFocus();
            KeyboardUtils.showKeyboard(mSearch);
        }
    }

    /**
     * Hides the keyboard for whichever activity view has focus, before the fragment stops.
     */
    @Override
    public void onStop() {
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        super.onStop();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mFragmentInteractionListener.exitFragment(mAdapter.getSelectedMarkets(), "local_channels");
        }
    };

    @Override
    public void onSelectionChange() {
        setNumberOfSelectedMarkets();
    }

    /**
     * Both displays show the same count; for example, three selected markets show 3 on the button
     * and "3" in the counter.
     */
    private void setNumberOfSelectedMarkets() {
        int selectedMarketsCount = mAdapter.getSelectedMarkets().size();
        if (mLocalChannelsButton != null) {
            mLocalChannelsButton.setSelectedCount(selectedMarketsCount);
        }
        if (mCounter != null) {
            mCounter.setText("" + selectedMarketsCount);
        }
    }

    /**
     * Only afterTextChanged acts, passing the full current search text to the adapter to refilter.
     */
    private TextWatcher mEditTextSearchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mAdapter.notifyDataSetChanged(s.toString());
        }
    };

    /**
     * Returning false lets the default handling of the action continue after the keyboard is
     * hidden.
     */
    private TextView.OnEditorActionListener mCloseKeyBoardOnClickNext = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                KeyboardUtils.hideKeyboard(v);
            }
            return false;
        }
    };

    /**
     * On phones the soft keyboard is forced visible in the dialog window.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mIsTablet) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Loading state ends only when nearby markets exist: the empty view is removed, the progress
     * indicator is hidden and the search box is focused.
     */
    public void setData() {
        SeedHolder holder = SeedHolder.getInstance();
        mAdapter = new MarketsListAdapter(getActivity(), this, holder.getAllSeeds(Seed.TypeEnum.MARKET),
                holder.getNearbyMarkets(), holder.getSelectedSeeds(Seed.TypeEnum.MARKET));
        mList.setAdapter(mAdapter);

        if (!holder.getNearbyMarkets().isEmpty()) {
            mList.setEmptyView(null);
            mProgress.setVisibility(View.GONE);
            KeyboardUtils.showKeyboard(mSearch);
            mSearch.requestFocus();
        }

        mList.setItemsCanFocus(true);
        // Making the first row's up-focus point at the search field lets D-pad up leave the list
        // back to the search box.
        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 0) {
                    view.setNextFocusUpId(R.id.search_market);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setNumberOfSelectedMarkets();
    }

    /**
     * The top margin centers the list container on the button. For example, top 100, viewHeight
     * 200 and a container height of 120 give 100 + (200 − 120) / 2 = 140. The container is also
     * laid out to the right of the button and scales in.
     */
    @Override
    public void setContainerParamsForTablet(Bundle args) {
        mSearch.setVisibility(View.VISIBLE);
        if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
        if (mCounter != null) {
            mCounter.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListContainer.getLayoutParams();
        params.setMargins(0,
                args.getInt("top") + (getArguments().getInt("viewHeight") - params.height) / 2
                , 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.more_countries);
        mListContainer.setLayoutParams(params);

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
        mListContainer.clearAnimation();
        mListContainer.setAnimation(anim);
        mListContainer.animate();
    }

    /**
     * Delegates to the adapter, so it is valid only after setData has run.
     */
    public ArrayList<SeedWrapper> getSelectedMarkets() {
        return mAdapter.getSelectedMarkets();
    }
}
