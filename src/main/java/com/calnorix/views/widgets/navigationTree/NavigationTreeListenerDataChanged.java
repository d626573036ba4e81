/*
 * Callback fired when a node's child data changes.
 */
package com.calnorix.views.widgets.navigationTree;

public interface NavigationTreeListenerDataChanged
{
	public void onDataChanged();
}
