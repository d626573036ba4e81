/*
 * Node that is not shown as a row; its children are spliced into its parent's child list. Because
 * isWrapper returns true, getParent(false) and click routing skip it.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NavigationTreeItemWrapper extends AbstractNavigationTreeItem {
	

	@Override
	public int getResource() {
		throw new RuntimeException("Stub!");
	}

	@Override
	public boolean isWrapper() {
		return true;
	}

	@Override
	public void setupContentView(View contentView) {
		throw new RuntimeException("Stub!");
	}

	@Override
	public View getContentView(LayoutInflater inflater, View v, ViewGroup contentViewGroup) {
		throw new RuntimeException("Stub!");
	}
}
