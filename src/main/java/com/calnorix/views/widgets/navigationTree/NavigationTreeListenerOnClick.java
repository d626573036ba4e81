/*
 * Callback receiving the navigation item that was clicked.
 */
package com.calnorix.views.widgets.navigationTree;

import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItem;

public interface NavigationTreeListenerOnClick
{
	public void onClick(NavigationTreeItem item);
}
