/*
 * Builds the horizontal slide animations used when navigation pages are swapped, and can attach a
 * callback to run once an animation ends. The four-argument getAnimation combines the basic slide
 * with a listener that posts that callback to the given view.
 */
package com.calnorix.views.widgets.navigationTree;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class AnimationHelper
{

	public static Animation getAnimation(Boolean reverse, Boolean right)
	{
		// With reverse set, the view slides in from one of its own widths away to rest; otherwise
		// it slides from rest to one width away on the other side. For example, with right true
		// (direction 1) the in-slide runs 1→0 and the out-slide runs 0→-1, so both pages move
		// leftward.
		int direction = right ? 1 : -1;

		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, reverse ? direction : 0f, Animation.RELATIVE_TO_SELF, reverse ? 0f : direction * -1, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

		animation.setDuration(250);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}


	public static Animation.AnimationListener getListener(final View view, final Runnable toRun)
	{
		return new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Posting defers the callback to a later pass of the UI thread's queue, after this
				// end callback has returned.
				view.post(toRun);
			}
		};
	}

	public static Animation getAnimation(Boolean reverse, Boolean right, final View view, final Runnable toRun)
	{
		Animation animation = getAnimation(reverse, right);
		animation.setAnimationListener(getListener(view, toRun));
		return animation;
	}
}
