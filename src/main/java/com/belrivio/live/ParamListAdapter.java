/*
 * Feeds DeviceParam rows to a ListView using the caller's list by reference, so the caller refills
 * that list and then calls notifyDataSetChanged. Each row shows the function code, name and value.
 * Modified parameters get a red background, and a dash stands in for a value that is not loaded.
 */
package com.belrivio.live;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.List;

public class ParamListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DeviceParam> mCurShowParams;

	public ParamListAdapter(Context ctx) {
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Until setParamList is called, getCount returns 0, so getView is never asked for a row.
		mCurShowParams = null;
	}

	public void setParamList(List<DeviceParam> list) {
		// Keeps the reference rather than a copy, so later changes the caller makes to this list
		// show up after a refresh.
		mCurShowParams = list;
	}

	@Override
	public int getCount() {
		return mCurShowParams != null ? mCurShowParams.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCurShowParams != null ? mCurShowParams.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a slot, not a particular parameter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceParam dp = mCurShowParams.get(position);
		// Recycled rows are reused as they are, so every field and color below must be reset each
		// time.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item, null);
		}

		TextView tvFuncode = (TextView) convertView
				.findViewById(R.id.param_funcode);
		TextView tvVal = (TextView) convertView.findViewById(R.id.param_val);
		TextView tvName = (TextView) convertView.findViewById(R.id.param_name);
		CheckBox cbSel = (CheckBox) convertView.findViewById(R.id.cb_sel);
		cbSel.setVisibility(View.GONE);

		// The background is reset to white first, because a recycled row may still be red from an
		// earlier modified parameter.
		convertView.setBackgroundColor(Color.WHITE);
		if (dp.isModified()) {
			convertView.setBackgroundColor(Color.RED);
		}

		tvFuncode.setText(dp.mFuncode);
		// A loaded value "50" with unit "ms" shows "50ms". An unloaded parameter shows "-"
		// whatever getLoadVal returned.
		String val = dp.getLoadVal();
		if (dp.isLoaded()) {
			if (dp.mUnit != null)
				val += dp.mUnit;
		} else {
			val = "-";
		}
		tvVal.setText(val);
		tvName.setText(dp.mName);

		return convertView;
	}

}
