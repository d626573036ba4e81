package com.calnorix.views.widgets.navigationTree.items;

/**
 * Header data of an expandable group: a label and an optional details line (null hides it).
 */
public class ExpandableModel {
	private final String label;
	private final String details;
	
	public ExpandableModel(String label, String details) {
		this.label = label;
		this.details = details;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getDetails() {
		return details;
	}
}
