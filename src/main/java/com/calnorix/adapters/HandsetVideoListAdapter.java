/*
 * Phone version of the video list adapter. Rows are dragged sideways and slide in from the top or
 * bottom. On top of the base row binding, each row gets an age and channel name, and its title
 * opacity shows where the row sits relative to the current video.
 */
package com.calnorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.calnorix.R;
import com.calnorix.models.Video;
import com.calnorix.utils.Utils;
import com.calnorix.views.VideoItemViewHandset;
import com.calnorix.views.widgets.videoList.VideoItemDragger;

public class HandsetVideoListAdapter extends VideoListAdapter {

	private static final float MEDIUM_OPACITY = 0.66f;
	private static final float SMALL_OPACITY = 0.33f;
	private static final int FULL_OPACITY = 1;

	public HandsetVideoListAdapter(Context context) {
		super(context);
		// rows are dragged sideways, across the vertical list
		mDragDirection = VideoItemDragger.DIRECTION_HORIZONTAL;
	}

	@Override
	protected void loadAnimations(Context context) {
		mAnimSlideInStart = AnimationUtils.loadAnimation(context, R.anim.quick_slide_in_top);
		mAnimSlideInEnd = AnimationUtils.loadAnimation(context, R.anim.quick_slide_in_bottom);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class binds the shared fields first; this cast relies on the video_list_item
		// layout inflating a VideoItemViewHandset.
		VideoItemViewHandset view = (VideoItemViewHandset) super.getView(position, convertView, parent);
		Video item = getItem(position);

		// Age is worked out from the video date in epoch milliseconds.
		view.setAge(Utils.getAge(parent.getResources(), item.getDate().getTime()));
		if (item.getChannel() != null) {
			view.setChannelName(item.getChannel().getName());
		}

		boolean marked = item.equals(mSelectedVideoItem);
		boolean playing = (position == getCurrentVideoPosition());

		// Titles of the current and tapped rows are fully opaque, earlier rows are 0.33 and later
		// rows 0.66. If the current video is not in the list, its position is -1, so every
		// unmarked row counts as later and gets 0.66.
		if (marked || playing) {
			view.setTitleOpacity(FULL_OPACITY);
		} else if (position < getCurrentVideoPosition()) {
			view.setTitleOpacity(SMALL_OPACITY);
		} else {
			view.setTitleOpacity(MEDIUM_OPACITY);
		}

		return view;
	}
}
