/*
 * Header row for one group in an expandable wrapper. It keeps whether the group is expanded and
 * whether any of its children is followed, and shows both states in the row.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.View;

import com.calnorix.R;
import com.calnorix.views.widgets.navigationTree.views.NavigationTreeItemExpandableView;

public class NavigationTreeItemExpandableGroup extends AbstractNavigationTreeItem {
	private ExpandableModel   model;
	private boolean           expanded           = false;
	private boolean           hasFollowedChildren = false;
	
	public NavigationTreeItemExpandableGroup(ExpandableModel model) {
		this.model = model;
	}
	
	public int getResource() {
		return R.layout.navigationtree_item_expandable_group;
	}
	
	@Override
	public void setupContentView(View contentView) {
		super.setupContentView(contentView);
		
		// Clicking the group toggles its expansion
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpanded();
			}
		});
		
		NavigationTreeItemExpandableView text = (NavigationTreeItemExpandableView) contentView;
		text.setLabel(model.getLabel());
		text.setExpanded(expanded);
		text.setDetails(model.getDetails());
		text.setChecked(hasFollowedChildren);
		
	}
	
	@SuppressWarnings("WeakerAccess")
	public boolean isExpanded() {
		return expanded;
	}
	
	public void toggleExpanded() {
		toggleExpanded(true);
	}
	
	/**
	 * With false, only the flag flips; the expandable wrapper uses this while building its groups.
	 * With true, dataChanged runs, and since a group has no data listener of its own, it reaches
	 * the parent wrapper, which regroups.
	 */
	public void toggleExpanded(boolean dataChanged) {
		this.expanded = !this.expanded;
		if (dataChanged) {
			dataChanged();
		}
	}
	
	/**
	 * The expandable wrapper sets this in getChildren; the change shows on screen only at the next
	 * setupContentView.
	 */
	public void setHasFollowedChildren(boolean hasFollowedChildren) {
		this.hasFollowedChildren = hasFollowedChildren;
	}
}
