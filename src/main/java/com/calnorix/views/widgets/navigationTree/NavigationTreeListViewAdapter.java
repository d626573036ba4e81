/*
 * Supplies a node's children as rows for a ListView. The child list and its size are read from the
 * node when the adapter is built and again on each notifyDataSetChanged, and each child builds its
 * own row view. A static registry maps item classes to recycling view types. Because the registry
 * is shared by every adapter, registration must be finished before any adapter is first asked for
 * view types; after that it is locked.
 */
package com.calnorix.views.widgets.navigationTree;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnorix.utils.Logger;
import com.calnorix.views.widgets.navigationTree.items.NavigationTreeItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationTreeListViewAdapter extends BaseAdapter
{

	private static final Logger log = Logger.getLogger(NavigationTreeListViewAdapter.class);
	private final LayoutInflater mLayoutInflater;
	private NavigationTreeItem mNavigationTreeItem;
	private List<NavigationTreeItem> itemsList = null;
	/**
	 * The size is cached so that getCount stays safe when the node has no children; it is zero in
	 * that case.
	 */
	private int itemsListCount;

	public NavigationTreeListViewAdapter(Activity activity, NavigationTreeItem navigationTreeItem)
	{
		this.mNavigationTreeItem = navigationTreeItem;
		mLayoutInflater = LayoutInflater.from(activity);
		refreshListItems();
	}

	@Override
	public int getCount()
	{
		return itemsListCount;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes the ListView ask isEnabled for each row, where each child decides
		// for itself.
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return itemsList.get(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getItem(position).getContentView(mLayoutInflater, convertView, parent);
	}

	@Override
	public NavigationTreeItem getItem(int position)
	{
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The list is re-read before super notifies, so the ListView sees the new count when it
		// queries again.
		refreshListItems();
		super.notifyDataSetChanged();
	}

	private void refreshListItems()
	{
		itemsList = mNavigationTreeItem.getChildren();
		itemsListCount = itemsList == null ? 0 : itemsList.size();
	}

	private static Map<Class<? extends NavigationTreeItem>, Integer> itemsTypes = new HashMap<Class<? extends NavigationTreeItem>, Integer>();
	/**
	 * Starts at 1 so that a ListView still gets a valid count when no class has been registered.
	 */
	private static int viewTypeCount = 1;
	private static Boolean isViewTypeLocked = false;

	public static void registerItemType(Class<? extends NavigationTreeItem> itemType)
	{
		if (isViewTypeLocked)
		{
			log.v("NavigationTree", "Can't register item class after the first instantiation");
		} else
		{
			Integer type = itemsTypes.get(itemType);
			if (type == null)
			{
				// The new class gets the next free index: the first class registered gets 0, the
				// second gets 1, and so on.
				itemsTypes.put(itemType, itemsTypes.size());
			} else
			{
				log.w("NavigationTree", "Registering this class more than once : " + itemType.getName());
			}
			viewTypeCount = itemsTypes.size();
		}
	}

	@Override
	public int getViewTypeCount()
	{
		// The first query locks the registry, because a ListView sizes its recycler from this
		// count when the adapter is set, and types added later would fall outside that range.
		isViewTypeLocked = true;
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position)
	{
		isViewTypeLocked = true;
		// Rows of unregistered classes are not recycled.
		int result = IGNORE_ITEM_VIEW_TYPE;
		Class<? extends NavigationTreeItem> itemClass = getItem(position).getClass();
		Integer type = itemsTypes.get(itemClass);
		if (type == null)
		{
			log.w("NavigationTree", "Register your item classes for recycling, " + itemClass.getName() + " is missing");
		} else
		{
			result = type;
		}
		return result;
	}
}
