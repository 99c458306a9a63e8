package com.belrivio.live.listview.model;

/**
 * A row of the personal centre list: a section title (SeparatorItem) or an entry (ContentItem).
 */
public interface Item {
	/** True for a section title row. */
	boolean isSection();
}
