/*
 * Wrapper that shows at most five children while collapsed and all of them when expanded. When
 * there are more than five, it appends a button labelled show more or show less. The button flips
 * the state and calls dataChanged so the tree rebuilds.
 */
package com.calnorix.views.widgets.navigationTree.items;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.utils.Logger;
import com.calnorix.views.widgets.navigationTree.NavigationTreeListenerOnClick;

import java.util.ArrayList;
import java.util.List;

public class NavigationTreeItemWrapperMore
        extends NavigationTreeItemWrapper {
	private static final int MAX_ITEMS = 5;
	
	public enum State {
		EXPANDED, COLLAPSED
	}
	
	private State state = State.COLLAPSED;
	
	private static final Logger log = Logger.getLogger(NavigationTreeItemWrapperMore.class);
	
	
	@Override
	public List<NavigationTreeItem> getChildren() {
		// The cache is cleared first so that super.getChildren recomputes the list instead of
		// returning the previous one.
		mChildrenCache = null;
		
		List<NavigationTreeItem> children = super.getChildren();
		if (state == State.COLLAPSED) {
            // Example: 8 children, collapsed, give the first 5 plus the button, 6 rows; expanded,
            // they give all 8 plus the button, 9 rows.
            int maxItems = Math.min(MAX_ITEMS, children.size());
			// The sublist is copied so that adding the button does not write through into the full
			// list.
			mChildrenCache = new ArrayList<>(children.subList(0, maxItems));
		} else {
			mChildrenCache = children;
		}
		
		if (children.size() > MAX_ITEMS) {
			int title = (state == State.COLLAPSED ? R.string.menu_show_more : R.string.menu_show_less);
			// A new button is made on each call, labelled for the current state.
			NavigationTreeItemButton openMoreItem = new NavigationTreeItemButton(App.getContext().getString(title));
			openMoreItem.setOnClickListener(new NavigationTreeListenerOnClick() {
				@Override
				public void onClick(NavigationTreeItem originItem) {
					if (state == State.COLLAPSED) {
						state = State.EXPANDED;
					} else {
						state = State.COLLAPSED;
					}
					
					dataChanged();

					log.v("MMenuItemWrapperMore", "Data changed");
				}
			});
			
			mChildrenCache.add(openMoreItem);
		}
		
		return mChildrenCache;
	}
}
