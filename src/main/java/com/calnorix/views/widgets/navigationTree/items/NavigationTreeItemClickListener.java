/*
 * Receives, at the top of a tree, the clicks, back presses and follow toggles that items pass
 * upward.
 */
package com.calnorix.views.widgets.navigationTree.items;

public interface NavigationTreeItemClickListener {
	void onClick(NavigationTreeItem itemWithContext);
	
	void onBack();
	
	void onToggleFollowed(NavigationTreeItem itemWithContext);
}
