/*
 * Adds two fixed rows ahead of the topics, whose buttons are each built once and then reused on
 * every bind, so their selected counts and the loading pulse are refreshed whenever the grid
 * rebinds. A click on either button builds the matching selector fragment: on tablets it is
 * anchored to the button, elsewhere it is a dialog. showFragment then attaches it to the activity,
 * unless a fragment with the same tag is already present.
 */
package com.calnorix.adapters.seeds;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.toReorganize.ContentSelectorFragment;
import com.calnorix.toReorganize.LocalChannelsFragment;
import com.calnorix.toReorganize.LocalesFragment;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.toReorganize.utils.Constants;
import com.calnorix.toReorganize.view.CountableToggleButton;
import com.calnorix.views.widgets.custom.PlayLocalChannelsToggleButton;

/**
 * Topic grid that starts with two more rows: local channels and more countries. Each shows how
 * many markets or countries are selected and opens its selector: next to the button on tablets,
 * as a dialog elsewhere.
 */
public class SeedAdapterPlay extends SeedAdapter {

    /**
     * These positions also fix the view types, since the base class gives an extra row p the type
     * 1 + p: local channels is type 1 and more countries is type 2.
     */
    private static final int POSITION_LOCAL_CHANNELS = 0;
    private static final int POSITION_MORE_COUNTRIES = 1;

    private PlayLocalChannelsToggleButton mLocalChannelsButton;
    private CountableToggleButton mMoreCountriesButton;
    private boolean mAnimating = false;
    private Animation mLoadingAnimation;

    public SeedAdapterPlay(FragmentActivity activity) {
        super(activity);
        // Pulses the local channels icon while nearby markets are being looked up.
        mLoadingAnimation = new AlphaAnimation(1f, 0.3f);
        // Alpha goes from 1 to 0.3 in 600 ms and REVERSE brings it back, so one full pulse takes
        // 1200 ms and repeats until clearAnimation is called.
        mLoadingAnimation.setDuration(600);
        mLoadingAnimation.setRepeatMode(Animation.REVERSE);
        mLoadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void animate(boolean animate) {
        // The flag is stored so that a button built after this call still gets the right state,
        // because getExtraView calls applyAnimation every time it binds the local channels row.
        mAnimating = animate;
        if (mLocalChannelsButton != null) {
            applyAnimation();
        }
    }

    private void applyAnimation() {
        if (mAnimating) {
            mLocalChannelsButton.startAnimation(mLoadingAnimation);
        } else {
            mLocalChannelsButton.clearAnimation();
        }
    }

    @Override
    protected int getExtraCount() {
        return 2;
    }

    @Override
    protected View getExtraView(int position, View convertView, ViewGroup parent) {
        SeedHolder holder = SeedHolder.getInstance();
        if (position == POSITION_LOCAL_CHANNELS) {
            // convertView is ignored and the one cached button is returned each time. The count
            // below is read on every bind, so it follows the holder's MARKET selection after each
            // notifyDataSetChanged.
            if (mLocalChannelsButton == null) {
                // The XML constructor, with no attributes, inflates the content once.
                mLocalChannelsButton = new PlayLocalChannelsToggleButton(mActivity, null);
                mLocalChannelsButton.setTitle(R.string.category_local_channels);
                mLocalChannelsButton.setDrawable(R.drawable.local_channels_highlighted);
                mLocalChannelsButton.setOnClickListener(mOnClickListener);
            }
            mLocalChannelsButton.setSelectedCount(holder.getSelectedSeeds(Seed.TypeEnum.MARKET).size());
            applyAnimation();
            return mLocalChannelsButton;
        }

        // Any position other than 0 reaches this point; with getExtraCount returning 2, that is
        // only position 1.
        if (mMoreCountriesButton == null) {
            mMoreCountriesButton = new CountableToggleButton(mActivity, null);
            mMoreCountriesButton.setTitle(R.string.content_selector_more_countries);
            mMoreCountriesButton.setDrawable(R.drawable.more_countries_highlighted);
            mMoreCountriesButton.setOnClickListener(mOnClickListener);
        }
        mMoreCountriesButton.setSelectedCount(holder.getSelectedSeeds(Seed.TypeEnum.COUNTRY).size());
        return mMoreCountriesButton;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CountableToggleButton button = (CountableToggleButton) v;
            // The tablet flag picks between an inline selector placed at the button's window
            // position and height and a dialog instance. Which button was clicked picks both the
            // fragment class and its tag.
            boolean inline = App.getConfiguration().isTablet;
            ContentSelectorFragment fragment;
            String tag;
            if (v == mLocalChannelsButton) {
                tag = Constants.FragmentTags.LOCAL_CHANNELS_TAG;
                fragment = inline ? LocalChannelsFragment.newInstance(button.getLeftFromWindow(),
                        button.getTopFromWindow(), button.getHeight())
                        : LocalChannelsFragment.newDialogInstance();
            } else {
                tag = Constants.FragmentTags.LOCALES_TAG;
                fragment = inline ? LocalesFragment.newInstance(button.getLeftFromWindow(),
                        button.getTopFromWindow(), button.getHeight())
                        : LocalesFragment.newDialogInstance();
            }
            showFragment(fragment, tag, inline);
        }
    };

    /**
     * Inline selectors cover the activity's content and go on the back stack; the activity
     * removes them by tag when they exit. Nothing opens while one with the same tag is shown.
     */
    private void showFragment(ContentSelectorFragment fragment, String tag, boolean inline) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // This stops a second tap from adding a duplicate while the first selector is still
        // attached; for an inline selector that lasts until the activity removes it by tag.
        if (fm.findFragmentByTag(tag) != null) {
            return;
        }
        if (inline) {
            fm.beginTransaction()
                    .add(android.R.id.content, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            fragment.show(fm, tag);
        }
    }
}
