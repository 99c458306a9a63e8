/*
 * Immutable section title row: isSection is true, so ItemAdapter shows it with separator_item_view
 * and makes it unclickable.
 */
package com.belrivio.live.listview.model;

/**
 * A section title row.
 */
public class SeparatorItem implements Item {
	private final String title;

	public SeparatorItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
