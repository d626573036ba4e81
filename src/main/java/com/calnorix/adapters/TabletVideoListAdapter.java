package com.calnorix.adapters;

import android.content.Context;
import android.view.animation.AnimationUtils;

import com.calnorix.R;

public class TabletVideoListAdapter extends VideoListAdapter {

	public TabletVideoListAdapter(Context context) {
		super(context);
		// horizontal drag direction
		VIDEO_ITEM_DRAGGER_DIRECTION = 1;
	}

	@Override
	protected void loadAnimations(Context context) {
		// Slide-ins from left and right match the horizontal dragging set in the constructor.
		mAnimSlideInStart = AnimationUtils.loadAnimation(context, R.anim.quick_slide_in_left);
		mAnimSlideInEnd = AnimationUtils.loadAnimation(context, R.anim.quick_slide_in_right);
	}
}
