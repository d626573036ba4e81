/*
 * Row view for a video list that shows a title, a time and a network thumbnail, and opens an
 * overflow popup menu from its controls view. onFinishInflate looks up the child views, starts the
 * menu adapter empty and builds a grayscale filter; setQueueInvisibility then fills the menu with
 * one or two entries. Each tap on the controls builds a new ListPopupWindow anchored to the tapped
 * view. The chosen entry is passed by position to the VideoListAdapter.Listener as onRemove or
 * onNext.
 */
package com.calnorix.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.adapters.VideoListAdapter;
import com.calnorix.models.Video;
import com.calnorix.toReorganize.view.CheckedRelativeLayout;

public class VideoItemView extends CheckedRelativeLayout {

    private static final int POSITION_REMOVE = 0;
    private static final int POSITION_NEXT = 1;

    protected CheckedTextView mTitle;
    protected TextView mTime;
    private NetworkImageView mImage;
    protected ImageButton mQueue;
    private View mMenuControls;

    private ListPopupWindow mListPopup;
    /**
     * Builds a new popup on every tap, so its offset uses the current controls size and menu entry
     * count.
     */
    private View.OnClickListener mOpenPopup=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initPopup(v);
            mListPopup.show();
        }
    };

    private MenuAdapter mAdapter;
    private VideoListAdapter.Listener mListener;
    private ColorMatrixColorFilter mGrayScaleFilter;

    public VideoItemView(Context context) {
        super(context);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (CheckedTextView) findViewById(R.id.video_item_title);
        mTime = (TextView) findViewById(R.id.video_item_time);
        mImage = (NetworkImageView) findViewById(R.id.video_item_image);
        mMenuControls = findViewById(R.id.video_item_controls);
        mMenuControls.setOnClickListener(mOpenPopup);

        mAdapter = new MenuAdapter(getContext(), new MenuModel[0]);

        // Saturation 0 removes all color, turning the thumbnail gray when the filter is applied.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        mGrayScaleFilter = new ColorMatrixColorFilter(matrix);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTime(String time) {
        mTime.setText(time);
    }

    /**
     * True applies the grayscale filter; false clears any color filter.
     */
    public void setColorFilter(boolean value) {
        mImage.setColorFilter(value ? mGrayScaleFilter : null);
    }

    public void setImageUrl(String thumbUrl, ImageLoader imageLoader) {
        mImage.setImageUrl(thumbUrl, imageLoader);
    }

    /**
     * Remove always comes first, so it sits at POSITION_REMOVE. Next is offered only when the
     * queue is visible, at position 1.
     */
    public void setQueueInvisibility(boolean isInvisible) {
        MenuModel[] menuModel;
        if (!isInvisible) {
            menuModel = new MenuModel[]{
                    new MenuModel(R.string.video_overflow_remove, R.drawable.ic_overflow_remove),
                    new MenuModel(R.string.video_overflow_next, R.drawable.ic_overflow_next)
            };
        } else {
            menuModel = new MenuModel[]{
                    new MenuModel(R.string.video_overflow_remove, R.drawable.ic_overflow_remove)
            };
        }
        mAdapter.setData(menuModel);
    }

    public void setListener(VideoListAdapter.Listener listener) {
        mListener = listener;
    }

    /**
     * Replaces the popup opener on the controls view; after this call, taps run the given listener
     * instead of showing the menu.
     */
    public void setPlayListener(OnClickListener listener) {
        mMenuControls.setOnClickListener(listener);
    }

    /**
     * View.setTag with a key requires the key to be an application resource id; any other key
     * throws IllegalArgumentException.
     */
    public void setTags(int id, Video item) {
        setTag(id, item);
    }

    public void setControlsVisibility(boolean isVisible) {
        mMenuControls.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void initPopup(View v) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Fixed 150dp width; at density 2.0 this gives 300 pixels.
        int width = (int) (150 * metrics.density);

        mListPopup = new ListPopupWindow(getContext());
        mListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg));
        mListPopup.setModal(true);

        mListPopup.setAnchorView(v);
        mListPopup.setWidth(width);
        // On a handset the offset uses the controls width: 48px wide gives (int)(-105.6) = -105.
        // Otherwise the popup is lifted by 1.1 controls heights per entry and aligned right, so
        // two entries at 48px high also give -105.
        if (App.getConfiguration().isHandset) {
            mListPopup.setVerticalOffset((int) (-2.2 * mMenuControls.getWidth()));
        } else {
            mListPopup.setVerticalOffset((int) (-1.1 * mAdapter.getCount() * mMenuControls.getHeight()));
            mListPopup.setDropDownGravity(Gravity.RIGHT);
        }
        mListPopup.setAdapter(mAdapter);
        mListPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Now that we've got the action they clicked, dismiss the popup.
                mListPopup.dismiss();
                // With no listener the popup still closes but the choice is dropped; a position
                // with no case does nothing.
                if (mListener != null) {
                    switch (position) {
                        case POSITION_REMOVE:
                            mListener.onRemove(VideoItemView.this);
                            break;
                        case POSITION_NEXT:
                            mListener.onNext(VideoItemView.this);
                            break;
                    }
                }
            }
        });
    }

    private static class MenuAdapter extends ArrayAdapter<MenuModel> {

        private MenuModel[] mData;

        public MenuAdapter(Context context, MenuModel[] data) {
            super(context, R.layout.overflow_controls, data);
            mData = data;
        }

        /**
         * Replaces the array that getView and getCount read, then refreshes the popup list.
         */
        public void setData(MenuModel[] data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; the row layout's root must be a TextView
            // for the casts below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.overflow_controls, parent, false);
            }
            ((TextView) convertView).setText(mData[position].stringResId);
            ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(mData[position].leftDrawableResId, 0, 0, 0);
            return convertView;
        }

        @Override
        public int getCount() {
            return mData.length;
        }
    }

    private class MenuModel {

        protected int stringResId;
        protected int leftDrawableResId;

        public MenuModel(int stringResId, int leftDrawableResId) {
            this.stringResId = stringResId;
            this.leftDrawableResId = leftDrawableResId;
        }
    }
}
