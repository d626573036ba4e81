/*
 * Decides whether a tree item is shown, either on its own or within a named group.
 */
package com.calnorix.views.widgets.navigationTree.items;

public interface NavigationTreeItemFilter {
	boolean display(String groupId, NavigationTreeItem menuItem);
	
	boolean display(NavigationTreeItem menuItem);
}
