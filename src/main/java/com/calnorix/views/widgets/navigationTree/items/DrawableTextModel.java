package com.calnorix.views.widgets.navigationTree.items;

/**
 * Data of a menu row with a coloured label and a left icon.
 */
public class DrawableTextModel {
	private final String label;
	private final int    textColorRes;
	private final int    leftDrawableRes;
	
	/**
	 * @param textColorRes    colour resource id of the label
	 * @param leftDrawableRes drawable resource id of the left icon
	 */
	public DrawableTextModel(String label, int textColorRes, int leftDrawableRes) {
		this.label = label;
		this.textColorRes = textColorRes;
		this.leftDrawableRes = leftDrawableRes;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * A colour resource id, not a colour value.
	 */
	public int getTextColor() {
		return textColorRes;
	}
	
	public int getLeftDrawableRes() {
		return leftDrawableRes;
	}
}
