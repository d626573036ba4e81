/*
 * Callbacks for selecting an item, going back, toggling follow and finishing a selection. The
 * nested adapter has empty bodies, so a caller overrides only the callbacks it needs.
 */
package com.calnorix.views.widgets.navigationTree.items;

@SuppressWarnings({"EmptyMethod"})
public interface NavigationTreeItemSelectListener {
	
	void onItemSelect(NavigationTreeItem item);
	
	void onItemBack();
	
	void onToggleFollowed(NavigationTreeItem itemWithContext);
	
	void onItemSelected();
	
	class NavigationTreeItemSelectListenerAdapter
	        implements NavigationTreeItemSelectListener {
		
		@Override
		public void onItemSelect(NavigationTreeItem item) {
		
		}
		
		@Override
		public void onItemBack() {
		
		}
		
		@Override
		public void onToggleFollowed(NavigationTreeItem itemWithContext) {
		
		}
		
		@Override
		public void onItemSelected() {
		}
	}
	
}
