/*
 * Base behaviour for navigation tree items: parent and child links, passing events up the tree,
 * and building a row view. dataChanged goes to the item's own data listener if it has one, and
 * otherwise to its parent, counting wrappers as parents. Clicks, back presses and follow toggles
 * go to the item's click listener if it has one, and otherwise to the nearest parent that is not a
 * wrapper. getChildren flattens wrapper children, so a wrapper's items look like direct children.
 * Subclasses supply getResource and fill the row in setupContentView, which getContentView calls
 * after reusing or inflating the view.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnorix.views.widgets.navigationTree.NavigationTreeListenerDataChanged;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNavigationTreeItem
        implements View.OnClickListener,
                   NavigationTreeItem {
	
	protected NavigationTreeListenerDataChanged mNavigationTreeListenerDataChanged;
	protected NavigationTreeItemClickListener   mNavigationTreeItemClickListener;
	protected NavigationTreeItem parent;
	
	protected List<NavigationTreeItem> mChildren;
	
	/**
	 * Only subclasses set this; when it is non-null, getChildren returns it unchanged, and
	 * dataChanged resets it to null.
	 */
	protected List<NavigationTreeItem> mChildrenCache;
	
	@Override
	public void setOnDataChangeListener(NavigationTreeListenerDataChanged listenerDataChanged) {
		this.mNavigationTreeListenerDataChanged = listenerDataChanged;
	}
	
	@Override
	public void setOnClickListener(NavigationTreeItemClickListener clickListener) {
		this.mNavigationTreeItemClickListener = clickListener;
	}
	
	@Override
	public void dataChanged() {
		// Reset children cache
		mChildrenCache = null;
		// Notification stops at the first item up the chain that has a data listener. Wrappers are
		// included in the walk, so wrappers that hold derived state, such as grouping, get a
		// chance to reset it.
		if (mNavigationTreeListenerDataChanged != null) {
			mNavigationTreeListenerDataChanged.onDataChanged();
		} else if (getParent(true) != null) {
			getParent(true).dataChanged();
		}
	}
	
	@Override
	public List<NavigationTreeItem> getChildren() {
		List<NavigationTreeItem> result;
		if (mChildrenCache != null) {
			result = mChildrenCache;
		} else if (mChildren == null) {
			result = new ArrayList<>();
		} else {
			// Wrappers are flattened into their children
			result = new ArrayList<>();
			for (NavigationTreeItem child : mChildren) {
				// Example: children [A, W], where W wraps [B, C], give [A, B, C]. W's own
				// getChildren runs here, so any filtering or grouping it does still applies.
				if (child instanceof NavigationTreeItemWrapper) {
					result.addAll(child.getChildren());
				} else {
					result.add(child);
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void setChildren(List<NavigationTreeItem> children) {
		// Each child is given this item as its parent before the list is stored; the list object
		// itself becomes mChildren.
		for (NavigationTreeItem item : children) {
			item.setParent(this);
		}
		this.mChildren = children;
	}
	
	@Override
	public void setChildren(NavigationTreeItem child) {
		List<NavigationTreeItem> children = new ArrayList<>();
		children.add(child);
		setChildren(children);
	}
	
	@Override
	public boolean isWrapper() {
		return false;
	}
	
	public NavigationTreeItem getParent() {
		return getParent(false);
	}
	
	public void setParent(NavigationTreeItem parent) {
		this.parent = parent;
	}
	
	public NavigationTreeItem getParent(boolean includeWrappers) {
		
		// When wrappers are excluded, wrapper parents are skipped recursively, so an item inside
		// nested wrappers reaches its first non-wrapper ancestor.
		if (includeWrappers == false &&
				parent != null &&
				parent.isWrapper()) {
			return parent.getParent(false);
		}
		
		return parent;
	}
	
	public void setupHeaderView(ViewGroup header) {
		// The header is delegated only when the sole child is a wrapper; a page wrapper, for
		// example, adds its title bar.
		if (mChildren != null &&
				mChildren.size() == 1) {
			NavigationTreeItem item = mChildren.get(0);
			if (item instanceof NavigationTreeItemWrapper) {
				item.setupHeaderView(header);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// A tap on the row reports this item as the origin of the click.
		onClick(this);
	}
	
	@Override
	public void onClick(NavigationTreeItem menuItem) {
		// The click moves up the tree, skipping wrappers, until an item with a click listener
		// handles it; if the root has no listener, the click is dropped.
		if (mNavigationTreeItemClickListener != null) {
			mNavigationTreeItemClickListener.onClick(menuItem);
		} else if (getParent() != null) {
			getParent().onClick(menuItem);
		}
	}
	
	@Override
	public void setupContentView(View v) {
	}
	
	@Override
	public View getContentView(LayoutInflater inflater, View v,
	                           ViewGroup contentViewGroup) {
		if (v == null) {
			// The view is inflated with attachToRoot false, so the caller adds it to the group. A
			// reused view skips inflation but still gets the click listener and freshly bound
			// content.
			v = inflater.inflate(getResource(), contentViewGroup, false);
			v.setFocusable(true);
		}
		v.setOnClickListener(this);
		setupContentView(v);

		return v;
		
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public void onBack() {
		// The back press is handled by this item's listener, or else passed to the nearest
		// non-wrapper parent.
		if (mNavigationTreeItemClickListener != null) {
			mNavigationTreeItemClickListener.onBack();
		} else {
			getParent().onBack();
		}
	}
	
	@Override
	public void onToggleFollowed(NavigationTreeItem itemWithContext) {
		if (mNavigationTreeItemClickListener != null) {
			mNavigationTreeItemClickListener.onToggleFollowed(itemWithContext);
		} else {
			getParent().onToggleFollowed(itemWithContext);
		}
	}
	
	@Override
	public Object getModel() {
		return null;
	}
}
