/*
 * Group label row drawn in the settings menu colour and, unless the configuration is Fire TV,
 * indented by extra-large padding. It can also tell its wrapper children to clear their search.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.views.widgets.navigationTree.views.NavigationTreeItemTextView;

public class NavigationTreeItemTextSubGroup
        extends NavigationTreeItemTextGroup {
	public NavigationTreeItemTextSubGroup(String label) {
		super(label);
	}
	
	@Override
	public void setupContentView(View contentView) {
		super.setupContentView(contentView);
		
		NavigationTreeItemTextView tv = (NavigationTreeItemTextView) contentView;

		int color = ContextCompat.getColor(contentView.getContext(), R.color.menu_settings_color);
		tv.setTextColor(color);
		
		if (App.getConfiguration().isFireTv == false) {
			// Only the left padding is set; top, right and bottom are set to zero.
			contentView.setPadding((int) contentView.getResources().getDimension(R.dimen.padding_extra_large), 0, 0, 0);
		}
	}

	@SuppressWarnings("unused")
	public void clearSearch() {
		// Forward the search reset to the searchable and expandable wrappers among the children
		for (NavigationTreeItem menuItem : mChildren) {
			if (menuItem instanceof NavigationTreeItemWrapperSearch) {
				((NavigationTreeItemWrapperSearch) menuItem).clearSearch();
			} else if (menuItem instanceof NavigationTreeItemWrapperExpandable) {
				((NavigationTreeItemWrapperExpandable) menuItem).clearSearch();
			}
		}
		// After the wrappers reset, this notifies upward so the tree rebuilds.
		dataChanged();
	}
}
