/*
 * Immutable entry row for ItemAdapter: isSection is false, and the adapter shows getTitle and sets
 * getIcon as an image resource.
 */
package com.belrivio.live.listview.model;

/**
 * An entry row: the label shown and an icon at its end. The name only tells the rows apart in
 * the code that builds the list; it is not shown.
 */
public class ContentItem implements Item {
	private final int icon;
	private final String name;
	private final String title;

	public ContentItem(int icon, String name, String title) {
		this.icon = icon;
		this.name = name;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
