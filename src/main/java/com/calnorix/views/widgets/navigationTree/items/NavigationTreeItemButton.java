/*
 * Row with a label that runs its own NavigationTreeListenerOnClick when tapped, instead of passing
 * the click up the tree.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.View;

import com.calnorix.R;
import com.calnorix.views.widgets.navigationTree.NavigationTreeListenerOnClick;
import com.calnorix.views.widgets.navigationTree.views.NavigationTreeItemTextView;

public class NavigationTreeItemButton extends AbstractNavigationTreeItem {
	String label;
	NavigationTreeListenerOnClick mOnClickListener;
	
	public NavigationTreeItemButton(String label) {
		this.label = label;
	}
	
	public int getResource() {
		return R.layout.navigationtree_item_button;
	}
	
	public void setOnClickListener(NavigationTreeListenerOnClick listener) {
		this.mOnClickListener = listener;
	}
	
	private void onClick() {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this);
		}
	}
	
	@Override
	public void setupContentView(View content) {
		super.setupContentView(content);
		
		NavigationTreeItemTextView i = (NavigationTreeItemTextView) content;
		i.setLabel(label);
		
		// This replaces the listener getContentView has just set, so a tap calls mOnClickListener
		// rather than the inherited onClick chain. If no listener is set, a tap does nothing.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationTreeItemButton.this.onClick();
			}
		});
	}
}
