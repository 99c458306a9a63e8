/*
 * Feeds a ListView from a list of Item rows, choosing one of two layouts for each row by isSection
 * and filling it from the item. The adapter holds the caller's list rather than a copy of its own,
 * so changes to that list appear after notifyDataSetChanged.
 */
package com.belrivio.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivio.live.listview.model.ContentItem;
import com.belrivio.live.listview.model.Item;
import com.belrivio.live.listview.model.SeparatorItem;
import com.selvatia.idmstoolkit.R;

import java.util.List;

/**
 * Shows section titles (separator_item_view) and entries (content_item_view). The row id is the
 * position, separators included, so a click's id indexes a list that runs parallel to the items.
 * Section titles cannot be clicked.
 */
public class ItemAdapter extends BaseAdapter {
	/**
	 * View type ids must run from 0 to getViewTypeCount() - 1, which these two constants do.
	 */
	private static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_CONTENT = 1;

	private LayoutInflater mInflater;
	private List<Item> mItems;

	public ItemAdapter(Context context, List<Item> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Because the types differ, the list only hands back a recycled view of the same type, so
		// the casts in getView always meet the matching layout.
		return getItem(position).isSection() ? TYPE_SEPARATOR : TYPE_CONTENT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Tells the list that some rows may be disabled, so it asks isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		if (item.isSection()) {
			if (convertView == null) {
				// The parent is passed so that the layout's size attributes apply, and
				// attachToRoot is false because the list adds the row itself.
				convertView = mInflater.inflate(R.layout.separator_item_view,
						parent, false);
			}
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.separator_tv);
			tvTitle.setText(((SeparatorItem) item).getTitle());
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.content_item_view,
						parent, false);
			}
			ContentItem content = (ContentItem) item;
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.content_title_tv);
			tvTitle.setText(content.getTitle());
			ImageView ivIcon = (ImageView) convertView
					.findViewById(R.id.content_iv);
			// getIcon must be a drawable resource id, since setImageResource takes one.
			ivIcon.setImageResource(content.getIcon());
		}
		return convertView;
	}
}
