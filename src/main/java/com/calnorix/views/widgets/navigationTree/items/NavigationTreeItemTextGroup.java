/*
 * Label row that uses the group layout instead of the plain text layout.
 */
package com.calnorix.views.widgets.navigationTree.items;

import com.calnorix.R;

public class NavigationTreeItemTextGroup extends NavigationTreeItemText {
	
	public NavigationTreeItemTextGroup(String label) {
		super(label);
	}
	
	@Override
	public int getResource() {
		return R.layout.navigationtree_item_group;
	}
}
