package com.calnorix.adapters.seeds;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.wrapperModel.SeedWrapper;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.toReorganize.view.ContentSelectorToggleButton;

import java.util.ArrayList;

/**
 * Onboarding grid of the TOPIC seeds held by SeedHolder, one toggle per topic, in alphabetical
 * order. Toggling edits the adapter's own selection, which getSelectedTopics returns; the caller
 * stores it in the holder. Subclasses may put extra rows before the topics.
 */
public abstract class SeedAdapter extends BaseAdapter {

    private static final int TYPE_TOPIC = 0;

    protected FragmentActivity mActivity;
    private ArrayList<SeedWrapper> mTopics;
    private ArrayList<SeedWrapper> mSelectedTopics;

    public SeedAdapter(FragmentActivity activity) {
        mActivity = activity;
        mTopics = SeedHolder.getInstance().getAllSeeds(Seed.TypeEnum.TOPIC);
    }

    /**
     * Starts or stops the "looking for nearby markets" animation, if the adapter shows one.
     */
    public abstract void animate(boolean animate);

    /**
     * Number of rows shown before the topics.
     */
    protected int getExtraCount() {
        return 0;
    }

    /**
     * View of extra row position (0 to getExtraCount() - 1); its view type is TYPE_TOPIC + 1 +
     * position.
     */
    protected View getExtraView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Reads the topics from the holder again, since the activity calls this after the seeds have
     * been loaded or changed.
     */
    @Override
    public void notifyDataSetChanged() {
        mTopics = SeedHolder.getInstance().getAllSeeds(Seed.TypeEnum.TOPIC);
        super.notifyDataSetChanged();
    }

    /**
     * The selection starts as the holder's selected topics (the preselected ones included), taken
     * once the holder has topics, and then follows the user's toggles.
     */
    public ArrayList<SeedWrapper> getSelectedTopics() {
        if (mSelectedTopics == null) {
            if (mTopics.isEmpty()) {
                return new ArrayList<>();
            }
            mSelectedTopics = SeedHolder.getInstance().getSelectedSeeds(Seed.TypeEnum.TOPIC);
        }
        return mSelectedTopics;
    }

    @Override
    public int getViewTypeCount() {
        return 1 + getExtraCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getExtraCount() ? TYPE_TOPIC + 1 + position : TYPE_TOPIC;
    }

    @Override
    public int getCount() {
        return getExtraCount() + mTopics.size();
    }

    /**
     * The topic at this position, or null for an extra row.
     */
    @Override
    public Object getItem(int position) {
        return position < getExtraCount() ? null : mTopics.get(position - getExtraCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getExtraCount()) {
            return getExtraView(position, convertView, parent);
        }

        ContentSelectorToggleButton button = (ContentSelectorToggleButton) convertView;
        if (button == null) {
            button = new ContentSelectorToggleButton(mActivity);
            // Replaces the button's own toggle listener, so the selection follows every click.
            button.setOnClickListener(mOnTopicClickListener);
        }
        SeedWrapper topic = (SeedWrapper) getItem(position);
        button.setTag(topic);
        button.setTitle(topic.getLabel());
        button.setChecked(getSelectedTopics().contains(topic));
        return button;
    }

    private View.OnClickListener mOnTopicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentSelectorToggleButton button = (ContentSelectorToggleButton) v;
            SeedWrapper topic = (SeedWrapper) v.getTag();
            ArrayList<SeedWrapper> selected = getSelectedTopics();
            if (selected.contains(topic)) {
                selected.remove(topic);
                button.setChecked(false);
            } else {
                selected.add(topic);
                button.setChecked(true);
            }
        }
    };
}
