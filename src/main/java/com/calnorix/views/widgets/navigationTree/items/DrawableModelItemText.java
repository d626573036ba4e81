/*
 * Row that shows a label, a text colour and a left drawable, all read from a DrawableTextModel,
 * using the drawable text layout.
 */
package com.calnorix.views.widgets.navigationTree.items;

import android.view.View;

import com.calnorix.R;
import com.calnorix.views.widgets.navigationTree.views.NavigationTreeItemTextViewDrawable;

public class DrawableModelItemText extends AbstractNavigationTreeItem {
	private DrawableTextModel mDrawableModel;
	
	public DrawableModelItemText(DrawableTextModel text) {
		mDrawableModel = text;
	}

	public int getResource() {
		return R.layout.navigationtree_item_text_drawable;
	}

	public void setupContentView(View contentView) {
		super.setupContentView(contentView);
		// The layout's root must be a NavigationTreeItemTextViewDrawable; the model is read again
		// each time the row is bound.
		NavigationTreeItemTextViewDrawable v = (NavigationTreeItemTextViewDrawable) contentView;
		v.setLabel(mDrawableModel.getLabel());
		v.setTextColor(mDrawableModel.getTextColor());
		v.setLeftDrawable(mDrawableModel.getLeftDrawableRes());
	}
}
