/*
 * Wrapper that groups its children under expandable headers, with group ids supplied by a grouper
 * and groups sorted by CountryComparator. getChildren builds the grouping lazily. Then, for each
 * group with items, it emits the header, followed by the items if the group is expanded, and marks
 * the header when any channel item in it is followed. Header objects are kept per id across
 * rebuilds, so their expanded state survives. dataChanged discards the grouping so the next
 * getChildren recomputes it.
 */
package com.calnorix.views.widgets.navigationTree.items;

import com.calnorix.utils.CountryComparator;
import com.calnorix.views.widgets.menu.ChannelModelItemText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationTreeItemWrapperExpandable
        extends NavigationTreeItemWrapper {
	
	/**
	 * Number of groups, counted in sorted order, that start expanded.
	 */
	private static final int INITIAL_EXPANDED_GROUPS = 3;
	private Map<String, NavigationTreeItemExpandableGroup> groupsItems;
	/**
	 * Never cleared, so a group id that appears again reuses its header and keeps that header's
	 * expanded state.
	 */
	private Map<String, NavigationTreeItemExpandableGroup> groupsItemsCache = new HashMap<>();
	private NavigationTreeItemWrapperExpandableGrouper mNavigationTreeItemWrapperExpandableGrouper;
	/**
	 * Ensures default expansion happens once in the wrapper's lifetime, not on every regroup.
	 */
	private boolean expandDefault = false;
	private List<String> groupsOrder;
	
	public NavigationTreeItemWrapperExpandable(NavigationTreeItemWrapperExpandableGrouper grouper) {
		mNavigationTreeItemWrapperExpandableGrouper = grouper;
	}
	
	private List<String> getGroups() {
		
		// The groups are rebuilt only after dataChanged has set the map to null.
		if (groupsItems == null) {
			
			groupsItems = new HashMap<>();
			NavigationTreeItemExpandableGroup group;
			groupsOrder = new ArrayList<>();
			
			// The first item found for each id supplies the model for that group's header.
			for (NavigationTreeItem item : super.getChildren()) {
				String groupId = mNavigationTreeItemWrapperExpandableGrouper.getGroupId(item);
				if (groupsItems.containsKey(groupId) == false) {
					group = createGroupItem(groupId, item);
					groupsItems.put(groupId, group);
					groupsOrder.add(groupId);
				}
			}
			
			Collections.sort(groupsOrder, new CountryComparator());
			
			expandDefault();
			
		}

		
		return groupsOrder;
	}
	
	private void expandDefault() {
		if (expandDefault == false) {
			expandDefault = true;
			int initialExpanded = 0;
			int noOfGroups = groupsOrder.size();
			
			for (int i = 0; i < noOfGroups; i++) {
				// Example: with 5 groups, indexes 0, 1 and 2 pass with counts 0, 1 and 2; at index
				// 3 the count is 3, so the loop breaks. The first three sorted groups are
				// expanded; with fewer groups, all are.
				if (initialExpanded++ >= INITIAL_EXPANDED_GROUPS) {
					break;
				}
				
				String group = groupsOrder.get(i);
				// Passing false avoids dataChanged, which would set groupsItems and groupsOrder to
				// null in the middle of this build.
				groupsItems.get(group).toggleExpanded(false);
			}
		}
	}
	
	public NavigationTreeItemExpandableGroup createGroupItem(String groupId, NavigationTreeItem item) {
		NavigationTreeItemExpandableGroup group = groupsItemsCache.get(groupId);
		
		if (group == null) {
			group = new NavigationTreeItemExpandableGroup(mNavigationTreeItemWrapperExpandableGrouper.getModel(item));
			// The parent link lets a toggle on the group reach this wrapper's dataChanged.
			group.setParent(this);
			groupsItemsCache.put(groupId, group);
		}
		
		return group;
		
	}
    
    @Override
    public void dataChanged() {
        super.dataChanged();
	
		groupsItems = null;
		groupsOrder = null;
    }
	
	@Override
	public List<NavigationTreeItem> getChildren() {
		List<NavigationTreeItem> result;
		if (mChildrenCache != null) {
			result = mChildrenCache;
		} else {
			result = new ArrayList<>();

			List<NavigationTreeItem> children = super.getChildren();
			List<NavigationTreeItem> filtered;
			NavigationTreeItemExpandableGroup expandableItem;
			List<String> groups = getGroups();
			
			for (String k : groups) {
				expandableItem = groupsItems.get(k);
				// The grouper decides which items belong to a group; a group with no items is left
				// out, header included.
				filtered = mNavigationTreeItemWrapperExpandableGrouper.filter(k, children);
				if (filtered.size() > 0) {
					result.add(expandableItem);
					if (expandableItem.isExpanded()) {
						result.addAll(filtered);
					}

					// The header ends up true if any channel item in the group is followed, and
					// false otherwise. Example: [X not followed, Y followed] sets false, then
					// true, and the loop stops.
					for (NavigationTreeItem item : filtered) {
						if (item instanceof ChannelModelItemText) {
							ChannelModelItemText channelModelItemText = (ChannelModelItemText) item;
							if (channelModelItemText.getModel().isFollowed()) {
								expandableItem.setHasFollowedChildren(true);
								break;
							}
						}

						expandableItem.setHasFollowedChildren(false);
					}
				}
			}
		}

		return result;
	}
	
	@SuppressWarnings("unused")
	public void clearSearch() {
		// Only direct children that are search wrappers are reset.
		for (NavigationTreeItem menuItem : mChildren) {
			if (menuItem instanceof NavigationTreeItemWrapperSearch) {
				((NavigationTreeItemWrapperSearch) menuItem).clearSearch();
			}
		}
		
		dataChanged();
	}
}
