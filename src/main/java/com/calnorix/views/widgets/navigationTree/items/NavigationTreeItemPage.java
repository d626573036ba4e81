/*
 * Wrapper that adds a top bar with its title and a back button to the header. The back button
 * calls onBack, which goes to the page's click listener or else up the tree.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.views.widgets.custom.ColorIconTextView;

public class NavigationTreeItemPage extends NavigationTreeItemWrapper {
	private final String mTitle;
	
	public NavigationTreeItemPage(String title) {
		mTitle = title;
	}
	
	@Override
	public void setupHeaderView(ViewGroup header) {
		Context context = header.getContext();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bar is inflated with attachToRoot false and added to the header explicitly at the
		// end.
		View item = layoutInflater.inflate(R.layout.navigationtree_item_top_bar, header, false);
		
		TextView tvTitle = (TextView) item.findViewById(R.id.title);
		ColorIconTextView backButton = (ColorIconTextView) item.findViewById(R.id.back);

		tvTitle.setText(mTitle);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();	
			}
		});
		
		// The bar is appended; views already in the header stay in place.
		header.addView(item);
	}
}
