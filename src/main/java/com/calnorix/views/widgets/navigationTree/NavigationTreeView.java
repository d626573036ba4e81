/*
 * A frame that hosts the navigation pages and animates between them. setAdapter wraps the
 * adapter's clicks. Taps on nodes with children, and back requests, move the adapter and slide in
 * its new page. Leaf taps and follow toggles go to the listener set with setOnItemClickListener.
 * show puts the new page on top, slides the old page out and the new one in, then removes the old
 * page when the outgoing slide ends; transitionState blocks further page changes until that
 * happens.
 */
package com.calnorix.views.widgets.navigationTree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.calnorix.toReorganize.utils.KeyboardUtils;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItem;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemSelectListener;

public class NavigationTreeView extends FrameLayout
{

	/**
	 * Set from the start of a page change until the outgoing slide's posted callback runs; while
	 * it is set, show ignores new pages.
	 */
	private boolean transitionState = false;
	private NavigationTreeItemSelectListener mNavigationTreeItemSelectListener;
	private NavigationTreeAdapter mAdapter;

	private View mActiveView;

	public NavigationTreeView(Context context)
	{
		super(context);
	}

	public NavigationTreeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NavigationTreeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(NavigationTreeItemSelectListener l)
	{
		mNavigationTreeItemSelectListener = l;
	}

	public void setAdapter(final NavigationTreeAdapter adapter)
	{
		mAdapter = adapter;
		mAdapter.setOnItemClickListener(new NavigationTreeItemSelectListener.NavigationTreeItemSelectListenerAdapter()
		{
			@Override
			public void onItemSelect(NavigationTreeItem item)
			{
				// A child list slides in. A leaf is passed to the outer listener, which may be
				// null. During a slide, show() would drop the new list, so the tap is ignored
				// and the adapter keeps the item on show.
				if (transitionState)
				{
					return;
				}
				if (mAdapter.next(item))
				{
					show(mAdapter.getView(), Animate.NEXT);
				} else
				{
					if (mNavigationTreeItemSelectListener != null)
					{
						mNavigationTreeItemSelectListener.onItemSelect(item);
					}
				}
			}

			@Override
			public void onItemBack()
			{
				if (!transitionState && mAdapter.back())
				{
					show(mAdapter.getView(), Animate.PREVIOUS);
					// mActiveView is still the old page here, since it is replaced only when the
					// slide ends.
					KeyboardUtils.hideKeyboard(mActiveView);
				}
			}

			@Override
			public void onToggleFollowed(NavigationTreeItem navigationTreeItem)
			{
				if (mNavigationTreeItemSelectListener != null)
				{
					mNavigationTreeItemSelectListener.onToggleFollowed(navigationTreeItem);
				}
			}

			@Override
			public void onItemSelected()
			{
				// A null animate still slides when a page is already shown, moving in the same
				// direction as PREVIOUS because it is not NEXT.
				show(adapter.getView(), null);
			}
		});
		// The first call finds no active page, so this page is placed without animation.
		show(adapter.getView(), null);
	}


	public enum Animate
	{NEXT, PREVIOUS}

	private void show(final View view, final Animate animate)
	{

		if (!transitionState)
		{
			transitionState = true;
			// The new page is added last so that it draws on top of the old one during the slide.
			addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (mActiveView != null)
			{

				// For NEXT, the old page moves from 0 to one width left while the new page enters
				// from one width right; PREVIOUS reverses both. Only this outgoing slide carries
				// the callback, and both slides last 250 ms.
				Animation animationOut = AnimationHelper.getAnimation(false, animate == Animate.NEXT, this, new Runnable()
				{
					@Override
					public void run()
					{
						if (mActiveView != null)
						{
							removeView(mActiveView);
						}
						mActiveView = view;
						transitionState= false;
					}
				});

				mActiveView.startAnimation(animationOut);

				Animation animationIn = AnimationHelper.getAnimation(true, animate == Animate.NEXT);
				view.startAnimation(animationIn);
			} else
			{
				// For the first page there is nothing to animate, so the lock is released at once.
				mActiveView = view;
				transitionState = false;
			}
		}
	}
}
