/*
 * Strategy that supplies, for the expandable wrapper, each item's group id, the items in a group
 * and the model for a group's header.
 */
package com.calnorix.views.widgets.navigationTree.items;

import java.util.List;

public interface NavigationTreeItemWrapperExpandableGrouper {
	String getGroupId(NavigationTreeItem menuItem);
	
	List<NavigationTreeItem> filter(String group, List<NavigationTreeItem> children);

	ExpandableModel getModel(NavigationTreeItem menuItem);
}
