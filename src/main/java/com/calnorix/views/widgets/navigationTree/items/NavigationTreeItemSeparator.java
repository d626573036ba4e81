/*
 * Divider row that cannot be focused, clicked or selected.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.View;

import com.calnorix.R;

public class NavigationTreeItemSeparator extends AbstractNavigationTreeItem  {
	public NavigationTreeItemSeparator() {
	}

	public int getResource() {
		return R.layout.navigationtree_item_separator;
	}
	
	@Override
	public void setupContentView(View content) {
		super.setupContentView(content);
		// getContentView makes a newly inflated row focusable and sets a click listener, which
		// makes the view clickable; this runs afterwards and turns both off.
		content.setFocusable(false);
		content.setClickable(false);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
