/*
 * Tablet version of the play activity, using the tablet layout and adding three behaviours to the
 * shared views. A drawer listener fades the video list and video data fragments as the right
 * drawer slides. A one-shot layout listener sets the content padding once the content has been
 * laid out. A stats event is sent each time the bottom video panel settles expanded.
 */
package com.calnorix.activities;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calnorix.R;
import com.calnorix.communication.generated.model.EventInterface;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.view.ExpandableState;
import com.calnorix.toReorganize.view.VideoGroupLayout;

public class TabletPlayMainActivity extends PlayMainActivity {

	@Override
	protected void initViews() {
		super.initViews();
		mDrawerLayout.setDrawerListener(new TabletDrawerListener());

		// Padding depends on measured sizes, so it is set on the first global layout, and the
		// listener then removes itself so it runs only once.
		final ViewTreeObserver vto = mContent.getViewTreeObserver();
		if (vto != null) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					setContentPadding();
					ViewTreeObserver vto = mContent.getViewTreeObserver();
					if (vto != null) {
						vto.removeOnGlobalLayoutListener(this);
					}
				}
			});
		}

		mVideoGroupLayout.setListener(new VideoGroupLayout.ListenerAdapter() {

			@Override
			public void onSettle() {
				if (mVideoGroupLayout.getState().equals(ExpandableState.EXPANDED)) {
					Stats.trackEventInterface(EventInterface.PanelEnum.BOTTOM);
				}
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_main_tablet;
	}

	private class TabletDrawerListener extends DrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float offset) {
			super.onDrawerSlide(drawerView, offset);
			// Only the right drawer affects the fragments; other drawers just get the base
			// handling.
			if (mDrawerLayout.checkDrawerViewGravity(drawerView, Gravity.RIGHT)) {
				// The slide offset runs from 0 (closed) to 1 (open) and is passed on as the
				// fragments' alpha.
				mVideoListFragment.setAlpha(offset);
				mVideoDataFragment.setAlpha(offset);
				// The panel accepts input only when the drawer is fully closed (offset exactly 0).
				mVideoGroupLayout.setEnabled(offset == 0f);
			}
		}
	}
}
