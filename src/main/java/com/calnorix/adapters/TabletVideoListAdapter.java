package com.calnorix.adapters;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.calnorix.R;
import com.calnorix.views.widgets.videoList.VideoItemDragger;

public class TabletVideoListAdapter extends VideoListAdapter {

	public TabletVideoListAdapter(Context context) {
		super(context);
		// items are dragged up or down, across the horizontal list
		mDragDirection = VideoItemDragger.DIRECTION_VERTICAL;
	}

	@Override
	protected void loadAnimations(Context context) {
		// Slide-ins from left and right match the horizontal list.
		mAnimSlideInStart = AnimationUtils.loadAnimation(context, R.anim.quick_slide_in_left);
		mAnimSlideInEnd = AnimationUtils.loadAnimation(context, R.anim.quick_slide_in_right);
	}
}
