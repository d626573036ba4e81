/*
 * Wrapper that keeps only the flattened children for which the filter's display(item) returns
 * true. The list is recomputed on every call, and the group-aware overload is not used.
 */
package com.calnorix.views.widgets.navigationTree.items;

import java.util.ArrayList;
import java.util.List;

public class NavigationTreeItemWrapperFilter
        extends NavigationTreeItemWrapper {
	
	NavigationTreeItemFilter mNavigationTreeItemFilter;
	
	public NavigationTreeItemWrapperFilter(NavigationTreeItemFilter filter) {
		mNavigationTreeItemFilter = filter;
	}
	
	@Override
	public List<NavigationTreeItem> getChildren() {
		List<NavigationTreeItem> result = new ArrayList<>();
		List<NavigationTreeItem> children = super.getChildren();
		
		for (NavigationTreeItem item : children) {
			if (mNavigationTreeItemFilter.display(item)) {
				result.add(item);
			}
		}
		
		return result;
	}
}
