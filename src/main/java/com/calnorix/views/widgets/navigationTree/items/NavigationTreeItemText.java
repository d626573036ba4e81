/*
 * Row that shows a fixed label in the plain text layout; subclasses reuse the binding with other
 * layouts.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.View;

import com.calnorix.R;
import com.calnorix.views.widgets.navigationTree.views.NavigationTreeItemTextView;

public class NavigationTreeItemText extends AbstractNavigationTreeItem {
	private String label;
	
	public NavigationTreeItemText(String label) {
		this.label = label;
	}
	
	public int getResource() {
		return R.layout.navigationtree_item_text;
	}
	
	@Override
	public void setupContentView(View contentView) {
		super.setupContentView(contentView);
		
		// Every layout used by this class or its subclasses must have a NavigationTreeItemTextView
		// as its root for this cast.
		NavigationTreeItemTextView tv = (NavigationTreeItemTextView) contentView;

		tv.setLabel(label);
	}
}
