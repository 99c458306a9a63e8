/*
 * Shows a list of DeviceParam results as rows of function code, value and name, and paints a row
 * red when its parameter reports a modification and white otherwise. The caller hands over the
 * list with setResultList, and every count and bind reads that same list. setResultList must
 * therefore run before the list view first asks for a count, or getCount and getView hit a null
 * list.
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

public class LearnResultListAdapter extends BaseAdapter {
    private List<DeviceParam> dpResultList;
    private LayoutInflater mInflater;

    public void setResultList(List<DeviceParam> dpResultList) {
        this.dpResultList = dpResultList;
    }

    /**
     * The inflater is fetched once from the given context and reused for every new row.
     */
    public LearnResultListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dpResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return dpResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceParam dp = dpResultList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_item, null);
        }


        TextView tvFuncode = (TextView) convertView.findViewById(R.id.param_funcode);
        TextView tvVal = (TextView) convertView.findViewById(R.id.param_val);
        TextView tvName = (TextView) convertView.findViewById(R.id.param_name);
        CheckBox cbSel = (CheckBox) convertView.findViewById(R.id.cb_sel);
        cbSel.setVisibility(View.GONE);
        // Rows are recycled through convertView, so both colours are set on every bind; without
        // the white branch, a reused row would stay red from an earlier modified parameter.
        if (dp.isModified()) {
            convertView.setBackgroundColor(Color.RED);
            tvFuncode.setBackgroundColor(Color.RED);
            tvVal.setBackgroundColor(Color.RED);
            tvName.setBackgroundColor(Color.RED);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            tvFuncode.setBackgroundColor(Color.WHITE);
            tvVal.setBackgroundColor(Color.WHITE);
            tvName.setBackgroundColor(Color.WHITE);
        }


        tvFuncode.setText(dp.mFuncode);
        if (dp.mUnit != null) {
            // With a unit, value and unit are joined with no space, so load value 50 and unit "Hz"
            // show as "50Hz".
            tvVal.setText(new StringBuilder(String.valueOf(dp.getLoadVal())).append(dp.mUnit).toString());
        } else {
            tvVal.setText(dp.getLoadVal());
        }
        tvName.setText(dp.mName);
        return convertView;
    }

}
