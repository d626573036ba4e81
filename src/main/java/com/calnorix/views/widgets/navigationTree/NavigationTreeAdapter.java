/*
 * Tracks which tree node is being shown and builds its page: a vertical layout with the node's
 * header above a list of the node's children. next, back and selectItem move the active node down,
 * up or straight to a given node, and the view layer then calls getView to get a newly built page.
 * Each page connects the active node's data-change events to its list adapter and its click events
 * to the select listener. setOnItemClickListener must therefore be called before any click, back
 * or selectItem reaches this class, because that listener is used without a null check.
 */
package com.calnorix.views.widgets.navigationTree;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calnorix.utils.Logger;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItem;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemClickListener;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemSelectListener;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItemTextSubGroup;

import java.util.List;

public class NavigationTreeAdapter
{

	private static final Logger log = Logger.getLogger(NavigationTreeAdapter.class);

	private final Activity mActivity;
	/**
	 * Node whose children fill the current page; it starts as the node passed to the constructor.
	 */
	private NavigationTreeItem mActiveNavigationTreeItem;

	private NavigationTreeItemSelectListener mNavigationTreeItemSelectListener;

	public NavigationTreeAdapter(Activity activity, NavigationTreeItem navigationTreeItem)
	{
		mActiveNavigationTreeItem = navigationTreeItem;
		mActivity = activity;
	}

	public View getView()
	{
		return getViewFor(mActiveNavigationTreeItem);
	}

	/**
	 * Removing the old node's data-change listener stops its updates from refreshing a list that
	 * is no longer shown. Its click listener is left in place.
	 */
	private void switchActiveItem(NavigationTreeItem item)
	{
		if(mActiveNavigationTreeItem != null)
		{
			mActiveNavigationTreeItem.setOnDataChangeListener(null);
		}
		mActiveNavigationTreeItem = item;
	}

	/**
	 * Jumps straight to any node; NavigationTreeView reacts to onItemSelected by showing a newly
	 * built page.
	 */
	public void selectItem(NavigationTreeItem navigationTreeItem)
	{
		switchActiveItem(navigationTreeItem);
		mNavigationTreeItemSelectListener.onItemSelected();
	}

	public boolean next(NavigationTreeItem item)
	{
		boolean hasNext = false;
		List<NavigationTreeItem> sub = item.getChildren();
		// A null or empty child list marks a leaf. The active node is left unchanged, and false
		// tells the caller to treat the tap as a final selection.
		if(sub != null && sub.size() > 0)
		{
			switchActiveItem(item);
			hasNext = true;
		}
		return hasNext;
	}

	public boolean back()
	{
		// The search is cleared even when there is no parent and this node stays active.
		if (mActiveNavigationTreeItem instanceof NavigationTreeItemTextSubGroup)
		{
			((NavigationTreeItemTextSubGroup) mActiveNavigationTreeItem).clearSearch();
		}
		boolean hasBack = false;
		NavigationTreeItem back =(mActiveNavigationTreeItem.getParent());
		// At a node with no parent nothing changes and false is returned.
		if (back != null)
		{
			switchActiveItem(back);
			hasBack = true;
		}
		return hasBack;
	}

	private View getViewFor(NavigationTreeItem navigationTreeItem)
	{
		// A new layout and list are created on every call, so each navigation step gives the
		// caller a separate view to animate against the old one.
		final LinearLayout wrapperView = new LinearLayout(mActivity.getApplicationContext());
		wrapperView.setOrientation(LinearLayout.VERTICAL);

		// The header is added before the list so that it sits above it.
		mActiveNavigationTreeItem.setupHeaderView(wrapperView);

		ListView listView = new ListView(mActivity.getApplicationContext());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setLayoutParams(lp);
		listView.setItemsCanFocus(true);
		listView.setDivider(null);
		final NavigationTreeListViewAdapter adapter = new NavigationTreeListViewAdapter(mActivity, navigationTreeItem);
		listView.setAdapter(adapter);
		// Each rebuild replaces the node's listeners, so only the newest page's adapter is
		// refreshed by this node's changes.
		mActiveNavigationTreeItem.setOnDataChangeListener(new NavigationTreeListenerDataChanged()
		{
			@Override
			public void onDataChanged()
			{
				adapter.notifyDataSetChanged();
			}
		});

		// Clicks are forwarded to the select listener, which decides whether to descend, go back
		// or report a final selection.
		mActiveNavigationTreeItem.setOnClickListener(new NavigationTreeItemClickListener()
		{
			@Override
			public void onClick(NavigationTreeItem item)
			{
				log.v("MENU", "click mActiveNavigationTreeItem");
				mNavigationTreeItemSelectListener.onItemSelect(item);
			}

			@Override
			public void onBack()
			{
				log.v("MENU", "back mActiveNavigationTreeItem");
				mNavigationTreeItemSelectListener.onItemBack();
			}

			@Override
			public void onToggleFollowed(NavigationTreeItem navigationTreeItem)
			{
				log.v("MENU", "toggle followed navigationTreeItem "+navigationTreeItem);
				mNavigationTreeItemSelectListener.onToggleFollowed(navigationTreeItem);
			}
		});

		wrapperView.addView(listView);
		listView.requestFocus();

		return wrapperView;
	}

	public void setOnItemClickListener(NavigationTreeItemSelectListener l)
	{
		mNavigationTreeItemSelectListener = l;

	}

	public void dataChanged()
	{
		mActiveNavigationTreeItem.dataChanged();

	}

}
