/*
 * Contract for every node of the navigation tree. It covers child lists with wrapper flattening,
 * parent links that can skip wrappers, row inflation and binding, and routing of data changes,
 * clicks, back presses and follow toggles towards the tree's listeners.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnorix.views.widgets.navigationTree.NavigationTreeListenerDataChanged;

import java.util.List;

public interface NavigationTreeItem {
	void dataChanged();
	
	void setOnDataChangeListener(NavigationTreeListenerDataChanged listenerDataChanged);
	
	void setOnClickListener(NavigationTreeItemClickListener listenerMenuTree);
	
	List<NavigationTreeItem> getChildren();
	
	void setChildren(List<NavigationTreeItem> children);
	
	void setChildren(NavigationTreeItem child);
	
	/**
	 * v is either a recycled row to rebind or null, in which case a new row is inflated into
	 * parent.
	 */
	View getContentView(LayoutInflater inflaterFactory, View v, ViewGroup parent);
	
	void setupHeaderView(ViewGroup header);
	
	int getResource();
	
	void setupContentView(View content);
	
	boolean isWrapper();
	
	NavigationTreeItem getParent();
	
	/**
	 * With includeWrappers false, wrapper parents are skipped and the first non-wrapper ancestor
	 * is returned.
	 */
	NavigationTreeItem getParent(boolean includeWrappers);
	
	void setParent(NavigationTreeItem parent);
	
	boolean isEnabled();
	
	void onBack();
	
	void onClick(NavigationTreeItem originItem);
	
	void onToggleFollowed(NavigationTreeItem itemWithContext);
	
	Object getModel();
}
